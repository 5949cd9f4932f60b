/*
 * Maps the status text of a node in cluster information to a constant, through fromValue, and to a
 * localized title. Each key keeps its leading marker character and space, so "* running" is the
 * primary and plain "running" is a standby.
 */
package com.mirozo.console.cbb.rwcluster.manage.enums;

import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 集群节点信息中的状态描述
 *
 */
public enum RWClusterNodeStatusTypeEnum {
    PRIMARY_RUNNING("* running", "RW_CLUSTER_STATUS_TYPE_ENUM.PRIMARY_RUNNING"),
    STANDBY_RUNNING("running", "RW_CLUSTER_STATUS_TYPE_ENUM.STANDBY_RUNNING"),
    RUNNING_WARN("! running", "RW_CLUSTER_STATUS_TYPE_ENUM.RUNNING_WARN"),
    RUNNING_AS_STANDBY("! running as standby", "RW_CLUSTER_STATUS_TYPE_ENUM.RUNNING_AS_STANDBY"),
    RUNNING_AS_PRIMARY("! running as primary", "RW_CLUSTER_STATUS_TYPE_ENUM.RUNNING_AS_PRIMARY"),
    REJECTED("? rejected", "RW_CLUSTER_STATUS_TYPE_ENUM.REJECTED"),
    FAILED_WARN("! failed", "RW_CLUSTER_STATUS_TYPE_ENUM.FAILED_WARN"),
    UNREACHABLE("? unreachable", "RW_CLUSTER_STATUS_TYPE_ENUM.UNREACHABLE"),
    FAILED("- failed", "RW_CLUSTER_STATUS_TYPE_ENUM.FAILED"),
    UNKNOWN("! unknown", "RW_CLUSTER_STATUS_TYPE_ENUM.UNKNOWN");

    private final String key;
    private final String i18nKey;

    RWClusterNodeStatusTypeEnum(String key, String i18nKey) {
        this.key = key;
        this.i18nKey = i18nKey;
    }

    /**
     * 根据key获取枚举
     *
     * @param key 状态描述
     * @return 枚举
     */
    public static RWClusterNodeStatusTypeEnum fromValue(String key) {
        // The match is exact and case-sensitive, with no trimming. "running " with a trailing
        // space, or null, finds nothing.
        for (RWClusterNodeStatusTypeEnum statusType : values()) {
            if (statusType.key.equals(key)) {
                return statusType;
            }
        }
        // Any text not in the list maps to UNKNOWN, the same as the literal "! unknown".
        return RWClusterNodeStatusTypeEnum.UNKNOWN;
    }


    public String getTitle() {
        // Builds the key from name() and not from the i18nKey field. The two are the same for
        // every constant here, but renaming a constant would change only this lookup.
        return ResourceBundleUtils.getI18nStr(String.format("RW_CLUSTER_STATUS_TYPE_ENUM.%s", this.name()));
    }

    public String getKey() {
        return key;
    }

    public String getI18nKey() {
        return i18nKey;
    }
}
