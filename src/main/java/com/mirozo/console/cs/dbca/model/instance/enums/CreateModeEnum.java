/*
 * Lists the two create modes; each holds a resource-bundle key whose display text getTitle looks
 * up on every call.
 */
package com.mirozo.console.cs.dbca.model.instance.enums;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

public enum CreateModeEnum {
    TYPICAL("CREATE_MODE_ENUM.TYPICAL"),
    ADVANCED("CREATE_MODE_ENUM.ADVANCED");

    private final String i18nKey;

    CreateModeEnum(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr(i18nKey);
    }
}
