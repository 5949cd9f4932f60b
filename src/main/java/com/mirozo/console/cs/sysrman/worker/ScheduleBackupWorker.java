/*
 * Sets up scheduled backups. process resolves SysrmanBackupManager and calls scheduleBackup with
 * the ScheduleBackupParams given at construction and this worker's publish as the callback. It
 * returns the manager's result unchanged.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanBackupManager;
import com.mirozo.console.cbb.sysrman.model.ScheduleBackupParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class ScheduleBackupWorker extends AbstractActionWorker {
    private final ScheduleBackupParams params;

    public ScheduleBackupWorker(ScheduleBackupParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SysrmanBackupManager sysrmanManager = SpringUtils.getBean(SysrmanBackupManager.class);
        return sysrmanManager.scheduleBackup(params, this::publish);
    }
}
