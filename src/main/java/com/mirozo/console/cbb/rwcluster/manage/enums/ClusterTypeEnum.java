/*
 * Lists the cluster types, of which only RW_CLUSTER exists, with a localized title.
 */
package com.mirozo.console.cbb.rwcluster.manage.enums;

import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 集群类型
 *
 */
public enum ClusterTypeEnum {
    RW_CLUSTER("CLUSTER_TYPE_ENUM.RW_CLUSTER");
    private final String i18nKey;

    ClusterTypeEnum(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    public String getTitle() {
        return ResourceBundleUtils.getI18nStr(this.i18nKey);
    }
}
