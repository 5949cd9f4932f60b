/*
 * Lists the failover modes; title and value are the same lowercase string, and no fromValue
 * exists, so callers map strings back themselves.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;

public enum FailoverEnum implements EnumOption {
    MANUAL("manual"),AUTOMATIC("automatic");

    private String value;

    FailoverEnum(String value) {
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
