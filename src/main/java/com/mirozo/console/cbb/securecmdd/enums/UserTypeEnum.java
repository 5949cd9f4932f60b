/*
 * Distinguishes a general account from root for securecmdd, pairing a stored value with an i18n
 * key that is resolved to a display title.
 */
package com.mirozo.console.cbb.securecmdd.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public enum UserTypeEnum implements EnumOption {
    GENERAL("general", "SECURECMDD.USER_TYPE_ENUM.GENERAL"),
    ROOT("root", "SECURECMDD.USER_TYPE_ENUM.ROOT");

    private final String value;

    private final String i18nKey;

    UserTypeEnum(String value, String i18nKey) {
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
     * Matching is exact and case-sensitive; null or an unknown value, e.g. "ROOT", falls back to
     * GENERAL.
     */
    public static UserTypeEnum fromValue(String value) {
        for (UserTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return GENERAL;
    }
}
