/*
 * Looks up localized text by key in class-path message bundles. The locale is set
 * once at start-up from the "zh" or "en" argument; a key missing from the bundle comes back
 * unchanged.
 */
package com.mirozo.console.cbb.common.utils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 国际化工具类
 */
public class ResourceBundleUtils {

    private static final String DEFAULT_BUNDLE_BASE = "cbb_message";

    private static final String LOCAL_ZH = "zh";

    private static final String LOCAL_EN = "en";

    /**
     * 当前语言：zh 或 en
     */
    public static String localValue = LOCAL_ZH;

    private static Locale locale = Locale.SIMPLIFIED_CHINESE;

    public static void setLocal(String local) {
        localValue = LOCAL_ZH.equals(local) ? LOCAL_ZH : LOCAL_EN;
        locale = LOCAL_ZH.equals(localValue) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
    }

    public static String getI18nStr(String key) {
        return getI18nStr(DEFAULT_BUNDLE_BASE, key);
    }

    public static String getI18nStr(String baseName, String key) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(baseName, locale);
            return bundle.containsKey(key) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * 文本对齐使用的填充字符，中文为全角空格
     */
    public static String getSpace() {
        return LOCAL_ZH.equals(localValue) ? "\u3000" : " ";
    }
}
