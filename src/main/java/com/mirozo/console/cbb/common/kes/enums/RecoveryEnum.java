/*
 * Recovery modes as EnumOption entries; each lowercase text is both the title shown and the value
 * stored, with no translation and no reverse lookup.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;

public enum RecoveryEnum implements EnumOption {
    STANDBY("standby"),
    MANUAL("manual"),
    AUTOMATIC("automatic");

    private String value;

    RecoveryEnum(String value) {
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
