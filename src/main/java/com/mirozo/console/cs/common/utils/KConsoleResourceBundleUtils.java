/*
 * Looks up localized strings by key in the "cs_message" bundle, delegating to ResourceBundleUtils.
 */
package com.mirozo.console.cs.common.utils;

import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * CS控制台的资源包翻译工具类
 **/
public class KConsoleResourceBundleUtils {
    private static final String RESOURCE_BUNDLE_BASE =  "cs_message";

    public static String getI18nStr(String key) {
        return ResourceBundleUtils.getI18nStr(RESOURCE_BUNDLE_BASE, key);
    }
}
