/*
 * Updates the LAC agent configuration in the background through the LacLicenseManager bean and
 * returns its ManagerResult. Unlike the agent start and stop tasks, it extends AbstractWorker and
 * passes no chunk callback, so nothing is published while it runs.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.LacLicenseManager;
import com.mirozo.console.cbb.license.model.LacUpdateAgentConfParams;
import com.mirozo.console.cs.common.worker.AbstractWorker;

/**
 * LAC 更新配置任务
 */
public class LacAgentUpdateConfWorker extends AbstractWorker{

    private final LacUpdateAgentConfParams params;

    public LacAgentUpdateConfWorker(LacUpdateAgentConfParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        LacLicenseManager licenseManager = SpringUtils.getBean(LacLicenseManager.class);
        return licenseManager.updateLacAgentConf(params);
    }
}
