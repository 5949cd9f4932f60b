/*
 * Queries offline license information in the background by passing the params to the
 * LocalLicenseManager bean, looked up on each run, and returning its ManagerResult; @Data adds the
 * params accessors.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.LocalLicenseManager;
import com.mirozo.console.cbb.license.model.LocalGetLicenseInfoParams;
import com.mirozo.console.cs.common.worker.AbstractWorker;

import lombok.Data;

/**
 * 离线授权信息查询任务
 */
@Data
public class LocalGetLicenseInfoWorker extends AbstractWorker{

    private LocalGetLicenseInfoParams params;

    public LocalGetLicenseInfoWorker(LocalGetLicenseInfoParams params){
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        LocalLicenseManager licenseManager = SpringUtils.getBean(LocalLicenseManager.class);
        return licenseManager.getLicenseInfo(params);
    }
}
