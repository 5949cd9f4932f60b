/*
 * Lists the filters for which check items are shown, with localized titles; each option's value is
 * the constant's own name.
 */
package com.mirozo.console.cs.dbca.model.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

public enum CheckItemShowEnum implements EnumOption {
    // 全部
    ALL("CHECK_ITEM_SHOW_ENUM.ALL"),
    // 仅错误
    ERROR("CHECK_ITEM_SHOW_ENUM.ERROR"),
    // 错误和警告
    ERROR_WARNING("CHECK_ITEM_SHOW_ENUM.ERROR_WARNING");

    ;


    private final String i18nKey;

    CheckItemShowEnum(String i18nKey) {
        this.i18nKey = i18nKey;
    }


    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr(i18nKey);
    }

    /**
     * The value is the constant's name, for example "ERROR_WARNING", so renaming a constant
     * changes the value it reports.
     */
    @Override
    public String getValue() {
        return name();
    }
}
