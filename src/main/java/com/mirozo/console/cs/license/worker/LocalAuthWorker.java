/*
 * Runs offline authorization in the background: the given LocalAuthParams go to the
 * LocalLicenseManager bean, which is looked up when process runs, and its ManagerResult is
 * returned unchanged to the worker's default result handling.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.LocalLicenseManager;
import com.mirozo.console.cbb.license.model.LocalAuthParams;
import com.mirozo.console.cs.common.worker.AbstractWorker;

/**
 * 离线授权任务
 */
public class LocalAuthWorker extends AbstractWorker{

    private LocalAuthParams authLocalParams;

    public LocalAuthWorker(LocalAuthParams authLocalParams){
        this.authLocalParams = authLocalParams;
    }

    @Override
    protected ManagerResult process() {
        LocalLicenseManager licenseManager = SpringUtils.getBean(LocalLicenseManager.class);
        return licenseManager.authLocal(authLocalParams);
    }
}
