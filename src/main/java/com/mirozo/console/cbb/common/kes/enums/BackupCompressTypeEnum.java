/*
 * Lists the backup compression types. Each constant pairs a stored value with a key for its
 * display title, and fromValue maps a stored value back to a constant, with NONE as the default.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 备份压缩类型
 */
public enum BackupCompressTypeEnum implements EnumOption {
    NONE("none", "BACKUP_COMPRESS_TYPE_ENUM.NONE"),
    GZ("gz", "BACKUP_COMPRESS_TYPE_ENUM.GZ");

    private final String value;
    private final String i18nKey;

    BackupCompressTypeEnum(String value, String i18nKey) {
        this.value = value;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getTitle() {
        // The title is looked up through ResourceBundleUtils.getI18nStr on every call, so the enum
        // caches no text.
        return ResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Exact, case-sensitive match; unknown or null input gives NONE rather than an error.
     */
    public static BackupCompressTypeEnum fromValue(String value) {
        for (BackupCompressTypeEnum compressTypeEnum : BackupCompressTypeEnum.values()) {
            if (compressTypeEnum.value.equals(value)) {
                return compressTypeEnum;
            }
        }
        return NONE;
    }
}
