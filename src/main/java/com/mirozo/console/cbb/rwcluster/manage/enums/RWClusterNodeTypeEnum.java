/*
 * Lists the node roles. The constants are lower-case so that name() matches role strings such as
 * "primary".
 */
package com.mirozo.console.cbb.rwcluster.manage.enums;

import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 集群节点类型
 *
 */
public enum RWClusterNodeTypeEnum {
    primary("RW_CLUSTER_NODE_TYPE_ENUM.primary"),
    standby("RW_CLUSTER_NODE_TYPE_ENUM.standby"),
    witness("RW_CLUSTER_NODE_TYPE_ENUM.witness");

    private final String i18nKey;

    RWClusterNodeTypeEnum(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    public boolean isNodeType(String type) {
        // The comparison is case-sensitive, and null gives false. "Primary" does not match
        // primary.
        return this.name().equals(type);
    }

    public String getTitle() {
        return ResourceBundleUtils.getI18nStr(this.i18nKey);
    }
}
