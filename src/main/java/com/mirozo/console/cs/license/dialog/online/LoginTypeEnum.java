/*
 * Login methods offered as options. Each constant carries a resource key, getTitle resolves it to
 * localized text on every call, and getValue returns the constant name, so the value is
 * VERIFICATION_CODE or PASSWORD.
 */
package com.mirozo.console.cs.license.dialog.online;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

public enum LoginTypeEnum implements EnumOption {

    VERIFICATION_CODE("LICENSE.TEXT.LOGIN_TYPE_VERIFICATION"),

    PASSWORD("LICENSE.TEXT.LOGIN_TYPE_PASSWORD");

    private final String i18nKey;


    LoginTypeEnum(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        return name();
    }

}
