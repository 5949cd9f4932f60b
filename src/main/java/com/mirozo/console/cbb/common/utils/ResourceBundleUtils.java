/*
 * Looks up localized text by key in class-path message bundles read as UTF-8. The locale is set
 * once at start-up from the "zh" or "en" argument; a key missing from the bundle comes back
 * unchanged.
 */
package com.mirozo.console.cbb.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * 国际化工具类
 */
public class ResourceBundleUtils {

    private static final String DEFAULT_BUNDLE_BASE = "cbb_message";

    private static final String LOCAL_ZH = "zh";

    private static final String LOCAL_EN = "en";

    private static final ResourceBundle.Control UTF8_CONTROL = new Utf8Control();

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
            ResourceBundle bundle = ResourceBundle.getBundle(baseName, locale, UTF8_CONTROL);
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

    /**
     * Reads .properties bundles as UTF-8 instead of ISO-8859-1.
     */
    private static class Utf8Control extends ResourceBundle.Control {
        @Override
        public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
                throws IllegalAccessException, InstantiationException, IOException {
            if (!"java.properties".equals(format)) {
                return null;
            }
            String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
            InputStream stream = loader.getResourceAsStream(resourceName);
            if (stream == null) {
                return null;
            }
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                return new PropertyResourceBundle(reader);
            }
        }
    }
}
