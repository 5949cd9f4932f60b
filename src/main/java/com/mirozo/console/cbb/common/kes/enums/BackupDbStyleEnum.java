/*
 * Lists the database styles a backup can target. Each constant pairs a stored value with a key for
 * its display title, and fromValue maps a stored value back to a constant.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 备份数据库类型
 *
 */
public enum BackupDbStyleEnum implements EnumOption {
    SINGLE("single", "BACKUP_DB_STYLE_ENUM.SINGLE"),
    CLUSTER("cluster", "BACKUP_DB_STYLE_ENUM.CLUSTER"),
    SINGLE_PRO("single-pro", "BACKUP_DB_STYLE_ENUM.SINGLE_PRO");

    private final String value;
    private final String i18nKey;

    BackupDbStyleEnum(String value, String i18nKey) {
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
     * The default for unknown or null input is CLUSTER, not the first constant; for example
     * single_pro, with an underscore, gives CLUSTER.
     */
    public static BackupDbStyleEnum fromValue(String value) {
        for (BackupDbStyleEnum dbStyleEnum : BackupDbStyleEnum.values()) {
            if (dbStyleEnum.value.equals(value)) {
                return dbStyleEnum;
            }
        }
        return CLUSTER;
    }
}
