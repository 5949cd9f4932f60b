/*
 * Loads the authorization confirmation information in the background from the OnlineLicenseManager
 * bean and returns its ManagerResult unchanged.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.OnlineLicenseManager;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.worker.AbstractWorker;

/**
 * 获取确认信息
 */
public class OnlineGetConfirmInfoWorker extends AbstractWorker {

    @Override
    protected String getLoadingText(){
        return KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_CONFIRM_INFO_LOADING");
    }

    @Override
    protected ManagerResult process() {
        OnlineLicenseManager licenseManager = SpringUtils.getBean(OnlineLicenseManager.class);
        return licenseManager.getAuthConFirmInfo();
    }
}
