/*
 * Lists the selectable block sizes; the title and value are the bare number string with no unit.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;

public enum BlockSizeEnum implements EnumOption {
    /**
     * The leading underscore is needed because a Java identifier cannot start with a digit.
     */
    _8KB("8"),_16KB("16"),_32KB("32");

    private String value;

    BlockSizeEnum(String value) {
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
}
