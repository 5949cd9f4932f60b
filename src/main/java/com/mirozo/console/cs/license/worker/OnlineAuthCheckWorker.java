/*
 * Checks online authorization in the background through the OnlineLicenseManager bean, with no
 * parameters, and returns the manager's ManagerResult unchanged.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.OnlineLicenseManager;
import com.mirozo.console.cs.common.worker.AbstractWorker;

/**
 * <p>
 * 在线授权检测线程
 * </p>
 */
public class OnlineAuthCheckWorker extends AbstractWorker {

    @Override
    protected ManagerResult process() {
        OnlineLicenseManager licenseManager = SpringUtils.getBean(OnlineLicenseManager.class);
        return licenseManager.checkOnline();
    }

}
