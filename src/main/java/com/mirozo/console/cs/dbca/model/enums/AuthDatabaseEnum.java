/*
 * Lists the database choices for an access rule. Each choice has a stored value and a localized
 * label. getBuiltInEnums leaves out CUSTOM.
 */
package com.mirozo.console.cs.dbca.model.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

import java.util.Arrays;

/**
 * 允许以哪个用户的身份连接到哪个数据库
 */
public enum AuthDatabaseEnum implements EnumOption {

    /**
     * The first argument is the value returned by getValue; the second is the resource key used to
     * build the title.
     */
    ALL("all","AUTH_DATABASE_ENUM.ALL"),
    SAME_USER("sameuser","AUTH_DATABASE_ENUM.SAME_USER"),
    SAME_ROLE("samerole","AUTH_DATABASE_ENUM.SAME_ROLE"),
    REPLICATION("replication","AUTH_DATABASE_ENUM.REPLICATION"),
    CUSTOM("custom","AUTH_DATABASE_ENUM.CUSTOM");

    /**
     * The value reported by getValue, distinct from the constant's name.
     */
    private final String value;

    private final String i18nKey;

    AuthDatabaseEnum(String value, String i18nKey) {
        this.value = value;
        this.i18nKey = i18nKey;
    }

    /**
     * The title is resolved on every call, so it follows the current resource bundle.
     */
    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * The result has the same order as the declarations. It always omits CUSTOM, giving ALL,
     * SAME_USER, SAME_ROLE and REPLICATION.
     */
    public static AuthDatabaseEnum[] getBuiltInEnums(){
        return Arrays.stream(AuthDatabaseEnum.values()).filter(unit->!unit.equals(AuthDatabaseEnum.CUSTOM)).toArray(AuthDatabaseEnum[]::new);
    }

}
