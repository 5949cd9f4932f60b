/*
 * Keeps the global configuration as one JSON object in a file under the application data
 * directory. Every call resolves the path again and reads or rewrites the whole object. Nothing is
 * cached between calls, so getKesBinDir always reflects the latest saveDBCAConfig.
 */
package com.mirozo.console.cbb.instance.persistence.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.common.utils.JsonUtils;
import com.mirozo.console.cbb.instance.persistence.GlobalConfigPersistence;
import com.mirozo.console.cbb.instance.persistence.model.GlobalConfig;

import java.io.File;
import java.util.Optional;

import org.springframework.stereotype.Service;

/**
 * 全局配置持久化 JSON 文件实现
 */
@Service
public class GlobalConfigPersistenceJsonFile implements GlobalConfigPersistence {

    private static final String CONFIG_FILE_NAME = "config.json";

    private File getJsonFile() {
        String filePath = AppConfig.getAppDataDir() + CONFIG_FILE_NAME;
        return FileUtils.getFile(filePath);
    }

    @Override
    public void saveDBCAConfig(GlobalConfig globalConfig) {
        JsonUtils.objectToJsonFile(globalConfig, getJsonFile());
    }

    @Override
    public Optional<GlobalConfig> getDBCAConfig() {
        GlobalConfig globalConfig = JsonUtils.jsonFileToObject(getJsonFile(), new TypeReference<GlobalConfig>() {
        });
        // A null result from the reader becomes an empty Optional, so callers check presence
        // instead of null.
        return globalConfig != null ? Optional.of(globalConfig) : Optional.empty();
    }

    @Override
    public String getKesBinDir() {
        Optional<GlobalConfig> globalConfigOptional = getDBCAConfig();
        // Falls back to an empty string when no configuration is stored. A stored object whose bin
        // directory was never set still yields null.
        return globalConfigOptional.isPresent() ? globalConfigOptional.get().getKesBinDir() : "";
    }
}
