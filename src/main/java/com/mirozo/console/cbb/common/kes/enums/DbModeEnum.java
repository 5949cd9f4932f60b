/*
 * Lists the database compatibility modes, each with a short value and a longer full name.
 * fromValue maps the short value back to a constant, and KesDir uses the PG value to pick the
 * plain configuration sample.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;

public enum DbModeEnum implements EnumOption {
    ORACLE("oracle", "oracle"),
    MYSQL("mysql", "mysql"),
    PG("pg", "postgresql"),
    SQLSERVER("sqlserver", "sqlserver");

    private final String value;
    /**
     * Matches the short value for every mode except PG, whose full name is postgresql.
     */
    private final String fullName;

    DbModeEnum(String value, String fullName) {
        this.value = value;
        this.fullName = fullName;
    }

    @Override
    public String getTitle() {
        return value;
    }

    @Override
    public String getValue() {
        return value;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Matches only the short value, so postgresql and unknown or null input all give ORACLE.
     */
    public static DbModeEnum fromValue(String value) {
        for (DbModeEnum dbModeEnum : DbModeEnum.values()) {
            if (dbModeEnum.value.equals(value)) {
                return dbModeEnum;
            }
        }
        return ORACLE;
    }

    /**
     * oracle模式支持pg和oracle两种模型
     */
    public static DbModeEnum[] getDbModesOfOracle() {
        // A new array is built on each call, so callers may change it without affecting others.
        return new DbModeEnum[]{ORACLE, PG};
    }
}
