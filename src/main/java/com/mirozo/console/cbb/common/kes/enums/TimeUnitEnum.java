/*
 * Time units, each with its length in milliseconds and a sort rank for display order.
 */
package com.mirozo.console.cbb.common.kes.enums;

import java.util.Arrays;
import java.util.Comparator;

public enum TimeUnitEnum {
    /**
     * factor is milliseconds per unit: min is 60000, h is 3600000 and d is 86400000, so 2 h is
     * 7200000 ms; all of these fit in an int.
     */
    ms("ms", 1, 0),
    s("s", 1000, 1),
    min("min", 1000 * 60, 2),
    h("h", 1000 * 60 * 60, 3),
    d("d", 1000 * 60 * 60 * 24, 4),
    ;

    private final String name;
    private final Integer factor;
    private final Integer sort;

    TimeUnitEnum(String name, Integer factor, Integer sort) {
        this.name = name;
        this.factor = factor;
        this.sort = sort;
    }

    /**
     * Unlike the memory units, nothing is filtered out; the units are returned ordered by sort as
     * ms, s, min, h, d.
     */
    public static TimeUnitEnum[] getShowTimeUnits() {
        return Arrays.stream(TimeUnitEnum.values())
                .sorted(Comparator.comparing(TimeUnitEnum::getSort))
                .toArray(TimeUnitEnum[]::new);
    }

    public String getName() {
        return name;
    }

    public Integer getFactor() {
        return factor;
    }

    public Integer getSort() {
        return sort;
    }
}
