/*
 * Lists time units whose value and title are both the unit suffix.
 */
package com.mirozo.console.cbb.rwcluster.manage.enums;

import com.mirozo.console.cbb.common.EnumOption;

import java.util.Arrays;

/**
 * 时间单位
 *
 */
public enum TimeUnitEnum implements EnumOption {
    US("us"),
    MS("ms"),
    S("s"),
    MIN("min"),
    H("h"),
    D("d");

    private final String value;

    TimeUnitEnum(String value) {
        this.value = value;
    }

    @Override
    public String getTitle() {
        return value;
    }

    @Override
    public String getValue() {
        return value;
    }

    public static TimeUnitEnum[] getGeneralItems() {
        TimeUnitEnum[] objs = values();
        // Returns a new array of every unit from index 1 on, dropping US: MS, S, MIN, H and D.
        // This depends on US being declared first.
        return Arrays.copyOfRange(objs, 1, objs.length);
    }
}
