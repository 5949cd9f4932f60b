/*
 * Maps yes and no to the stored values 1 and 0.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;

/**
 * 表示标记的枚举，通常用于使用yes 1 or no 0 表示
 */
public enum FlagEnum implements EnumOption {
    YES("1"),
    NO("0");

    private String value;

    FlagEnum(String value) {
        this.value = value;
    }

    @Override
    public String getTitle() {
        // The title is the constant name, YES or NO, not a localised text or the stored value.
        return this.name();
    }

    @Override
    public String getValue() {
        return value;
    }
}
