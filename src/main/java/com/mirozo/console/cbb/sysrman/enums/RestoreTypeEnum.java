/*
 * What a restore goes back to: the newest backup, a given backup set, a point in time or a
 * transaction. Each constant pairs a stored value with an i18n key for its title.
 */
package com.mirozo.console.cbb.sysrman.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public enum RestoreTypeEnum implements EnumOption {
    NEWEST("newest", "SYSRMAN.RESTORE_TYPE_ENUM.NEWEST"),
    SET("set", "SYSRMAN.RESTORE_TYPE_ENUM.SET"),
    TIME("time", "SYSRMAN.RESTORE_TYPE_ENUM.TIME"),
    TRANSACTION("transaction", "SYSRMAN.RESTORE_TYPE_ENUM.TRANSACTION");

    private final String value;
    private final String i18nKey;

    RestoreTypeEnum(String value, String i18nKey) {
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
     * Exact, case-sensitive match; unknown or null input gives NEWEST.
     */
    public static RestoreTypeEnum fromValue(String value) {
        for (RestoreTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return NEWEST;
    }
}
