/*
 * Feature names that may appear in the includeFeatures list.
 */
package com.mirozo.console.cbb.common.features;

public enum FeaturesEnum {
    /**
     * 数据库模式
     */
    DB_MODE_ALL,
    DB_MODE_ORACLE,
    DB_MODE_SQLSERVER,
    DB_MODE_MYSQL;


    /**
     * Exact, case-sensitive name match; unknown names give null instead of an exception.
     */
    public static FeaturesEnum fromName(String name) {
        for (FeaturesEnum columnType : FeaturesEnum.values()) {
            if (columnType.name().equals(name)) {
                return columnType;
            }
        }
        return null;
    }
}
