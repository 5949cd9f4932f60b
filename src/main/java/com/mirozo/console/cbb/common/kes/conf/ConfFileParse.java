/*
 * Parses configuration lines into ConfItem objects and rewrites lines to set, comment out or
 * append settings. Parsing tries the four line formats from ConfItemRegex in order and splits each
 * value into a number and a memory or time unit. It marks the latest parsed item as needing a
 * restart when a line carries the restart note. Updating walks the lines once, replaces each
 * wanted item's first matching line with the item's toString form, and appends items that were
 * never found. A regex index below 2 always means a quoted format.
 */
package com.mirozo.console.cbb.common.kes.conf;

import com.mirozo.console.cbb.common.kes.enums.MemoryUnit;
import com.mirozo.console.cbb.common.kes.enums.TimeUnitEnum;
import com.mirozo.console.cbb.common.utils.RegexUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 配置文件解析工具类
 *
 */
public class ConfFileParse {

    /**
     * 将行列表转化为ConfItem列表
     *
     * @param lines 行列表
     * @return ConfItem列表
     */
    public static List<ConfItem> getEnableConfItems(List<String> lines) {
        String[] regexs = ConfItemRegex.getEnableConfItemRegexArray();
        // Indexes 0 and 1 of the enable array are the quoted formats, so items parsed by them are
        // written back with quotes.
        return convertLinesToConfItems(lines, regexs, index -> index < 2);
    }


    /**
     * 更新配置项
     *
     * @param lines              原始行
     * @param enableConfItems    要启用注释的配置项列表
     * @param disableConfItems   要禁用注释的配置项列表
     * @return 更新后的行
     */
    public static List<String> updateConfItems(List<String> lines, List<ConfItem> enableConfItems, List<ConfItem> disableConfItems) {

        // Working copies let matched items be removed as the lines are walked, so each item
        // updates only its first matching line and the caller's lists stay untouched.
        List<ConfItem> restEnableItems = new ArrayList<>(enableConfItems);
        List<ConfItem> restDisableItems = new ArrayList<>(disableConfItems);

        // 配置项name按原样匹配，暂不做大小写特殊处理
        List<String> updateLines = lines.stream().map((line -> {
            String newLine = line;

            // 去掉要更新的配置项的注释
            List<ConfItem> notFoundEnableItems = new ArrayList<>();
            // An enable item matches its line whether or not the line is commented out, e.g.
            // enabling port 54321 on "#port = 5432" gives "port = 54321".
            for (ConfItem enableItem : restEnableItems) {
                if (ConfItemRegex.isMatchConfItem(line, enableItem.getName())) {
                    newLine = enableConfItem(line, enableItem);
                } else {
                    notFoundEnableItems.add(enableItem);
                }
            }
            restEnableItems.clear();
            restEnableItems.addAll(notFoundEnableItems);


            List<ConfItem> notFoundDisableItems = new ArrayList<>();
            for (ConfItem disableConfItem : restDisableItems) {
                // Disable items match only lines without a leading #. The replacement is built
                // from the original line, so when the same name is in both lists, the
                // commented-out result replaces the enabled one on that line.
                if (ConfItemRegex.isMatchEnableConfItem(line, disableConfItem.getName())) {
                    newLine = disableConfItem(line, disableConfItem);
                } else {
                    notFoundDisableItems.add(disableConfItem);
                }
            }
            restDisableItems.clear();
            restDisableItems.addAll(notFoundDisableItems);

            return newLine;
        })).collect(Collectors.toList());


        // 要新增的配置项追加数组的尾部
        restEnableItems.forEach(confItem -> updateLines.add(confItem.toString()));

        return updateLines;
    }

    /**
     * 将行列表转化为ConfItem列表
     *
     * @param lines         行列表
     * @param regexArray    ConfItem的解析正则数组
     * @param isIncludeQuotes 根据匹配的正则下标判断值是否带引号
     * @return ConfItem列表
     */
    private static List<ConfItem> convertLinesToConfItems(List<String> lines, String[] regexArray,
                                                          Function<Integer, Boolean> isIncludeQuotes) {
        List<ConfItem> confItems = new ArrayList<>();
        ConfItem nearestConfItem = null;
        for (String line : lines) {
            ConfItem confItem = matchLineToConfItem(regexArray, line, isIncludeQuotes);
            if (confItem != null) {
                confItems.add(confItem);
                nearestConfItem = confItem;
            }

            // 判断重启说明
            if (nearestConfItem != null && line.contains("(change requires restart)")) {
                nearestConfItem.setRestart(true);
            }
        }

        return confItems;
    }


    /**
     * 配置项匹配
     *
     * @param regexes 配置项的解析正则数组
     * @param line    配置文件行
     * @param isIncludeQuotes 根据匹配的正则下标判断值是否带引号
     * @return 匹配到的ConfItem
     */
    private static ConfItem matchLineToConfItem(String[] regexes, String line, Function<Integer, Boolean> isIncludeQuotes) {

        ConfItem confItem = null;
        boolean isFound = false;
        // Stops at the first regex that yields groups, where group 0 is the name and group 1 the
        // raw value. Returns null when no format fits.
        for (int i = 0; i < regexes.length && !isFound; i++) {

            List<String> groups = RegexUtils.getGroups(regexes[i], line);
            if (groups.size() > 0) {
                String name = groups.get(0);
                String value = groups.get(1);

                confItem = new ConfItem();
                confItem.setName(name);
                Pair<Object, String> valAndUnit = getValAndUnit(value);
                confItem.setDefaultValue(valAndUnit.getLeft());
                if (StringUtils.isNotBlank(valAndUnit.getRight())) {
                    confItem.setDefaultOptionValue(valAndUnit.getRight());
                }
                confItem.setIncludeQuotes(isIncludeQuotes.apply(i));
                isFound = true;
            }
        }

        return confItem;
    }


    /**
     * 将数值与单位分离
     *
     * @param value 配置值
     * @return 数值与单位
     */
    private static Pair<Object, String> getValAndUnit(String value) {
        // Memory units are tried before time units. Digits followed by a listed memory unit name
        // split into the digits and that name, while a value with no listed unit comes back whole
        // with an empty unit. The number part stays a String.
        List<String> memoryValueGroups = RegexUtils.getGroups(getMemoryValueRegex(), value);
        if (!memoryValueGroups.isEmpty()) {
            return Pair.of(memoryValueGroups.get(0), memoryValueGroups.get(1));
        }
        List<String> timeValueGroups = RegexUtils.getGroups(getTimeValueRegex(), value);
        if (!timeValueGroups.isEmpty()) {
            return Pair.of(timeValueGroups.get(0), timeValueGroups.get(1));
        }


        return Pair.of(value, "");
    }

    private static String getMemoryValueRegex() {

        // Builds (\d+)( followed by the shown memory unit names joined with | and a closing
        // parenthesis, with the names inserted unescaped.
        StringBuilder regex = new StringBuilder("(\\d+)(");
        MemoryUnit[] units = MemoryUnit.getShowMemoryUnits();
        for (int i = 0; i < units.length; i++) {
            regex.append(units[i].getName());
            if (i < units.length - 1) {
                regex.append("|");
            }
        }
        regex.append(")");
        return regex.toString();
    }


    private static String getTimeValueRegex() {

        // Same shape as the memory regex, but over every TimeUnitEnum name.
        StringBuilder regex = new StringBuilder("(\\d+)(");
        TimeUnitEnum[] units = TimeUnitEnum.values();
        for (int i = 0; i < units.length; i++) {
            regex.append(units[i].getName());
            if (i < units.length - 1) {
                regex.append("|");
            }
        }
        regex.append(")");
        return regex.toString();
    }


    /**
     * 行启用配置项注释
     *
     * @param line     配置行
     * @param confItem 要替换的ConfItem
     * @return 替换ConfItem后的行文本
     */
    private static String enableConfItem(String line, ConfItem confItem) {
        // 根据行所匹配的配置项格式，进行替换

        String[] regexs = ConfItemRegex.getAllConfItemRegexArray(confItem.getName());
        for (int i = 0; i < regexs.length; i++) {
            if (RegexUtils.isMatch(regexs[i], line)) {
                // Quoted formats replace up to the first closing quote, and unquoted ones replace
                // the non-space run. Anything after the match, such as a trailing comment, stays,
                // and quoteReplacement keeps $ and backslashes in the value literal.
                String replaceRegex = i < 2 ?
                        "\\s*#?\\s*" + confItem.getName() + "\\s*=\\s*'(.*?)'" :
                        "\\s*#?\\s*" + confItem.getName() + "\\s*=\\s*\\S+";
                return line.replaceFirst(replaceRegex, Matcher.quoteReplacement(confItem.toString()));
            }
        }

        // If no format fits, the whole line, trailing comment included, becomes the item's bare
        // toString form.
        return confItem.toString();
    }

    /**
     * 行禁用配置项（加上注释）
     *
     * @param line     配置行
     * @param confItem 要替换的ConfItem
     * @return 替换ConfItem后的行文本
     */
    private static String disableConfItem(String line, ConfItem confItem) {
        // 根据行所匹配的配置项格式，进行替换
        String[] regexs = ConfItemRegex.getEnableConfItemRegexArray(confItem.getName());
        for (int i = 0; i < regexs.length; i++) {
            if (RegexUtils.isMatch(regexs[i], line)) {
                String replaceRegex = i < 2 ?
                        "\\s*" + confItem.getName() + "\\s*=\\s*'(.*?)'" :
                        "\\s*" + confItem.getName() + "\\s*=\\s*\\S+";
                // Leading whitespace is consumed by the match, so "  port = 5432" disabled with
                // value 5432 becomes "#port = 5432".
                return line.replaceFirst(replaceRegex, "#" + Matcher.quoteReplacement(confItem.toString()));
            }
        }

        return confItem.toString();
    }
}
