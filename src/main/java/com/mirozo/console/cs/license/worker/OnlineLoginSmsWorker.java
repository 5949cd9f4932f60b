/*
 * Passes the SMS login parameters supplied at construction to the OnlineLicenseManager bean's SMS
 * login when process runs, and hands back that call's ManagerResult.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.OnlineLicenseManager;
import com.mirozo.console.cbb.license.model.OnlineLoginSmsParams;
import com.mirozo.console.cs.common.worker.AbstractWorker;

public class OnlineLoginSmsWorker extends AbstractWorker {
    private OnlineLoginSmsParams loginParams;

    public OnlineLoginSmsWorker(OnlineLoginSmsParams loginParams) {
        this.loginParams = loginParams;
    }

    @Override
    protected ManagerResult process() {
        OnlineLicenseManager licenseManager = SpringUtils.getBean(OnlineLicenseManager.class);
        // loginParams is forwarded exactly as the constructor received it, null included.
        return licenseManager.loginBBSBySms(loginParams);
    }
}
