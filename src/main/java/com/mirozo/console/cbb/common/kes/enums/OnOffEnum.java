/*
 * On/off setting as an EnumOption, where the lowercase "on" or "off" is both the title shown and
 * the value stored.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;

public enum OnOffEnum implements EnumOption {
    ON("on"),
    OFF("off");

    private String value;

    OnOffEnum(String value) {
        this.value = value;
    }

    @Override
    public String getTitle() {
        return this.value;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
