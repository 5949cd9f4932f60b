/*
 * Lists the incremental backup types, pairing each stored value with a key for its display title;
 * fromValue maps a stored value back to a constant.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 备份增量类型
 */
public enum BackupIncrTypeEnum implements EnumOption {
    FILE("file", "BACKUP_INCR_TYPE_ENUM.FILE"),
    PAGE("page", "BACKUP_INCR_TYPE_ENUM.PAGE");

    private final String value;
    private final String i18nKey;

    BackupIncrTypeEnum(String value, String i18nKey) {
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
     * Exact, case-sensitive match; unknown or null input falls back to FILE, so PAGE in capitals
     * also gives FILE.
     */
    public static BackupIncrTypeEnum fromValue(String value) {
        for (BackupIncrTypeEnum incrTypeEnum : BackupIncrTypeEnum.values()) {
            if (incrTypeEnum.value.equals(value)) {
                return incrTypeEnum;
            }
        }
        return FILE;
    }
}
