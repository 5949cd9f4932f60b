/*
 * Restore target choices shown to the user: the newest point in the backup set, a given time, or a
 * given transaction. Each constant pairs a stored value with an i18n key for its title.
 */
package com.mirozo.console.cs.sysrman.backup.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

/**
 * 恢复类型的类型：默认恢复到备份集中最新时间、恢复到备份集中指定时间、恢复到备份集中指定事务号
 *
 */
public enum RecoverTypeEnum implements EnumOption {
    NEWEST("newest","SYSRMAN.RESTORE_TYPE_ENUM.NEWEST"),
    TIME("time","SYSRMAN.RESTORE_TYPE_ENUM.TIME"),
    TRANSACTION("transaction","SYSRMAN.RESTORE_TYPE_ENUM.TRANSACTION");

    private final String value;
    private final String i18nKey;

    RecoverTypeEnum(String value, String i18nKey) {
        this.value = value;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Any value that matches nothing, null included, falls back to NEWEST; for example "time"
     * returns TIME and "xyz" returns NEWEST.
     */
    public static RecoverTypeEnum fromValue(String value) {
        for (RecoverTypeEnum typeEnum : RecoverTypeEnum.values()) {
            if (typeEnum.getValue().equals(value)) {
                return typeEnum;
            }
        }
        return NEWEST;
    }
}
