/*
 * Memory units, each sized as a multiple of one kB and given a sort rank that sets its display
 * order.
 */
package com.mirozo.console.cbb.common.kes.enums;

import java.util.Arrays;
import java.util.Comparator;

public enum MemoryUnit {
    /**
     * factor is counted in kB: 8kB is 8 and MB is 1024, so 2 GB is 2 × 1048576 kB, and TB is
     * 1073741824, which still fits in an int.
     */
    kB("kB", 1, 0),
    kB8("8kB", 8, 1),
    MB("MB", 1024, 2),
    GB("GB", 1024 * 1024, 3),
    TB("TB", 1024 * 1024 * 1024, 4),
    ;

    private final String name;
    private final Integer factor;
    private final Integer sort;

    MemoryUnit(String name, Integer factor, Integer sort) {
        this.name = name;
        this.factor = factor;
        this.sort = sort;
    }

    /**
     * Drops the 8kB block unit and returns the rest ordered by sort: kB, MB, GB, TB.
     */
    public static MemoryUnit[] getShowMemoryUnits() {
        return Arrays.stream(MemoryUnit.values())
                .filter(unit -> !unit.getName().equals("8kB"))
                .sorted(Comparator.comparing(MemoryUnit::getSort))
                .toArray(MemoryUnit[]::new);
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
