/*
 * Holds email login parameters given at construction and, when process runs, passes them to the
 * OnlineLicenseManager bean's email login, returning its ManagerResult as is.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.OnlineLicenseManager;
import com.mirozo.console.cbb.license.model.OnlineLoginEmailParams;
import com.mirozo.console.cs.common.worker.AbstractWorker;

public class OnlineLoginEmailWorker extends AbstractWorker {
    private final OnlineLoginEmailParams loginParams;

    public OnlineLoginEmailWorker(OnlineLoginEmailParams loginParams) {
        this.loginParams = loginParams;
    }

    @Override
    protected ManagerResult process() {
        OnlineLicenseManager licenseManager = SpringUtils.getBean(OnlineLicenseManager.class);
        // The same params object goes out on every run; it is set once in the constructor and
        // never replaced.
        return licenseManager.loginBBSByEmail(loginParams);
    }
}
