/*
 * KesSettingReader's unit conversions on the bundled settings: a memory or time setting is shown
 * in the largest unit that divides its amount evenly, a zero amount in the smallest unit.
 */
package com.mirozo.console.cbb.instance.model;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Checks KesSettingReader against settings it loads for the "oracle" mode and against hand-built
 * ones. It covers which settings count as memory or time, and the value and unit pair each
 * conversion returns. Named settings test the loaded data; the bare value-and-unit ones test the
 * conversion arithmetic alone.
 */
class KesSettingReaderTest {

    /**
     * Loaded once for the whole class; every named lookup below searches this list.
     */
    private static final List<KesSetting> SETTINGS = KesSettingReader.getKesSettings("oracle");

    private static KesSetting setting(String name) {
        // get() throws NoSuchElementException when no loaded setting has the name, so a renamed
        // setting fails here rather than at an assertion.
        return SETTINGS.stream().filter(s -> s.getName().equals(name)).findFirst().get();
    }

    /**
     * Sets only the value and unit, which is all the conversion methods read here; no name is set.
     */
    private static KesSetting setting(String value, String unit) {
        KesSetting setting = new KesSetting();
        setting.setSetting(value);
        setting.setUnit(unit);
        return setting;
    }

    @Test
    void memoryInTheLargestEvenUnit() {
        KesSetting sharedBuffers = setting("shared_buffers");
        assertTrue(KesSettingReader.isMemorySetting(sharedBuffers));
        assertFalse(KesSettingReader.isTimeSetting(sharedBuffers));
        assertEquals(Pair.of(128, "MB"), KesSettingReader.getMemorySettingValueAndUnit(sharedBuffers));
        assertEquals(Pair.of(4, "MB"), KesSettingReader.getMemorySettingValueAndUnit(setting("work_mem")));
        // 1025 kB is not a multiple of 1024, so it cannot move up to MB and stays in kB.
        assertEquals(Pair.of(1025, "kB"), KesSettingReader.getMemorySettingValueAndUnit(setting("1025", "kB")));
        // 262144 units of 8kB make 2097152 kB, which divides evenly by 1024 twice, giving 2 GB.
        assertEquals(Pair.of(2, "GB"), KesSettingReader.getMemorySettingValueAndUnit(setting("262144", "8kB")));
        // A zero amount falls to kB whatever unit it was given in.
        assertEquals(Pair.of(0, "kB"), KesSettingReader.getMemorySettingValueAndUnit(setting("0", "MB")));
    }

    @Test
    void timeInTheLargestEvenUnit() {
        KesSetting checkpointTimeout = setting("checkpoint_timeout");
        assertTrue(KesSettingReader.isTimeSetting(checkpointTimeout));
        assertEquals(Pair.of(5, "min"), KesSettingReader.getTimeSettingValueAndUnit(checkpointTimeout));
        assertEquals(Pair.of(1, "d"), KesSettingReader.getTimeSettingValueAndUnit(setting("log_rotation_age")));
        // 90 s is not a whole number of minutes, so it stays in seconds.
        assertEquals(Pair.of(90, "s"), KesSettingReader.getTimeSettingValueAndUnit(setting("90", "s")));
        // statement_timeout in the loaded list has a zero amount, which is reported in ms, the
        // smallest time unit.
        assertEquals(Pair.of(0, "ms"), KesSettingReader.getTimeSettingValueAndUnit(setting("statement_timeout")));
        assertFalse(KesSettingReader.isTimeSetting(setting("max_connections")));
    }
}
