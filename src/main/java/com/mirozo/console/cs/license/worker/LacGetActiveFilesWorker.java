/*
 * Fetches LAC activation files in the background by passing the params to the LacLicenseManager
 * bean and returning its ManagerResult, with one error case kept quiet.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.LacLicenseManager;
import com.mirozo.console.cbb.license.model.LacGetActiveFilesParams;
import com.mirozo.console.cs.common.worker.AbstractWorker;

/**
 * LAC 激活文件获取任务
 */
public class LacGetActiveFilesWorker extends AbstractWorker {

    private final LacGetActiveFilesParams params;

    public LacGetActiveFilesWorker(LacGetActiveFilesParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        LacLicenseManager licenseManager = SpringUtils.getBean(LacLicenseManager.class);
        return licenseManager.getLacActiveFiles(params);
    }

    @Override
    protected void dialogErrorResult(ManagerResult result) {
        // An unreachable LAC web address produces no error dialog; every other error code goes to
        // the default handling.
        if (!"LICENSE.LAC_WEB_URL_UN_REACHABLE".equals(result.getErrorCode())) {
            super.dialogErrorResult(result);
        }
    }
}
