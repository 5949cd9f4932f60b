/*
 * Fetches the OnlineLicenseManager bean and runs its cached login, returning that call's
 * ManagerResult unchanged; the error-dialog hook has an empty body.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.OnlineLicenseManager;
import com.mirozo.console.cs.common.worker.AbstractWorker;

public class OnlineLoginCacheWorker extends AbstractWorker {
    @Override
    protected ManagerResult process() {
        // The bean is looked up on each run rather than kept in a field.
        OnlineLicenseManager licenseManager = SpringUtils.getBean(OnlineLicenseManager.class);
        return licenseManager.loginBBSByCache();
    }

    @Override
    protected void dialogErrorResult(ManagerResult result) {

    }
}
