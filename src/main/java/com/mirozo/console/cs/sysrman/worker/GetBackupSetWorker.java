/*
 * Reads a single backup set. process resolves SysrmanBackupManager and returns getBackupSet for
 * the backupId given at construction, without any progress callback.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanBackupManager;
import com.mirozo.console.cs.common.worker.AbstractWorker;

public class GetBackupSetWorker extends AbstractWorker {
    private final String backupId;

    public GetBackupSetWorker(String backupId) {
        this.backupId = backupId;
    }
    @Override
    protected ManagerResult process() {
        SysrmanBackupManager sysrmanManager = SpringUtils.getBean(SysrmanBackupManager.class);
        return sysrmanManager.getBackupSet(backupId);
    }
}
