/*
 * Lists the locale choices offered alongside an encoding; title and value are the same locale
 * string.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;

public enum DbLocalEnum implements EnumOption {

    DEFAULT("default"),
    C("C"),
    ZH_CN_UTF8("zh_CN.utf8"),
    EN_US_UTF8("en_US.utf8"),
    ZH_CN_GBK("zh_CN.gbk"),
    ZH_CN_GB18030("zh_CN.gb18030"),
    ZH_CN_GB2312("zh_CN.gb2312");
    /**
     * Package-private and not final, so code in this package can reassign a constant's value.
     */
    String value;

    DbLocalEnum(String value) {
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
}
