/*
 * Maps the replication sync-state strings to constants with localized titles. fromValue always
 * returns a constant, and POTENTIAL is the fallback.
 */
package com.mirozo.console.cbb.rwcluster.manage.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 流复制同步类型
 *
 */
public enum SyncTypeEnum implements EnumOption {
    SYNC("sync", "SYNC_TYPE_ENUM.SYNC"),
    POTENTIAL("potential", "SYNC_TYPE_ENUM.POTENTIAL"),
    ASYNC("async", "SYNC_TYPE_ENUM.ASYNC");

    private final String value;
    private final String i18nKey;

    SyncTypeEnum(String value, String i18nKey) {
        this.value = value;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getTitle() {
        return ResourceBundleUtils.getI18nStr(this.i18nKey);
    }

    @Override
    public String getValue() {
        return value;
    }

    public static SyncTypeEnum fromValue(String value) {
        for (SyncTypeEnum typeEnum : values()) {
            // The match is case-sensitive, so "SYNC" does not match "sync".
            if (typeEnum.value.equals(value)) {
                return typeEnum;
            }
        }
        // Unknown or null values give POTENTIAL, not ASYNC. For example, "SYNC" gives POTENTIAL.
        return SyncTypeEnum.POTENTIAL;
    }
}
