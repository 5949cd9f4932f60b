/*
 * Lists the instance page choices as selectable options, each keeping a resource-bundle key that
 * getTitle turns into display text on every call.
 */
package com.mirozo.console.cs.dbca.model.instance.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

public enum InstancePageEnum implements EnumOption {
    CREATE_INSTANCE("SINGLE_DB_CONFIG_OPTION_ENUM.CREATE_DATABASE"),
    CONFIG_INSTANCE("SINGLE_DB_CONFIG_OPTION_ENUM.CONFIG_EXIST_DATABASE"),
    REGISTER_INSTANCE("SINGLE_DB_CONFIG_OPTION_ENUM.REGISTER_DATABASE"),
    CONVERT_RW_CLUSTER("RW_CLUSTER_CONFIG_OPTION_ENUM.CONVERT_RW_CLUSTER");

    private final String i18nKey;

    InstancePageEnum(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr(i18nKey);
    }

    /**
     * Returns the constant name, for example "CONVERT_RW_CLUSTER", so the value stays the same
     * whatever text the bundle gives.
     */
    public String getValue() {
        return this.name();
    }
}
