/*
 * Same three restore targets as RecoverTypeEnum, under different constant names. SET carries the
 * value "newest" and the NEWEST title key, so both enums store and display the same strings.
 */
package com.mirozo.console.cs.sysrman.backup.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

/**
 * restore类型的类型：默认恢复到备份集中最新时间、恢复到备份集中指定时间、恢复到备份集中指定事务号
 *
 */
public enum RestoreTypeEnum implements EnumOption {
    SET("newest","SYSRMAN.RESTORE_TYPE_ENUM.NEWEST"),
    TIME("time","SYSRMAN.RESTORE_TYPE_ENUM.TIME"),
    TRANSACTION("transaction","SYSRMAN.RESTORE_TYPE_ENUM.TRANSACTION");

    private final String value;
    private final String i18nKey;

    RestoreTypeEnum(String value, String i18nKey) {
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
     * An unknown or null value falls back to SET; for example "transaction" returns TRANSACTION
     * and "" returns SET.
     */
    public static RestoreTypeEnum fromValue(String value) {
        for (RestoreTypeEnum typeEnum : RestoreTypeEnum.values()) {
            if (typeEnum.getValue().equals(value)) {
                return typeEnum;
            }
        }
        return SET;
    }
}
