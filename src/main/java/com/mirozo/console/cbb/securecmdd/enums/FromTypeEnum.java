/*
 * Records how a securecmdd node came under management, deployed or registered, pairing a stored
 * string value with an i18n key that is resolved to a display title on every call.
 */
package com.mirozo.console.cbb.securecmdd.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public enum FromTypeEnum implements EnumOption {
    // 部署
    DEPLOY("deploy", "SECURECMDD.FROM_TYPE_ENUM.DEPLOY"),
    // 注册
    REGISTER("register", "SECURECMDD.FROM_TYPE_ENUM.REGISTER");

    private final String value;

    private final String i18nKey;

    FromTypeEnum(String value, String i18nKey) {
        this.value = value;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getTitle() {
        return ResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; null or any unknown value, e.g. "Register", falls back
     * to DEPLOY instead of failing.
     */
    public static FromTypeEnum fromValue(String value) {
        for (FromTypeEnum typeEnum : values()) {
            if (typeEnum.value.equals(value)) {
                return typeEnum;
            }
        }
        return DEPLOY;
    }
}
