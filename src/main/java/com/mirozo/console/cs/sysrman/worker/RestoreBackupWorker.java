/*
 * Restores a backup through SysrmanRestoreManager. process passes the stored RestoreBackupParams
 * to restoreBackup and returns its result. This worker's publish fills both callback parameters,
 * so each kind of update the manager emits reaches publish.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanRestoreManager;
import com.mirozo.console.cbb.sysrman.model.RestoreBackupParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class RestoreBackupWorker extends AbstractActionWorker {
    private final RestoreBackupParams params;

    public RestoreBackupWorker(RestoreBackupParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SysrmanRestoreManager sysrmanManager = SpringUtils.getBean(SysrmanRestoreManager.class);
        return sysrmanManager.restoreBackup(params, this::publish, this::publish);
    }
}
