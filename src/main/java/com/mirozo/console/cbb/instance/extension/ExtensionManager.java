/*
 * Contract for managing database extensions. It covers listing the extensions offered for a
 * database mode, reading their HTML descriptions and configurable parameters, and working out
 * which extensions, preload libraries and parameters change for an instance. It also runs the
 * create and drop statements for one extension over a connection. The create and drop methods
 * surface database failures as checked SQLException.
 */
package com.mirozo.console.cbb.instance.extension;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.instance.extension.model.Extension;
import com.mirozo.console.cbb.instance.extension.model.ExtensionParam;
import com.mirozo.console.cbb.instance.extension.model.InstanceExtensionInfo;
import com.mirozo.console.cbb.instance.model.ConnectionInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * <p>
 * 扩展管理器
 * </p>
 *
 */
public interface ExtensionManager {

    List<Extension> getInitExtensions(String dbMode);

    String getExtensionHtmlDesc(String extensionName);

    List<ExtensionParam> getAllExtensionParams(String extensionName);

    List<ExtensionParam> getAllExtensionParams(List<String> extensionNames);

    List<ExtensionParam> getEnableExtensionParams(String extensionName, List<ConfItem> enableConfItems);

    InstanceExtensionInfo getInstanceExtensionInfo(String dataDir, List<Extension> extensions);

    void createExtension(String extensionName, ConnectionInfo con) throws SQLException;

    void dropExtension(String extensionName, ConnectionInfo con) throws SQLException;
}
