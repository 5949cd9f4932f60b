/*
 * Names the securecmdd deployment steps reported through action logs, each with an order number
 * and an i18n key for its localized name.
 */
package com.mirozo.console.cbb.securecmdd.enums;

import com.mirozo.console.cbb.common.action.IActionEnum;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public enum SecurecmddActionEnum implements IActionEnum {
    /**
     * Orders 100 to 104 follow declaration order, from uploading the package to uninstalling, so a
     * new step needs its own distinct number.
     */
    UPLOAD_SCMDD_ZIP(100, "SECURECMDD.ACTION_ENUM.UPLOAD_SCMDD_ZIP"),
    SET_SCMDD_PORT(101, "SECURECMDD.ACTION_ENUM.SET_SCMDD_PORT"),
    INIT_START_SCMDD(102, "SECURECMDD.ACTION_ENUM.INIT_START_SCMDD"),
    STOP_SCMDD(103, "SECURECMDD.ACTION_ENUM.STOP_SCMDD"),
    UNINSTALL_SCMDD(104, "SECURECMDD.ACTION_ENUM.UNINSTALL_SCMDD");

    private final String i18nKey;

    private final int order;

    SecurecmddActionEnum(int order, String i18nKey) {
        this.order = order;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getName() {
        return ResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        // The value is the constant name, e.g. "STOP_SCMDD", so renaming a constant changes the
        // value that callers see.
        return this.name();
    }

    @Override
    public int getOrder() {
        return order;
    }
}
