/*
 * Lists the yes and no choices for the CI setting; the stored values are 1 and 0, and the titles
 * are localised through ResourceBundleUtils.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public enum EnableCIEnum implements EnumOption {
    YES("1", "ENABLE_CI_ENUM.YES"),
    NO("0", "ENABLE_CI_ENUM.NO");
    private String value;
    private String i18nKey;

    EnableCIEnum(String value, String i18nKey) {
        this.value = value;
        this.i18nKey = i18nKey;
    }


    @Override
    public String getTitle() {
        // The title is looked up on every call, while the value stays 1 or 0.
        return ResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        return value;
    }
}
