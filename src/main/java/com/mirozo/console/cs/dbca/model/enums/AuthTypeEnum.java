/*
 * Lists the two connection types for an access rule.
 */
package com.mirozo.console.cs.dbca.model.enums;

import com.mirozo.console.cbb.common.EnumOption;

/**
 * 认证类型
 */
public enum AuthTypeEnum implements EnumOption {

    HOST("host"),
    LOCAL("local");

    private String value;

    AuthTypeEnum(String value) {
        this.value = value;
    }


    /**
     * Not localized: the title is the same raw string as the value, such as "host".
     */
    @Override
    public String getTitle() {
        return value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
