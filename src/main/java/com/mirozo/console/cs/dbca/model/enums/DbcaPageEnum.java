/*
 * Lists the DBCA page kinds, covering single-instance operations and read-write cluster
 * operations. Each kind resolves a localized title from its resource key. Unlike the other enums
 * here, it does not implement EnumOption and has no getValue.
 */
package com.mirozo.console.cs.dbca.model.enums;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

/**
 * DBCA 页面常量
 */
public enum DbcaPageEnum {

    CREATE_INSTANCE("SINGLE_DB_CONFIG_OPTION_ENUM.CREATE_DATABASE"),
    CONFIG_INSTANCE("SINGLE_DB_CONFIG_OPTION_ENUM.CONFIG_EXIST_DATABASE"),
    REGISTER_INSTANCE("SINGLE_DB_CONFIG_OPTION_ENUM.REGISTER_DATABASE"),
    CONVERT_RW_CLUSTER("RW_CLUSTER_CONFIG_OPTION_ENUM.CONVERT_RW_CLUSTER"),
    DEPLOY_RW_CLUSTER("RW_CLUSTER_CONFIG_OPTION_ENUM.DEPLOY_RW_CLUSTER"),
    EXPAND_RW_CLUSTER("RW_CLUSTER_CONFIG_OPTION_ENUM.EXPAND_RW_CLUSTER"),
    REGISTER_RW_CLUSTER("RW_CLUSTER_CONFIG_OPTION_ENUM.REGISTER_RW_CLUSTER"),

    /**
     * The comma before this semicolon lets a new constant be added at the end without editing the
     * line above.
     */
    ;

    private final String i18nKey;

    DbcaPageEnum(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    /**
     * The title is read through KConsoleResourceBundleUtils on every call and is never cached.
     */
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr(i18nKey);
    }
}
