/*
 * Lists the backup repository storage types, pairing each stored value with a key for its display
 * title; fromValue maps a stored value back to a constant.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public enum BackupRepoTypeEnum implements EnumOption {
    POSIX("posix", "BACKUP_REPO_TYPE_ENUM.POSIX"),
    S3("s3", "BACKUP_REPO_TYPE_ENUM.S3");


    private final String value;
    private final String i18nKey;

    BackupRepoTypeEnum(String value, String i18nKey) {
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
     * Exact, case-sensitive match; unknown or null input gives POSIX, so S3 in capitals also gives
     * POSIX.
     */
    public static BackupRepoTypeEnum fromValue(String value) {
        for (BackupRepoTypeEnum repoTypeEnum : BackupRepoTypeEnum.values()) {
            if (repoTypeEnum.value.equals(value)) {
                return repoTypeEnum;
            }
        }
        return POSIX;
    }

}
