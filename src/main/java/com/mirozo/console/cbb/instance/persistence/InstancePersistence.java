/*
 * Declares lookups and changes for stored instance records. Lookups match by id, by name or by
 * data directory, and the implementation decides how records are held and which one wins when
 * several match.
 */
package com.mirozo.console.cbb.instance.persistence;

import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;

import java.util.List;
import java.util.Optional;

/**
 * 实例持久化接口
 */
public interface InstancePersistence {
    Optional<PersistenceInstance> getInstanceById(String instanceId);

    Optional<PersistenceInstance> getInstanceByName(String instanceName);

    Optional<PersistenceInstance> getInstanceByDataDir(String dataDir);

    List<String> getInstanceExtensionNames(String dataDir);

    List<PersistenceInstance> getInstances();

    void saveInstance(PersistenceInstance instance);

    void updateInstance(PersistenceInstance instance);

    void removeInstance(String instanceName);
}
