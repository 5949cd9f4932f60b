/*
 * Factory helpers that build ConfItem objects with a current value and the quoting or text form a
 * setting needs, such as y/n or on/off for booleans.
 */
package com.mirozo.console.cbb.common.kes.conf;

import com.mirozo.console.cbb.common.EnumOption;

/**
 * 配置项工具类
 *
 */
public class ConfItems {
    public static ConfItem build(String key, String value) {
        return new ConfItem(key, value);
    }

    /**
     * The number is kept as an object and printed unquoted through its toString.
     */
    public static ConfItem buildNumber(String key, Number value) {
        return new ConfItem(key, value);
    }

    public static ConfItem buildQuote(String key, String value) {
        ConfItem confItem = new ConfItem(key, value);
        confItem.setIncludeQuotes(true);
        return confItem;
    }

    /**
     * Turns quoting on with a double quote, so key a with value b renders as a = "b".
     */
    public static ConfItem buildDoubleQuote(String key, String value) {
        ConfItem confItem = new ConfItem(key, value);
        confItem.setIncludeQuotes(true);
        confItem.setQuote("\"");
        return confItem;
    }

    public static ConfItem buildYesNo(String key, boolean value) {
        return new ConfItem(key, value ? "y" : "n");
    }

    public static ConfItem buildOnOff(String key, boolean value) {
        return new ConfItem(key, value ? "on" : "off");
    }

    public static ConfItem buildEnum(String key, EnumOption value) {
        return new ConfItem(key, value.getValue());
    }
}
