/*
 * Lifecycle states of an instance offered as options: getTitle gives the localized label from the
 * i18n key, and getValue gives the constant name used as the stored value.
 */
package com.mirozo.console.cbb.common.model;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public enum InstanceStatusEnum implements EnumOption {
    INVALID("INSTANCE_STATUS_ENUM.INVALID"),
    RECOVERED("INSTANCE_STATUS_ENUM.RECOVERY"),
    RECOVERING("INSTANCE_STATUS_ENUM.RECOVERING"),
    START("INSTANCE_STATUS_ENUM.START"),
    STOP("INSTANCE_STATUS_ENUM.STOP");

    private final String i18nKey;

    InstanceStatusEnum(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    @Override
    public String getTitle() {
        // Looked up in the resource bundle on every call, not cached.
        return ResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        return this.name();
    }
}
