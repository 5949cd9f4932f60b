/*
 * Fetches LAC information in the background from the LacLicenseManager bean, with no parameters,
 * and returns the manager's ManagerResult unchanged; the bean is looked up on each run.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.LacLicenseManager;
import com.mirozo.console.cs.common.worker.AbstractWorker;

import lombok.Data;

/**
 * LAC 信息获取任务
 */
@Data
public class LacGetInfoWorker extends AbstractWorker {

    @Override
    protected ManagerResult process() {
        LacLicenseManager licenseManager = SpringUtils.getBean(LacLicenseManager.class);
        return licenseManager.getLacInfo();
    }
}
