/*
 * Lists the purposes a connection check can have, each with a lower-case string value.
 */
package com.mirozo.console.cbb.rwcluster.manage.enums;

import com.mirozo.console.cbb.common.EnumOption;

/**
 * 连接检测用途类型
 *
 */
public enum ConnectionCheckTypeEnum implements EnumOption {

    PING("ping"),
    CONNECTION("connection"),
    MIX("mix"),
    QUERY("query");

    private final String value;

    ConnectionCheckTypeEnum(String value) {
        this.value = value;
    }

    @Override
    public String getTitle() {
        // The title is the raw value, with no i18n lookup.
        return value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
