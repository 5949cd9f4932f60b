/*
 * How a restore maps tablespaces: not at all, one tablespace to a new directory, or all of them to
 * one directory. Each constant pairs a stored value with an i18n key for its title.
 */
package com.mirozo.console.cbb.sysrman.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public enum RestoreTablespaceEnum implements EnumOption {
    NONE("none", "SYSRMAN.RESTORE_TABLESPACE_ENUM.NONE"),
    SINGLE("single", "SYSRMAN.RESTORE_TABLESPACE_ENUM.SINGLE"),
    ALL("all", "SYSRMAN.RESTORE_TABLESPACE_ENUM.ALL");

    private final String value;
    private final String i18nKey;

    RestoreTablespaceEnum(String value, String i18nKey) {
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
     * Exact, case-sensitive match; unknown or null input gives NONE.
     */
    public static RestoreTablespaceEnum fromValue(String value) {
        for (RestoreTablespaceEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return NONE;
    }
}
