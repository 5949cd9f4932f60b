/*
 * Holds one restore task's saved state: the backup source, target instance and data directory,
 * chosen restore mode and target, and database login user and port, all as strings.
 */
package com.mirozo.console.cbb.sysrman.persistence;

import com.mirozo.console.cbb.common.persistence.PersistenceObject;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 还原持久化对象
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class RestorePersistenceObject extends PersistenceObject {
    private String backupId;
    private String backupDir;
    private String instanceId;
    private String dataDir;
    private String restoreType;
    private String restoreSet;
    private String restoreTarget;
    private String dbUser;
    private String dbPort;
}
