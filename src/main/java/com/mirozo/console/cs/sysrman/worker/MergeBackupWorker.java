/*
 * Merges backups. process resolves SysrmanBackupManager and calls mergeBackup with the
 * MergeBackupParams fixed at construction and this worker's publish as the callback. It returns
 * the manager's result as is.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanBackupManager;
import com.mirozo.console.cbb.sysrman.model.MergeBackupParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class MergeBackupWorker extends AbstractActionWorker {
    private final MergeBackupParams params;

    public MergeBackupWorker(MergeBackupParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SysrmanBackupManager sysrmanManager = SpringUtils.getBean(SysrmanBackupManager.class);
        return sysrmanManager.mergeBackup(params, this::publish);
    }
}
