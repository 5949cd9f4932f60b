/*
 * Reads the bundled JSON extension config into a map and pulls typed sections out of it. The
 * sections are the per-mode notSupport and internal lists, the sharedPreloadLibraries and autoLoad
 * lists, and the per-extension parameter definitions. Callers load the map with getExtensionInfo
 * and pass it to the other static methods. Every call to getExtensionInfo reads the resource
 * again, so nothing is cached between calls. All casts are unchecked and assume the JSON has
 * exactly this shape.
 */
package com.mirozo.console.cbb.instance.extension.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.mirozo.console.cbb.common.utils.JsonUtils;
import com.mirozo.console.cbb.instance.model.KesSettingReader;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 拓展信息读取者
 * </p>
 *
 */
public class ExtensionInfoReader {

    private static final String EXTENSIONS_CONF_FILE = "kes_conf/kes_extension_info.json";

    public static Map<String, Object> getExtensionInfo() {
        // The resource is found through the class loader of KesSettingReader, so the path is
        // resolved from the classpath root.
        InputStream inputStream = KesSettingReader.class.getClassLoader().getResourceAsStream(EXTENSIONS_CONF_FILE);
        return JsonUtils.jsonStreamToObject(inputStream, new TypeReference<Map<String, Object>>() {
        });
    }

    /**
     * Returns an empty list when the notSupport section or the entry for dbMode is absent, so
     * callers can use contains without null checks.
     */
    public static List<String> getNotSupportExtensions(Map<String, Object> extensionInfo, String dbMode) {
        Map<String, List<String>> notSupport = (Map<String, List<String>>) extensionInfo.get("notSupport");
        if (notSupport == null) {
            return Collections.emptyList();
        }
        List<String> extensionNames = notSupport.get(dbMode);
        return extensionNames != null ? extensionNames : Collections.emptyList();
    }

    /**
     * Same lookup rules as the notSupport list, applied to the internal section.
     */
    public static List<String> getInternalExtensions(Map<String, Object> extensionInfo, String dbMode) {
        Map<String, List<String>> internal = (Map<String, List<String>>) extensionInfo.get("internal");
        if (internal == null) {
            return Collections.emptyList();
        }
        List<String> extensionNames = internal.get(dbMode);
        return extensionNames != null ? extensionNames : Collections.emptyList();
    }

    public static List<String> getPreloadExtensions(Map<String, Object> extensionInfo) {
        // Unlike the per-mode lookups, this returns the raw value, which is null when the key is
        // absent.
        return (List<String>) extensionInfo.get("sharedPreloadLibraries");
    }

    public static Map<String, List<Map>> getExtensionParams(Map<String, Object> extensionInfo) {
        return (Map<String, List<Map>>) extensionInfo.get("extensionParams");
    }

    public static List<String> getAutoLoadExtensions(Map<String, Object> extensionInfo) {
        return (List<String>) extensionInfo.get("autoLoad");
    }

    /**
     * The autoLoad key must be present, because contains is called on the result directly.
     */
    public static boolean isAutoLoadExtension(Map<String, Object> extensionInfo, String extensionName) {
        return getAutoLoadExtensions(extensionInfo).contains(extensionName);
    }
}
