/*
 * Runs invalidateMac in the background by passing the given params to the OnlineLicenseManager
 * bean, looked up when process runs, and returning its ManagerResult unchanged.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.OnlineLicenseManager;
import com.mirozo.console.cbb.license.model.OnlineInvalidateMacParams;
import com.mirozo.console.cs.common.worker.AbstractWorker;

public class OnlineInvalidateMacWorker extends AbstractWorker{

    private final OnlineInvalidateMacParams params;

    public OnlineInvalidateMacWorker(OnlineInvalidateMacParams params){
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        OnlineLicenseManager licenseManager = SpringUtils.getBean(OnlineLicenseManager.class);
        return licenseManager.invalidateMac(params);
    }
}
