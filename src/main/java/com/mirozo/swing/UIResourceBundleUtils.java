/*
 * Looks up the widget library's own texts (buttons, dialog titles) by key in the "ui_message"
 * bundle. A key missing from the bundle comes back unchanged.
 */
package com.mirozo.swing;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UIResourceBundleUtils {

    private static final String RESOURCE_BUNDLE_BASE = "ui_message";

    private static Locale locale = Locale.SIMPLIFIED_CHINESE;

    public static void setLocal(String local) {
        locale = "zh".equals(local) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
    }

    public static String getI18nStr(String key) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_BASE, locale);
            return bundle.containsKey(key) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
