/*
 * Starts a backup. process gives SysrmanBackupManager the stored CreateBackupParams and returns
 * whatever createBackup reports.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanBackupManager;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class CreateBackupWorker extends AbstractActionWorker {
    private final CreateBackupParams params;

    public CreateBackupWorker(CreateBackupParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SysrmanBackupManager sysrmanManager = SpringUtils.getBean(SysrmanBackupManager.class);
        // publish fills both callback parameters of createBackup, so every kind of update the
        // manager sends reaches this worker's publish.
        return sysrmanManager.createBackup(this.params, this::publish, this::publish);
    }
}
