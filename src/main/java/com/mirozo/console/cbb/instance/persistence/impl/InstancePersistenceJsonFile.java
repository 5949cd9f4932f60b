/*
 * Stores every instance record as one JSON array in a file under the application data directory.
 * getInstances is the only read path. Each lookup streams a fresh copy of the list, and each
 * change reads the full list, edits it in memory and writes the whole list back. No state is held
 * between calls, so the file is the only shared state.
 */
package com.mirozo.console.cbb.instance.persistence.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.common.utils.JsonUtils;
import com.mirozo.console.cbb.instance.persistence.InstancePersistence;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * 实例持久化 JSON 文件实现
 */
@Service
public class InstancePersistenceJsonFile implements InstancePersistence {

    private static final String PERSISTENCE_FILE_NAME = "dbca_instances.json";

    private File getJsonFile() {
        String filePath = AppConfig.getAppDataDir() + PERSISTENCE_FILE_NAME;
        return FileUtils.getFile(filePath);
    }

    @Override
    public Optional<PersistenceInstance> getInstanceById(String instanceId) {
        // Each lookup rereads the file and returns the first match in stored order, since
        // saveInstance does not prevent duplicate records.
        return this.getInstances().stream().filter(instance -> instance.getId() != null && instance.getId().equals(instanceId)).findFirst();
    }

    @Override
    public Optional<PersistenceInstance> getInstanceByName(String instanceName) {
        return this.getInstances().stream().filter(instance -> instance.getInstanceName().equals(instanceName)).findFirst();
    }

    @Override
    public Optional<PersistenceInstance> getInstanceByDataDir(String dataDir) {
        return this.getInstances().stream().filter(instance -> instance.getDataDirectory().equals(dataDir)).findFirst();
    }


    @Override
    public List<String> getInstanceExtensionNames(String dataDir) {
        Optional<PersistenceInstance> optionalInstance = getInstanceByDataDir(dataDir);
        // An unknown data directory yields a new empty list, so callers can iterate without a
        // presence check.
        return optionalInstance.isPresent() ? optionalInstance.get().getExtensionNames() : new ArrayList<>();
    }

    @Override
    public List<PersistenceInstance> getInstances() {
        List<PersistenceInstance> instanceList = JsonUtils.jsonFileToObject(getJsonFile(), new TypeReference<List<PersistenceInstance>>() {
        });
        // A null read result is replaced with an empty mutable list, which saveInstance relies on
        // when it adds to the returned list.
        if (instanceList == null) {
            instanceList = new ArrayList<>();
        }
        return instanceList;
    }

    @Override
    public void saveInstance(PersistenceInstance instance) {
        List<PersistenceInstance> instanceList = this.getInstances();
        // Appends without checking id or name, so the new record is written after all earlier
        // ones.
        instanceList.add(instance);
        JsonUtils.objectToJsonFile(instanceList, getJsonFile());
    }

    @Override
    public void updateInstance(PersistenceInstance persistenceInstance) {
        List<PersistenceInstance> instanceList = this.getInstances().stream().map(instance -> {
            // 如果id为空则跳过判断
            if (instance.getId() != null && instance.getId().equals(persistenceInstance.getId())) {
                return persistenceInstance;
            }
            return instance;
        }).collect(Collectors.toList());

        JsonUtils.objectToJsonFile(instanceList, getJsonFile());
    }

    @Override
    public void removeInstance(String instanceName) {
        // Drops every record with this name, not just the first, then rewrites the file. An
        // unknown name leaves the stored list as it was.
        List<PersistenceInstance> instanceList = this.getInstances().stream().filter(instance -> !instance.getInstanceName().equals(instanceName)).collect(Collectors.toList());
        JsonUtils.objectToJsonFile(instanceList, getJsonFile());
    }
}
