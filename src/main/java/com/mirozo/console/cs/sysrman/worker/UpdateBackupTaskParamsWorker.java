/*
 * Changes the parameters of an existing backup task. process resolves SysrmanBackupManager and
 * passes the stored ChangeBackupTaskParams to updateBackupTaskParams, with this worker's publish
 * as the callback. It returns the resulting ManagerResult as is.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanBackupManager;
import com.mirozo.console.cbb.sysrman.model.ChangeBackupTaskParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class UpdateBackupTaskParamsWorker extends AbstractActionWorker {
    private final ChangeBackupTaskParams params;

    public UpdateBackupTaskParamsWorker(ChangeBackupTaskParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SysrmanBackupManager sysrmanManager = SpringUtils.getBean(SysrmanBackupManager.class);
        return sysrmanManager.updateBackupTaskParams(params, this::publish);
    }
}
