/*
 * Request for a backup run on demand, adding the backup type to the common backup fields.
 */
package com.mirozo.console.cbb.sysrman.model;

import com.mirozo.console.cbb.common.kes.enums.BackupTypeEnum;
import lombok.Data;

// 手动备份参数
@Data
public class ManualBackupParams extends BackupParams {
    // 备份类型 全量备份/增量备份/差异备份
    private BackupTypeEnum backupType;

    public BackupTypeEnum getBackupType() {
        return backupType;
    }

    /**
     * Null until set, as no default type is given.
     */
    public void setBackupType(BackupTypeEnum backupType) {
        this.backupType = backupType;
    }
}
