/*
 * Carries password login parameters from the constructor to the OnlineLicenseManager bean's
 * password login and returns the ManagerResult it gives, without checking or changing it.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.OnlineLicenseManager;
import com.mirozo.console.cbb.license.model.OnlineLoginPasswordParams;
import com.mirozo.console.cs.common.worker.AbstractWorker;

public class OnlineLoginPasswordWorker extends AbstractWorker {
    private OnlineLoginPasswordParams loginParams;

    public OnlineLoginPasswordWorker(OnlineLoginPasswordParams loginParams) {
        this.loginParams = loginParams;
    }

    @Override
    protected ManagerResult process() {
        // The manager is looked up from the Spring context each time process runs, not at
        // construction.
        OnlineLicenseManager licenseManager = SpringUtils.getBean(OnlineLicenseManager.class);
        return licenseManager.loginBBSByPassword(loginParams);
    }
}
