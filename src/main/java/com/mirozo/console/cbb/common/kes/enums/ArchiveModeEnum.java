/*
 * Lists the archive mode settings; each constant's title and value are the same lowercase string.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;

public enum ArchiveModeEnum implements EnumOption {
    /**
     * No fromValue exists here, so callers map strings back to constants themselves.
     */
    ON("on"),OFF("off"),ALWAYS("always");

    private String value;

    ArchiveModeEnum(String value) {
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
