/*
 * Performs online authorization in the background by passing the params to the
 * OnlineLicenseManager bean and returning its ManagerResult; errors are reported in one of two
 * ways.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.OnlineLicenseManager;
import com.mirozo.console.cbb.license.model.OnlineAuthParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.worker.AbstractWorker;
import com.mirozo.swing.dialog.KDialog;

/**
 * <p>
 * 在线授权线程
 * </p>
 */
public class OnlineAuthWorker extends AbstractWorker {

    private final OnlineAuthParams params;

    public OnlineAuthWorker(OnlineAuthParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        OnlineLicenseManager licenseManager = SpringUtils.getBean(OnlineLicenseManager.class);
        return licenseManager.authOnline(params);
    }

    @Override
    protected void dialogErrorResult(ManagerResult result) {
        // Only SYSTEM_ERROR keeps the default error handling; any other error code shows just the
        // result's detail text in an error dialog on the current frame.
        if ("SYSTEM_ERROR".equals(result.getErrorCode())) {
            super.dialogErrorResult(result);
        } else {
            KDialog.error(KConsoleGUI.getCurrentFrame(), result.getDetail());
        }
    }
}
