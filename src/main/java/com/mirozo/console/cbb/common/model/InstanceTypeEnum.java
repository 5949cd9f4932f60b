/*
 * Instance types SINGLE and RW_CLUSTER offered as options: the title is localized from the i18n
 * key, and the value is the constant name.
 */
package com.mirozo.console.cbb.common.model;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public enum InstanceTypeEnum implements EnumOption {
    SINGLE("ENUM_INSTANCE_TYPE.SINGLE"),
    RW_CLUSTER("ENUM_INSTANCE_TYPE.RW_CLUSTER");

    private final String i18nKey;

    InstanceTypeEnum(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    @Override
    public String getTitle() {
        return ResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        // Constant name, so valueOf(getValue()) returns the same constant.
        return this.name();
    }
}
