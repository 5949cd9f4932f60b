/*
 * Stops a LAC service in the background by passing the stored params to the LacLicenseManager bean
 * and returning its ManagerResult unchanged; @Data adds the params accessors.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.LacLicenseManager;
import com.mirozo.console.cbb.license.model.LacServiceParams;
import com.mirozo.console.cs.common.worker.AbstractWorker;

import lombok.Data;

/**
 * LAC 服务停止任务
 */
@Data
public class LacServiceStopWorker extends AbstractWorker{

    private LacServiceParams params;

    public LacServiceStopWorker(LacServiceParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        LacLicenseManager licenseManager = SpringUtils.getBean(LacLicenseManager.class);
        return licenseManager.stopLacService(params);
    }
}
