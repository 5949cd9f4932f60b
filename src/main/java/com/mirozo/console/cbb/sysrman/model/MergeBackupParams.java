/*
 * Request to merge backups, adding the target set and the merge action to the common backup
 * fields.
 */
package com.mirozo.console.cbb.sysrman.model;

import com.mirozo.console.cbb.common.kes.enums.BackupMergeActionEnum;
import lombok.Data;

// 合并备份参数
@Data
public class MergeBackupParams extends BackupParams {
    private String set;
    private BackupMergeActionEnum mergeAction;

    public String getSet() {
        return set;
    }

    public BackupMergeActionEnum getMergeAction() {
        return mergeAction;
    }

    /**
     * Neither field has a default, so both stay null until their setters are called.
     */
    public void setSet(String set) {
        this.set = set;
    }

    public void setMergeAction(BackupMergeActionEnum mergeAction) {
        this.mergeAction = mergeAction;
    }
}
