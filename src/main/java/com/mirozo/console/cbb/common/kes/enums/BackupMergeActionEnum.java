/*
 * Lists the merge actions for backups, pairing each stored value with a key for its display title;
 * fromValue maps a stored value back to a constant.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 备份合并处理动作
 */
public enum BackupMergeActionEnum implements EnumOption {
    MERGE_NO_DELETE("merge-no-delete", "SYSRMAN.BACKUP_MERGE_ACTION_ENUM.MERGE_NO_DELETE"),
    MERGE_AND_DELETE("merge-and-delete", "SYSRMAN.BACKUP_MERGE_ACTION_ENUM.MERGE_AND_DELETE");

    private final String value;
    private final String i18nKey;

    BackupMergeActionEnum(String value, String i18nKey) {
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
     * Compares through getValue, which returns the same field as a direct comparison would.
     * Unknown or null input gives MERGE_NO_DELETE, so an unrecognised action never selects
     * MERGE_AND_DELETE.
     */
    public static BackupMergeActionEnum fromValue(String value) {
        for (BackupMergeActionEnum typeEnum : BackupMergeActionEnum.values()) {
            if (typeEnum.getValue().equals(value)) {
                return typeEnum;
            }
        }
        return MERGE_NO_DELETE;
    }

}
