/*
 * Lists the synchronous configuration modes as lower-case values with localized titles. isCustom
 * is the only lookup by value.
 */
package com.mirozo.console.cbb.rwcluster.manage.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * synchronous配置
 *
 */
public enum SynchronousEnum implements EnumOption {
    ASYNC("async", "SYNCHRONOUS_ENUM.ASYNC"),
    SYNC("sync", "SYNCHRONOUS_ENUM.SYNC"),
    QUORUM("quorum", "SYNCHRONOUS_ENUM.QUORUM"),
    ALL("all", "SYNCHRONOUS_ENUM.ALL"),
    CUSTOM("custom", "SYNCHRONOUS_ENUM.CUSTOM");

    private final String value;
    private final String i18nKey;

    SynchronousEnum(String value, String i18nKey) {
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

    public static boolean isCustom(String value) {
        // The comparison is called on the constant's value, so a null argument gives false. Only
        // the exact string "custom" gives true.
        return CUSTOM.value.equals(value);
    }
}
