/*
 * Implements extension management on top of the JSON config from ExtensionInfoReader and the
 * extension control files found under the server bin directory. getInitExtensions builds the
 * selectable list and attaches parameter definitions and a preload flag to each entry.
 * getInstanceExtensionInfo compares a requested list with the names InstancePersistence stores for
 * a data directory. It returns what to create, drop and preload, and which parameters to set or
 * clear. createExtension and dropExtension then issue SQL through JdbcTemplate, skipping autoLoad
 * extensions. The config is reread on every public call, so returned parameter objects are new
 * each time.
 */
package com.mirozo.console.cbb.instance.extension.impl;

import com.mirozo.console.cbb.common.jdbc.JdbcTemplate;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.ExtensionControl;
import com.mirozo.console.cbb.common.kes.conf.ExtensionControlParse;
import com.mirozo.console.cbb.instance.extension.ExtensionManager;
import com.mirozo.console.cbb.instance.extension.model.Extension;
import com.mirozo.console.cbb.instance.extension.model.ExtensionParam;
import com.mirozo.console.cbb.instance.extension.model.InstanceExtensionInfo;
import com.mirozo.console.cbb.instance.managefile.enums.ConfItemInputType;
import com.mirozo.console.cbb.instance.model.ConnectionInfo;
import com.mirozo.console.cbb.instance.persistence.InstancePersistence;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 扩展管理器
 * </p>
 *
  */
@Service
public class ExtensionManagerImpl implements ExtensionManager {

    private static final Logger logger = LoggerFactory.getLogger(ExtensionManagerImpl.class);

    @Autowired
    private InstancePersistence instancePersistence;

    @Override
    public List<Extension> getInitExtensions(String dbMode) {
        // The extensionParams section must exist, because toExtensionParams calls get on the map
        // without a null check.
        Map<String, Object> extensionInfo = ExtensionInfoReader.getExtensionInfo();
        List<String> notSupportExtensions = ExtensionInfoReader.getNotSupportExtensions(extensionInfo, dbMode);
        List<String> internalExtensions = ExtensionInfoReader.getInternalExtensions(extensionInfo, dbMode);
        List<String> preloadExtensions = ExtensionInfoReader.getPreloadExtensions(extensionInfo);
        Map<String, List<Map>> extensionParamMap = ExtensionInfoReader.getExtensionParams(extensionInfo);
        String binDir = KesDirUtils.getServerBinDir();
        List<ExtensionControl> allExtensions = ExtensionControlParse.getKesExtensions(binDir);
        // Only extensions that actually have control files in the bin directory are offered. Those
        // listed as notSupport or internal for this mode are then removed. For example, installed
        // [a, b, c] with internal [b] yields a and c.
        return allExtensions.stream()
                .filter(kesExtension -> {
                    String name = kesExtension.getName();
                    return !(notSupportExtensions.contains(name)
                            || internalExtensions.contains(name));
                })
                .map(kesExtension -> toExtension(kesExtension, preloadExtensions, extensionParamMap))
                .collect(Collectors.toList());
    }

    @Override
    public String getExtensionHtmlDesc(String extensionName) {
        String html = "";
        // Looks up extension_desc/<name>_zh.html on the classpath. Both a missing file and any
        // read error give the empty string instead of an exception.
        try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(String.format("extension_desc/%s_zh.html", extensionName))) {
            if (inputStream == null) {
                return html;
            }
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return html;
        }
    }

    @Override
    public List<ExtensionParam> getAllExtensionParams(String extensionName) {
        Map<String, Object> extensionInfo = ExtensionInfoReader.getExtensionInfo();
        Map<String, List<Map>> extensionParamMap = ExtensionInfoReader.getExtensionParams(extensionInfo);
        // Returns an empty list when the extension has no entry in the extensionParams section.
        return toExtensionParams(extensionName, extensionParamMap);
    }

    @Override
    public List<ExtensionParam> getAllExtensionParams(List<String> extensionNames) {
        List<ExtensionParam> allExtensionParams = new ArrayList<>();
        // Results are concatenated in input order, and duplicate names produce duplicate
        // parameters.
        for (String extensionName : extensionNames) {
            allExtensionParams.addAll(getAllExtensionParams(extensionName));
        }
        return allExtensionParams;
    }

    @Override
    public List<ExtensionParam> getEnableExtensionParams(String extensionName, List<ConfItem> enableConfItems) {
        List<ExtensionParam> extParams = getAllExtensionParams(extensionName);
        return extParams.stream()
                .map(extParam -> {
                    // Keeps only configured parameters that have an enabled conf item with the
                    // same name, and copies that item's default value onto the parameter. Params
                    // a.x and a.y with conf items [a.x] yield just a.x. Mutating is harmless
                    // because the list was freshly built from the config.
                    Optional<ConfItem> confItemOpt = enableConfItems.stream()
                            .filter(confItem -> confItem.getName().equals(extParam.getKey()))
                            .findFirst();
                    if (confItemOpt.isPresent()) {
                        extParam.setDefaultValue(confItemOpt.get().getDefaultValue());
                        return extParam;
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }


    private List<String> getPreloadExtensionNames(List<Extension> extensions) {
        // getIsSharedPreloadLibraries is unboxed by the filter, so every extension needs a
        // non-null flag.
        return extensions.stream().filter(Extension::getIsSharedPreloadLibraries).map(Extension::getName).collect(Collectors.toList());
    }

    private List<String> convertToExtensionNames(List<Extension> extensions) {
        return extensions.stream().map(Extension::getName).collect(Collectors.toList());
    }

    @Override
    public InstanceExtensionInfo getInstanceExtensionInfo(String dataDir, List<Extension> instanceExtensions) {
        List<String> preloadExtensionNames = getPreloadExtensionNames(instanceExtensions);
        // Saved names are the previous state; the requested list is the new state.
        List<String> savedExtensionNames = instancePersistence.getInstanceExtensionNames(dataDir);
        //创建的新插件
        List<String> createExtensionNames = convertToExtensionNames(instanceExtensions).stream()
                .filter(name -> !savedExtensionNames.contains(name))
                .collect(Collectors.toList());
        //删除的插件
        List<String> dropExtensionNames = savedExtensionNames.stream()
                .filter(savedName -> !convertToExtensionNames(instanceExtensions).contains(savedName))
                .collect(Collectors.toList());
        // The new saved list keeps the surviving saved names in their old order, then appends the
        // new ones. Saved [a, b] and requested [b, c] give create [c], drop [a] and new saved [b,
        // c].
        List<String> newSavedExtensionNames = savedExtensionNames.stream().filter(extensionName -> !dropExtensionNames.contains(extensionName)).collect(Collectors.toList());
        newSavedExtensionNames.addAll(createExtensionNames);
        List<ExtensionParam> enableExtensionParams = new ArrayList<>();
        for (Extension extension : instanceExtensions) {
            // A parameter counts as enabled when its value's string form is non-blank. The next
            // loop takes exactly the complement, so each requested parameter lands in one list.
            List<ExtensionParam> extensionParams = extension.getParams().stream().filter(extParam -> extParam.getValue() != null && StringUtils.isNotBlank(extParam.getValue().toString())).collect(Collectors.toList());
            enableExtensionParams.addAll(extensionParams);
        }
        List<ExtensionParam> disableExtensionParams = new ArrayList<>();
        for (Extension extension : instanceExtensions) {
            List<ExtensionParam> extensionParams = extension.getParams().stream().filter(extParam -> extParam.getValue() == null || StringUtils.isBlank(extParam.getValue().toString())).collect(Collectors.toList());
            disableExtensionParams.addAll(extensionParams);
        }
        // Every configured parameter of a dropped extension is also cleared, including ones never
        // set.
        List<ExtensionParam> removeExtensionParams = getAllExtensionParams(dropExtensionNames);
        disableExtensionParams.addAll(removeExtensionParams);
        InstanceExtensionInfo extensionInfo = new InstanceExtensionInfo();
        extensionInfo.setNewSaveExtensionNames(newSavedExtensionNames);
        extensionInfo.setCreateExtensionNames(createExtensionNames);
        extensionInfo.setDropExtensionNames(dropExtensionNames);
        // Every requested extension marked for preload is added, not only the new ones. Every
        // dropped name is removed from preload, whether or not it was a preload library.
        extensionInfo.setAddPreloadExtensionNames(preloadExtensionNames);
        extensionInfo.setRemovePreloadExtensionNames(dropExtensionNames);
        extensionInfo.setEnableExtensionParams(enableExtensionParams);
        extensionInfo.setDisableExtensionParams(disableExtensionParams);
        return extensionInfo;
    }

    @Override
    public void createExtension(String extensionName, ConnectionInfo con) throws SQLException {
        // AutoLoad extensions are never created by SQL here.
        if (!ExtensionInfoReader.isAutoLoadExtension(ExtensionInfoReader.getExtensionInfo(), extensionName)) {
            // The name is quoted and escaped as an identifier. CASCADE also creates any extensions
            // this one requires.
            String sql = String.format("CREATE EXTENSION \"%s\" CASCADE", escapeIdentifier(extensionName));
            logger.info("执行sql：" + sql);
            JdbcTemplate.execSql(con.getHost(), con.getPort(), con.getDatabase(), con.getUsername(), con.getPassword(), sql);
        }
    }

    @Override
    public void dropExtension(String extensionName, ConnectionInfo con) throws SQLException {
        if (!ExtensionInfoReader.isAutoLoadExtension(ExtensionInfoReader.getExtensionInfo(), extensionName)) {
            // There is no CASCADE here, so the database rejects the drop if other objects depend
            // on the extension. Any SQLException from execSql reaches the caller.
            String sql = String.format("DROP EXTENSION \"%s\"", escapeIdentifier(extensionName));
            logger.info("执行sql：" + sql);
            JdbcTemplate.execSql(con.getHost(), con.getPort(), con.getDatabase(), con.getUsername(), con.getPassword(), sql);
        }
    }

    // 双引号标识符内的双引号需要转义为两个双引号
    private String escapeIdentifier(String identifier) {
        // For example, ab"c becomes ab""c, and the statement then reads "ab""c".
        return StringUtils.replace(identifier, "\"", "\"\"");
    }

    private Extension toExtension(ExtensionControl kesExtension, List<String> preloadExtensions, Map<String, List<Map>> extensionParamMap) {
        Extension extension = new Extension();
        extension.setName(kesExtension.getName());
        // The control file's default version is used as the extension version.
        extension.setVersion(kesExtension.getDefaultVersion());
        extension.setDescription(kesExtension.getComment());
        //设置预装载
        boolean isPreload = preloadExtensions.contains(kesExtension.getName());
        extension.setIsSharedPreloadLibraries(isPreload);
        //添加插件参数
        List<ExtensionParam> extensionParams = toExtensionParams(extension.getName(), extensionParamMap);
        // Parameters are appended to the list the Extension already holds, so that list must be
        // non-null after construction.
        extension.getParams().addAll(extensionParams);
        return extension;
    }

    private List<ExtensionParam> toExtensionParams(String extensionName, Map<String, List<Map>> extensionParamMap) {
        List<ExtensionParam> extensionParams = new ArrayList<>();
        List<Map> extParamMapList = extensionParamMap.get(extensionName);
        if (extParamMapList != null && !extParamMapList.isEmpty()) {
            for (Map extensionParam : extParamMapList) {
                // name, type, defaultValue and description must be JSON strings and includeQuotes
                // a boolean. Any of them may be absent, which gives null.
                String name = (String) extensionParam.get("name");
                String type = (String) extensionParam.get("type");
                String defaultValue = (String) extensionParam.get("defaultValue");
                String description = (String) extensionParam.get("description");
                Boolean includeQuotes = (Boolean) extensionParam.get("includeQuotes");
                ExtensionParam extParam = new ExtensionParam();
                extParam.setKey(name);
                extParam.setType(type);
                // Every parameter starts as a plain input. It switches to select with on and off
                // for type bool.
                extParam.setInputType(ConfItemInputType.input.name());
                extParam.setDescription(description);
                extParam.setIncludeQuotes(includeQuotes);
                extParam.setDefaultValue(defaultValue);
                if ("bool".equals(type)) {
                    extParam.setInputType(ConfItemInputType.select.name());
                    extParam.setOptions(new String[]{"on", "off"});
                }
                List<String> enums = (List<String>) extensionParam.get("enums");
                // An enums list is checked last, so it overrides the bool options. A bool
                // parameter with enums [x, y] ends up offering x and y.
                if (enums != null) {
                    extParam.setInputType(ConfItemInputType.select.name());
                    extParam.setOptions(enums.toArray());
                }
                extensionParams.add(extParam);
            }
        }
        return extensionParams;
    }
}
