/*
 * Expires backups as an action worker. process resolves SysrmanBackupManager and calls
 * expireBackup with the ExpireBackupParams fixed at construction and this worker's publish as the
 * callback. It returns the manager's result as is.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanBackupManager;
import com.mirozo.console.cbb.sysrman.model.ExpireBackupParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class ExpireBackupWorker extends AbstractActionWorker {
    private final ExpireBackupParams params;

    public ExpireBackupWorker(ExpireBackupParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SysrmanBackupManager sysrmanManager = SpringUtils.getBean(SysrmanBackupManager.class);
        return sysrmanManager.expireBackup(params, this::publish);
    }
}
