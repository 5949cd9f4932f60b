/*
 * Fetches the backup list for one backup instance. process asks SysrmanBackupManager for the
 * backups under the instance's id and returns the result. Unlike the action workers, it passes no
 * publish callback.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanBackupManager;
import com.mirozo.console.cs.common.worker.AbstractWorker;
import com.mirozo.console.cs.sysrman.backup.BackupInstance;

public class GetBackupListWorker extends AbstractWorker {
    private final BackupInstance instance;

    public GetBackupListWorker(BackupInstance instance) {
        this.instance = instance;
    }
    @Override
    protected ManagerResult process() {
        SysrmanBackupManager sysrmanManager = SpringUtils.getBean(SysrmanBackupManager.class);
        // The instance is dereferenced only here, so it must be non-null by the time process runs.
        return sysrmanManager.getBackups(instance.getId());
    }
}
