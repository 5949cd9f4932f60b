/*
 * Maps the security-level codes "0" and "1" to GENERAL and SPECIAL and gives each a localized
 * title.
 */
package com.mirozo.console.cbb.rwcluster.manage.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 保密级别
 *
 */
public enum BmjFlagEnum implements EnumOption {

    GENERAL("0", "BMJ_FLAG_ENUM.GENERAL"),
    SPECIAL("1", "BMJ_FLAG_ENUM.SPECIAL");
    private final String value;
    private final String i18nKey;

    BmjFlagEnum(String value, String i18nKey) {
        this.value = value;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getTitle() {
        return ResourceBundleUtils.getI18nStr(this.i18nKey);
    }

    /**
     * The comparison is called on the constant, so a null flag gives false and does not throw.
     */
    public static boolean isSpecial(String bmjFlag) {
        return BmjFlagEnum.SPECIAL.getValue().equals(bmjFlag);
    }

    /**
     * 将value值转换为对应枚举
     *
     * @param value 枚举值
     * @return 枚举
     */
    public static BmjFlagEnum fromValue(String value) {
        for (BmjFlagEnum bmjFlagEnum : values()) {
            if (bmjFlagEnum.value.equals(value)) {
                return bmjFlagEnum;
            }
        }
        // Any unmatched code, including null, falls back to GENERAL. For example, "1" gives
        // SPECIAL and "2" gives GENERAL.
        return BmjFlagEnum.GENERAL;
    }

}
