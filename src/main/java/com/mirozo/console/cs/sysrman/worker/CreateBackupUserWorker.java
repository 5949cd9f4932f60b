/*
 * Creates a backup user through SysrmanBackupManager. process passes the CreateBackupUserParams
 * given at construction, plus this worker's publish as a callback, and returns the manager's
 * ManagerResult unchanged.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanBackupManager;
import com.mirozo.console.cbb.sysrman.model.CreateBackupUserParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class CreateBackupUserWorker extends AbstractActionWorker {
    private final CreateBackupUserParams params;

    public CreateBackupUserWorker(CreateBackupUserParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        // The bean is resolved when the worker runs, not in the constructor.
        SysrmanBackupManager sysrmanManager = SpringUtils.getBean(SysrmanBackupManager.class);
        return sysrmanManager.createBackupUser(params, this::publish);
    }
}
