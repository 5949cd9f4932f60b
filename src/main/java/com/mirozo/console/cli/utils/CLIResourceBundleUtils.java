/*
 * Looks up command-line message text by key, always from the cli_message bundle, through the
 * shared ResourceBundleUtils lookup.
 */
package com.mirozo.console.cli.utils;

import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public class CLIResourceBundleUtils {

    private final static String RESOURCE_BUNDLE_BASE = "cli_message";

    public static String getI18nStr(String key) {
        return ResourceBundleUtils.getI18nStr(RESOURCE_BUNDLE_BASE, key);
    }
}
