/*
 * Request to clear old backups, holding a count of full backups to keep and a backup set to clear.
 */
package com.mirozo.console.cbb.sysrman.model;

import lombok.Data;

// 删除备份参数
@Data
public class ExpireBackupParams extends BackupParams {
    // 保留全备
    private Integer retentionFull;
    // 清理备份集
    private String backupSetId;

    public Integer getRetentionFull() {
        return retentionFull;
    }

    public String getBackupSetId() {
        return backupSetId;
    }

    /**
     * Integer rather than int, so null means the count was not given.
     */
    public void setRetentionFull(Integer retentionFull) {
        this.retentionFull = retentionFull;
    }

    public void setBackupSetId(String backupSetId) {
        this.backupSetId = backupSetId;
    }
}
