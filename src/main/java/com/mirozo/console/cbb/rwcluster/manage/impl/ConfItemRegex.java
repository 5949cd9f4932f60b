/*
 * Supplies regular expressions that recognize a setting line of the form name = value in a
 * configuration file. Some match only active lines; others also match lines commented out with a
 * leading '#'. In the array patterns, group 1 captures the name and group 2 the value, and
 * separate patterns cover quoted or bare values, each with or without a trailing comment.
 */
package com.mirozo.console.cbb.rwcluster.manage.impl;

import com.mirozo.console.cbb.common.utils.RegexUtils;

import org.apache.commons.lang3.StringUtils;

public class ConfItemRegex {
    /* KES的配置格式 <配置语句> | <配置注释语句> */

    /**
     * 1. 启用的配置语句格式:1 '1' #
     * 2. 启用的配置语句格式:2 '2'
     * 3. 启用的配置语句格式:3 1 #
     * 4. 启用的配置语句格式:4 1
     */
    public static String[] getEnableConfItemRegexArray() {
        return getEnableConfItemRegexArray(null);
    }

    /**
     * 1. 启用的配置语句格式:1 '1' #
     * 2. 启用的配置语句格式:2 '2'
     * 3. 启用的配置语句格式:3 1 #
     * 4. 启用的配置语句格式:4 1
     */
    public static String[] getEnableConfItemRegexArray(String name) {
        // A blank name falls back to any run of word characters and dots. A given name is inserted
        // as regex text without quoting, so a '.' in it matches any character.
        String key = StringUtils.isNotBlank(name) ? name : "[\\w\\.]+";
        // Example: "port = '5432' # x" matches the first pattern with group 1 port and group 2
        // 5432. The bare-value patterns capture a single run of non-space characters.
        return new String[]{
                "\\s*(" + key + ")\\s*=\\s*'(.*)'\\s+#.*",//1
                "\\s*(" + key + ")\\s*=\\s*'(.*)'\\s*",//2
                "\\s*(" + key + ")\\s*=\\s*(\\S+)\\s+#.*",//3
                "\\s*(" + key + ")\\s*=\\s*(\\S+)\\s*",//4
        };
    }

    /**
     * 启用或未启用的配置语句格式:
     * 1. 5 #2 '2' #
     * 2. 6 # 2 '2'
     * 3. 7 #2 2 #
     * 4. 8 # 2 2
     */
    public static String[] getAllConfItemRegexArray(String name){
        String key = StringUtils.isNotBlank(name) ? name : "[\\w\\.]+";
        return new String[]{
                "#?\\s*(" + key + ")\\s*=\\s*'(.*)'\\s+#.*",//5
                "#?\\s*(" + key + ")\\s*=\\s*'(.*)'\\s*",//6
                "#?\\s*(" + key + ")\\s*=\\s*(\\S+)\\s+#.*",//7
                "#?\\s*(" + key + ")\\s*=\\s*(\\S+)\\s*",//8
        };
    }

    /**
     * 模糊匹配的配置语句格式
     */
    public static String[] getAllConfItemRegexArray() {
        return getAllConfItemRegexArray(null);
    }

    public static boolean isMatchConfItem(String line, String name) {
        // The optional '#' lets both commented-out and active settings match, whereas
        // isMatchEnableConfItem requires the name right after leading spaces.
        String regex = "\\s*#?\\s*" + name + "\\s*=.*";
        return RegexUtils.isMatch(regex, line);
    }

    public static boolean isMatchEnableConfItem(String line, String name) {
        String regex = "\\s*" + name + "\\s*=.*";
        return RegexUtils.isMatch(regex, line);
    }


}
