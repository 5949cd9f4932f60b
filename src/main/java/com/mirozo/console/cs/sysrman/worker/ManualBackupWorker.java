/*
 * Triggers a manual backup. process fetches SysrmanBackupManager and passes the stored
 * ManualBackupParams, with this worker's publish as the callback, to manualBackup. It returns the
 * ManagerResult that comes back, unchanged.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanBackupManager;
import com.mirozo.console.cbb.sysrman.model.ManualBackupParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class ManualBackupWorker extends AbstractActionWorker {
    private final ManualBackupParams params;

    public ManualBackupWorker(ManualBackupParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SysrmanBackupManager sysrmanManager = SpringUtils.getBean(SysrmanBackupManager.class);
        return sysrmanManager.manualBackup(params, this::publish);
    }
}
