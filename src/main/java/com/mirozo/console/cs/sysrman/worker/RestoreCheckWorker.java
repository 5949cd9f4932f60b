/*
 * Validates restore parameters without running a restore. process fetches SysrmanRestoreManager
 * and returns checkRestoreParams for the stored RestoreBackupParams. That is the same type
 * RestoreBackupWorker takes, so one params object can be checked and then restored.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanRestoreManager;
import com.mirozo.console.cbb.sysrman.model.RestoreBackupParams;
import com.mirozo.console.cs.common.worker.AbstractCheckWorker;

public class RestoreCheckWorker extends AbstractCheckWorker {
    private final RestoreBackupParams params;

    public RestoreCheckWorker(RestoreBackupParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SysrmanRestoreManager sysrmanManager = SpringUtils.getBean(SysrmanRestoreManager.class);
        return sysrmanManager.checkRestoreParams(params);
    }
}
