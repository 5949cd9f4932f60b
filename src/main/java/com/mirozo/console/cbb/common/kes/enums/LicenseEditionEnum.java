/*
 * Maps license edition codes such as "Ent" to enum constants. Each constant is an EnumOption whose
 * title is looked up through the resource bundle by its i18n key and whose value is the raw code.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public enum LicenseEditionEnum implements EnumOption {
    ENT("Ent", "ENUM_LICENSE_TYPE.ENT"),
    PRO("Pro", "ENUM_LICENSE_TYPE_ENUM.PRO"),
    STD("Std", "ENUM_LICENSE_TYPE.STD"),
    DEV("Dev", "ENUM_LICENSE_TYPE.DEV");

    private final String value;
    private final String i18nKey;

    LicenseEditionEnum(String value, String i18nKey) {
        this.value = value;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getTitle() {
        return ResourceBundleUtils.getI18nStr(this.i18nKey);
    }

    @Override
    public String getValue() {
        return this.value;
    }

    /**
     * Matching is exact and case-sensitive, so a null or unknown code such as "ent" or "Pro "
     * falls back to ENT instead of failing.
     */
    public static LicenseEditionEnum fromValue(String value) {
        for (LicenseEditionEnum licenseEditionEnum : LicenseEditionEnum.values()) {
            if (licenseEditionEnum.value.equals(value)) {
                return licenseEditionEnum;
            }
        }
        return LicenseEditionEnum.ENT;
    }
}
