/*
 * Lists the verification-code delivery types, each pairing a stored value with a resource-bundle
 * key that getTitle resolves to localized text; fromValue maps a value back to its constant.
 */
package com.mirozo.console.cbb.license.model;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 验证码类型枚举
 *
 */
public enum VerificationCodeTypeEnum implements EnumOption {
    /** 短信 */
    SMS("SMS", "ENUM_VERIFICATION_CODE_TYPE.SMS"),
    /** 邮件 */
    EMAIL("EMAIL", "ENUM_VERIFICATION_CODE_TYPE.EMAIL");

    /**
     * Exact string that fromValue compares against.
     */
    private final String value;
    private final String i18nStr;

    VerificationCodeTypeEnum(String value, String i18nStr) {
        this.value = value;
        this.i18nStr = i18nStr;
    }

    @Override
    public String getTitle() {
        return ResourceBundleUtils.getI18nStr(i18nStr);
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * 根据value得到枚举实例
     *
     * @param value  value
     * @return 枚举实例，未匹配时为SMS
     */
    public static VerificationCodeTypeEnum fromValue(String value) {
        for (VerificationCodeTypeEnum v : values()) {
            // Matching is exact and case-sensitive, so "sms" or null matches nothing and falls
            // through to SMS.
            if (v.getValue().equals(value)) {
                return v;
            }
        }
        // default
        return SMS;
    }
}
