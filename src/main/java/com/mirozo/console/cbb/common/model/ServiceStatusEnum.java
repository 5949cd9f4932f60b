/*
 * Service states NONE, START and STOP offered as options; getTitle localizes the i18n key and
 * getValue returns the constant name.
 */
package com.mirozo.console.cbb.common.model;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public enum ServiceStatusEnum implements EnumOption {
    NONE("ENUM_SERVICE_STATUS.NONE"),
    START("ENUM_SERVICE_STATUS.START"),
    STOP("ENUM_SERVICE_STATUS.STOP");

    private final String i18nKey;

    ServiceStatusEnum(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    @Override
    public String getTitle() {
        // Looked up in the resource bundle on every call.
        return ResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        return this.name();
    }
}
