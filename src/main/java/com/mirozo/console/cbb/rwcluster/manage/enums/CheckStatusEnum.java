/*
 * Lists the possible check outcomes and resolves each one's localized title through its i18n key.
 */
package com.mirozo.console.cbb.rwcluster.manage.enums;

import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 校验结果类型
 *
 */
public enum CheckStatusEnum {

    SUCCESS("CHECK_STATUS_ENUM.SUCCESS"),
    ERROR("CHECK_STATUS_ENUM.ERROR"),
    /**
     * The key ends in WARN, not in the constant name WARNING.
     */
    WARNING("CHECK_STATUS_ENUM.WARN"),

    NONE("CHECK_STATUS_ENUM.NONE");
    private final String i18nKey;

    CheckStatusEnum(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    public String getTitle() {
        return ResourceBundleUtils.getI18nStr(this.i18nKey);
    }
}
