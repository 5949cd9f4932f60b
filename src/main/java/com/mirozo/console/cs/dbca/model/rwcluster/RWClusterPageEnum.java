/*
 * Lists the cluster page choices as selectable options. getTitle turns the resource-bundle key
 * into display text on each call, and getValue returns the constant name, such as
 * "EXPAND_RW_CLUSTER".
 */
package com.mirozo.console.cs.dbca.model.rwcluster;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

public enum RWClusterPageEnum implements EnumOption {
    DEPLOY_RW_CLUSTER("RW_CLUSTER_CONFIG_OPTION_ENUM.DEPLOY_RW_CLUSTER"),
    EXPAND_RW_CLUSTER("RW_CLUSTER_CONFIG_OPTION_ENUM.EXPAND_RW_CLUSTER"),
    REGISTER_RW_CLUSTER("RW_CLUSTER_CONFIG_OPTION_ENUM.REGISTER_RW_CLUSTER");

    private final String i18nKey;

    RWClusterPageEnum(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr(i18nKey);
    }

    public String getValue() {
        return this.name();
    }
}
