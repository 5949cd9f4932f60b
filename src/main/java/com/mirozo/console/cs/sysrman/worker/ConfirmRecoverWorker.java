/*
 * Passes the confirmation step of a recovery to SysrmanRestoreManager. process hands over the
 * stored ConfirmRecoverParams and this worker's publish method as a callback, so messages the
 * manager emits during confirmRecover go to publish.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanRestoreManager;
import com.mirozo.console.cbb.sysrman.model.ConfirmRecoverParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class ConfirmRecoverWorker extends AbstractActionWorker {
    private ConfirmRecoverParams params;

    public ConfirmRecoverWorker(ConfirmRecoverParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SysrmanRestoreManager sysrmanManager = SpringUtils.getBean(SysrmanRestoreManager.class);
        return sysrmanManager.confirmRecover(params, this::publish);
    }
}
