/*
 * Lists the supported database encodings; title and value are the same lowercase string, and
 * fromValue maps a string back to a constant.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;

public enum DbEncodeEnum implements EnumOption {
    DEFAULT("default"), UTF8("utf8"), GBK("gbk"), GB18030("gb18030"), GB2312("gb2312");
    private String value;

    DbEncodeEnum(String value) {
        this.value = value;
    }

    @Override
    public String getTitle() {
        return value;
    }

    @Override
    public String getValue() {
        return value;
    }


    /**
     * Unlike the other enums' fromValue, an unknown or null value gives null, which
     * DBEncodeLocalMapping checks for; matching is case-sensitive, so UTF8 in capitals gives null.
     */
    public static DbEncodeEnum fromValue(String value) {
        for (DbEncodeEnum encodeEnum : DbEncodeEnum.values()) {
            if (encodeEnum.value.equals(value)) {
                return encodeEnum;
            }
        }
        return null;
    }
}
