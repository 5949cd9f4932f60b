/*
 * Supplies the regexes that recognise setting lines in the four formats above, either for any name
 * or for one given name. Quoted formats always sit at indexes 0 and 1, which ConfFileParse relies
 * on to decide quoting.
 */
package com.mirozo.console.cbb.common.kes.conf;

import com.mirozo.console.cbb.common.utils.RegexUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 配置项格式的正则表达式工具类
 * <p>
 * 配置项按以下四种格式匹配：
 * <p>
 * (1) param1 = 'value1'		# comment
 * <p>
 * (2) param2 = 'value2'
 * <p>
 * (3) param3 = value3 		# comment
 * <p>
 * (4) param4 = value4
 * <p>
 * 前两种格式的值带引号；getAllConfItemRegexArray的正则还匹配行首带#的注释配置项
 *
 */
public class ConfItemRegex {

    public static String[] getEnableConfItemRegexArray() {

        return getEnableConfItemRegexArray(null);
    }

    public static String[] getEnableConfItemRegexArray(String name) {

        // A blank name falls back to letters, digits, underscore and dot. A given name is inserted
        // unescaped, so a dot in it matches any character.
        String key = StringUtils.isNotBlank(name) ? name : "[\\w\\.]+";

        return new String[]{"\\s*(" + key + ")\\s*=\\s*'(.*)'\\s+#.*",
                "\\s*(" + key + ")\\s*=\\s*'(.*)'\\s*",
                "\\s*(" + key + ")\\s*=\\s*(\\S+)\\s+#.*",
                "\\s*(" + key + ")\\s*=\\s*(\\S+)\\s*"};
    }


    public static String[] getAllConfItemRegexArray(String name) {

        String key = StringUtils.isNotBlank(name) ? name : "[\\w\\.]+";

        // Unlike the enable set, these allow one # before the name but no whitespace before that
        // #.
        return new String[]{"#?\\s*(" + key + ")\\s*=\\s*'(.*)'\\s+#.*",
                "#?\\s*(" + key + ")\\s*=\\s*'(.*)'\\s*",
                "#?\\s*(" + key + ")\\s*=\\s*(\\S+)\\s+#.*",
                "#?\\s*(" + key + ")\\s*=\\s*(\\S+)\\s*"};
    }


    public static String[] getAllConfItemRegexArray() {

        return getAllConfItemRegexArray(null);
    }

    public static boolean isMatchConfItem(String line, String name) {
        // Allows whitespace on both sides of an optional #, so "  # port = 1" matches the name
        // port.
        String regex = "\\s*#?\\s*" + name + "\\s*=.*";
        return RegexUtils.isMatch(regex, line);
    }

    public static boolean isMatchEnableConfItem(String line, String name) {
        String regex = "\\s*" + name + "\\s*=.*";
        return RegexUtils.isMatch(regex, line);
    }
}
