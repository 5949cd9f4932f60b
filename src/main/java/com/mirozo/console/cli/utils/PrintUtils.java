/*
 * Writes command-line output to standard out. It handles raw text, messages looked up by key in
 * the CLI bundle, numbered options, default-value hints, dividers and guide titles.
 */
package com.mirozo.console.cli.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 命令行打印工具
 */
public class PrintUtils {
    public static void println(String msg) {
        // Null, empty or whitespace-only text prints nothing, not even a line break.
        if (StringUtils.isNotBlank(msg)) {
            System.out.println(msg);
        }
    }

    public static void print(String msg) {
        System.out.print(msg);
    }

    public static void printlnI18nKey(String key) {
        System.out.println(CLIResourceBundleUtils.getI18nStr(key));
    }

    public static void printlnI18nKey(String key, String suffix) {
        System.out.println(CLIResourceBundleUtils.getI18nStr(key) + suffix);
    }

    public static void printlnDefault(String value) {
        // Prints the localized default label and the value in parentheses, as in (label: 8080).
        System.out.printf("(%s: %s)%n", CLIResourceBundleUtils.getI18nStr("COMMON.TEXT.DEFAULT"), value);
    }

    public static void printlnOption(int num, String value) {
        System.out.printf("%d) %s%n", num, value);
    }

    public static void printLineBreak() {
        System.out.println();
    }

    /**
     * Zero or negative dashes give an empty string, which println then skips, so no line is
     * printed.
     */
    public static void printDivider(int dashes) {
        StringBuilder divider = new StringBuilder();
        for (int i = 0; i < dashes; i++) {
            divider.append("-");
        }
        println(divider.toString());
    }

    public static void printGuideTitle(String title) {
        System.out.printf("%n>>>>>>>>>>>>>>>>%s>>>>>>>>>>>>>>>>%n", CLIResourceBundleUtils.getI18nStr(title));
    }
}
