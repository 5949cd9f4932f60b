/*
 * Units of a maximum transfer rate: the value is the unit letter appended to the number, the title
 * is the unit shown to the user.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;

public enum BandWidthEnum implements EnumOption {
    kbps("k", "kb/s"), Mbps("M", "MB/s");

    private final String value;

    private final String title;

    BandWidthEnum(String value, String title) {
        this.value = value;
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * An unknown or null value gives kbps.
     */
    public static BandWidthEnum fromValue(String value) {
        for (BandWidthEnum bandWidth : BandWidthEnum.values()) {
            if (bandWidth.value.equals(value)) {
                return bandWidth;
            }
        }
        return kbps;
    }
}
