/*
 * Lists the backup types, pairing each stored value with a key for its display title; fromValue
 * maps a stored value back to a constant.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 备份类型
 */
public enum BackupTypeEnum implements EnumOption {
    FULL("full", "SYSRMAN.BACKUP_TYPE_ENUM.FULL"),
    DIFF("diff", "SYSRMAN.BACKUP_TYPE_ENUM.DIFF"),
    INCR("incr", "SYSRMAN.BACKUP_TYPE_ENUM.INCR"),
    PAGE("page", "SYSRMAN.BACKUP_TYPE_ENUM.PAGE");

    private final String value;
    private final String i18nKey;

    BackupTypeEnum(String value, String i18nKey) {
        this.value = value;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getTitle() {
        // The title comes from ResourceBundleUtils.getI18nStr on each call, keyed by i18nKey.
        return ResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Exact, case-sensitive match through getValue; unknown or null input gives FULL, so a
     * misspelt type such as incremental selects FULL.
     */
    public static BackupTypeEnum fromValue(String value) {
        for (BackupTypeEnum typeEnum : BackupTypeEnum.values()) {
            if (typeEnum.getValue().equals(value)) {
                return typeEnum;
            }
        }
        return FULL;
    }
}
