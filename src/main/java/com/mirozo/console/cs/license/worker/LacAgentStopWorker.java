/*
 * Stops the LAC agent in the background by passing the params to the LacLicenseManager bean and
 * returning its ManagerResult; @Data adds the params accessors.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.LacLicenseManager;
import com.mirozo.console.cbb.license.model.LacStopAgentParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

import lombok.Data;

/**
 * LAC 停止代理任务
 */
@Data
public class LacAgentStopWorker extends AbstractActionWorker{

    private LacStopAgentParams params;

    public LacAgentStopWorker(LacStopAgentParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        LacLicenseManager licenseManager = SpringUtils.getBean(LacLicenseManager.class);
        // Each chunk the manager reports is handed to publish as the stop proceeds, before the
        // final result.
        return licenseManager.stopLacAgent(params, (chunk) -> {
            publish(chunk);
        });
    }

}
