/*
 * Removes backups. process looks up SysrmanBackupManager and calls removeBackup with the stored
 * RemoveBackupParams and this worker's publish as the callback. It returns the ManagerResult
 * unchanged.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanBackupManager;
import com.mirozo.console.cbb.sysrman.model.RemoveBackupParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class RemoveBackupWorker extends AbstractActionWorker {
    private final RemoveBackupParams params;

    public RemoveBackupWorker(RemoveBackupParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SysrmanBackupManager sysrmanManager = SpringUtils.getBean(SysrmanBackupManager.class);
        return sysrmanManager.removeBackup(params, this::publish);
    }
}
