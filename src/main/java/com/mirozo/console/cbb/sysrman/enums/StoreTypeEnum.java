/*
 * Where a backup task keeps its repository: on the database host, on remote repository nodes, or in
 * S3 object storage. Each constant pairs a stored value with an i18n key for its title.
 */
package com.mirozo.console.cbb.sysrman.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public enum StoreTypeEnum implements EnumOption {
    LOCAL("local", "SYSRMAN.STORE_TYPE_ENUM.LOCAL"),
    REMOTE("remote", "SYSRMAN.STORE_TYPE_ENUM.REMOTE"),
    S3("s3", "SYSRMAN.STORE_TYPE_ENUM.S3");

    private final String value;
    private final String i18nKey;

    StoreTypeEnum(String value, String i18nKey) {
        this.value = value;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getTitle() {
        return ResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Exact, case-sensitive match; unknown or null input gives LOCAL.
     */
    public static StoreTypeEnum fromValue(String value) {
        for (StoreTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return LOCAL;
    }
}
