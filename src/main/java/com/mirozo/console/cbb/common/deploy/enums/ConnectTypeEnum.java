/*
 * Lists the two ways to connect to a remote node. Each constant pairs the string stored in node
 * data with an i18n key for its display title, and fromValue maps a stored string back to a
 * constant.
 */
package com.mirozo.console.cbb.common.deploy.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 连接方式
 */
public enum ConnectTypeEnum implements EnumOption {

    SECURECMDD("securecmdd", "CONNECT_TYPE_ENUM.SECURECMDD"),
    SSH("ssh", "CONNECT_TYPE_ENUM.SSH");

    private final String value;

    private final String i18nKey;

    ConnectTypeEnum(String value, String i18nKey) {
        this.value = value;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getTitle() {
        return ResourceBundleUtils.getI18nStr(this.i18nKey);
    }

    @Override
    public String getValue() {
        return this.value;
    }

    /**
     * Matching is exact and case-sensitive. "SSH", null, or any unknown value falls back to
     * SECURECMDD.
     */
    public static ConnectTypeEnum fromValue(String value) {
        for (ConnectTypeEnum typeEnum : values()) {
            if (typeEnum.value.equals(value)) {
                return typeEnum;
            }
        }
        return SECURECMDD;
    }
}
