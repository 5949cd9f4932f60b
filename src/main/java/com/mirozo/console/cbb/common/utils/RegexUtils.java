/*
 * Small regular-expression helpers. isMatch and getGroups need the pattern to cover the whole
 * text; getStrByRegex returns the first match found anywhere in it.
 */
package com.mirozo.console.cbb.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

    public static boolean isMatch(String regex, String text) {
        return Pattern.compile(regex).matcher(text).matches();
    }

    /**
     * 获取捕获组 1..n 的内容，不匹配时返回空列表
     */
    public static List<String> getGroups(String regex, String text) {
        List<String> groups = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if (matcher.matches()) {
            for (int i = 1; i <= matcher.groupCount(); i++) {
                groups.add(matcher.group(i));
            }
        }
        return groups;
    }

    /**
     * 获取第一个匹配的字符串，没有匹配时返回空字符串
     */
    public static String getStrByRegex(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    public static String replaceAll(String text, String regex, String replacement) {
        return Pattern.compile(regex).matcher(text).replaceAll(replacement);
    }
}
