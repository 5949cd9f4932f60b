/*
 * Lists the user choices for an access rule. Each choice has a stored value and a localized title.
 */
package com.mirozo.console.cs.dbca.model.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

/**
 * 准许哪个用户从指定地址连接到数据库
 */
public enum AuthUserEnum implements EnumOption {

    /**
     * getValue returns the lowercase value, such as "all", not the constant name.
     */
    ALL("all","AUTH_USER_ENUM.ALL"),
    CUSTOM("custom","AUTH_USER_ENUM.CUSTOM");

    private String value;
    private String i18nKey;

    AuthUserEnum(String value,String i18nKey) {
        this.value = value;
        this.i18nKey = i18nKey;
    }


    /**
     * The title is looked up from the resource key each time it is called.
     */
    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        return value;
    }
}
