/*
 * Looks up the widget library's own texts (buttons, dialog titles) by key in the "ui_message"
 * bundle, read as UTF-8. A key missing from the bundle comes back unchanged.
 */
package com.mirozo.swing;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class UIResourceBundleUtils {

    private static final String RESOURCE_BUNDLE_BASE = "ui_message";

    private static final ResourceBundle.Control UTF8_CONTROL = new Utf8Control();

    private static Locale locale = Locale.SIMPLIFIED_CHINESE;

    public static void setLocal(String local) {
        locale = "zh".equals(local) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
    }

    public static String getI18nStr(String key) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_BASE, locale, UTF8_CONTROL);
            return bundle.containsKey(key) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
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
