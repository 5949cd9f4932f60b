package com.mirozo.console.cbb.sysrman.persistence;

import com.mirozo.console.cbb.common.persistence.Persistence;

import java.util.List;

/**
 * 备份持久化接口
 */
public interface BackupPersistence extends Persistence<BackupPersistenceObject> {
    /**
     * 根据主机id或实例id获取所有备份
     *
     * @param ownerId 主机id或实例id
     * @return 备份列表
     */
    List<BackupPersistenceObject> getBackupsByOwnerId(String ownerId);
}
