/*
 * Persists restore tasks as JSON files under sysrman/restore, using the instance id itself as the
 * record id.
 */
package com.mirozo.console.cbb.sysrman.persistence;

import com.fasterxml.jackson.core.type.TypeReference;
import com.mirozo.console.cbb.common.persistence.AbstractPersistence;
import com.mirozo.console.cbb.common.utils.JsonUtils;

import java.io.File;

import org.springframework.stereotype.Service;

/**
 * 还原持久化
 */
@Service("restorePersistence")
public class RestorePersistenceImpl extends AbstractPersistence<RestorePersistenceObject> {
    /**
     * No hash or suffix is applied, so two restore tasks for one instance always share one id,
     * which is how the one-task-per-instance rule is kept.
     */
    @Override
    public String generateId(RestorePersistenceObject persistenceObject) {
        // 每个实例最多只有一个还原任务
        return persistenceObject.getInstanceId();
    }

    @Override
    protected String getSaveDirName() {
        return "sysrman" + File.separator + "restore";
    }

    @Override
    protected RestorePersistenceObject fileToObject(File persistenceFile) {
        return JsonUtils.jsonFileToObject(persistenceFile, new TypeReference<RestorePersistenceObject>() { });
    }

}
