/*
 * Reads the server settings bundled for a database mode (kes_conf/kes_settings_<mode>.json on the
 * classpath) and handles their units. A memory or time setting is stored as a count of its unit,
 * such as 16384 of 8kB; the value-and-unit helpers turn that into the largest unit offered in the
 * forms that divides the amount evenly, e.g. 128 MB. A zero amount is given in the smallest unit.
 */
package com.mirozo.console.cbb.instance.model;

import com.fasterxml.jackson.core.type.TypeReference;
import com.mirozo.console.cbb.common.kes.enums.MemoryUnit;
import com.mirozo.console.cbb.common.kes.enums.TimeUnitEnum;
import com.mirozo.console.cbb.common.utils.JsonUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class KesSettingReader {

    private static final String SETTINGS_FILE = "kes_conf/kes_settings_%s.json";

    /**
     * 内存单位：kB、MB、GB、TB
     */
    public static final String[] MEMORY_UNITS = Arrays.stream(MemoryUnit.getShowMemoryUnits())
            .map(MemoryUnit::getName).toArray(String[]::new);

    /**
     * 时间单位：ms、s、min、h、d
     */
    public static final String[] TIME_UNITS = Arrays.stream(TimeUnitEnum.getShowTimeUnits())
            .map(TimeUnitEnum::getName).toArray(String[]::new);

    public static List<KesSetting> getKesSettings(String mode) {
        InputStream inputStream = KesSettingReader.class.getClassLoader()
                .getResourceAsStream(String.format(SETTINGS_FILE, mode));
        return JsonUtils.jsonStreamToObject(inputStream, new TypeReference<List<KesSetting>>() {
        });
    }

    public static boolean isMemorySetting(KesSetting setting) {
        return Arrays.stream(MemoryUnit.values()).anyMatch(unit -> unit.getName().equals(setting.getUnit()));
    }

    public static boolean isTimeSetting(KesSetting setting) {
        return Arrays.stream(TimeUnitEnum.values()).anyMatch(unit -> unit.getName().equals(setting.getUnit()));
    }

    public static Pair<Integer, String> getMemorySettingValueAndUnit(KesSetting setting) {
        MemoryUnit settingUnit = Arrays.stream(MemoryUnit.values())
                .filter(unit -> unit.getName().equals(setting.getUnit())).findFirst().get();
        // 以kB计的总量
        long amount = Long.parseLong(setting.getSetting()) * settingUnit.getFactor();
        MemoryUnit[] units = MemoryUnit.getShowMemoryUnits();
        for (int i = units.length - 1; i >= 0; i--) {
            if (amount != 0 && amount % units[i].getFactor() == 0) {
                return Pair.of((int) (amount / units[i].getFactor()), units[i].getName());
            }
        }
        return Pair.of((int) amount, units[0].getName());
    }

    public static Pair<Integer, String> getTimeSettingValueAndUnit(KesSetting setting) {
        TimeUnitEnum settingUnit = Arrays.stream(TimeUnitEnum.values())
                .filter(unit -> unit.getName().equals(setting.getUnit())).findFirst().get();
        // 以ms计的总量
        long amount = Long.parseLong(setting.getSetting()) * settingUnit.getFactor();
        TimeUnitEnum[] units = TimeUnitEnum.getShowTimeUnits();
        for (int i = units.length - 1; i >= 0; i--) {
            if (amount != 0 && amount % units[i].getFactor() == 0) {
                return Pair.of((int) (amount / units[i].getFactor()), units[i].getName());
            }
        }
        return Pair.of((int) amount, units[0].getName());
    }
}
