/*
 * Runs the manual LAC agent job in the background, passing the stored params to the
 * LacLicenseManager bean and returning its ManagerResult; @Data adds the params accessors.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.LacLicenseManager;
import com.mirozo.console.cbb.license.model.LacManualAgentParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

import lombok.Data;

/**
 * LAC 代理安装任务
 */
@Data
public class LacAgentManualWorker extends AbstractActionWorker {

    private LacManualAgentParams params;

    public LacAgentManualWorker(LacManualAgentParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        LacLicenseManager licenseManager = SpringUtils.getBean(LacLicenseManager.class);
        // Each output chunk from the manager goes to publish as it arrives, so output is forwarded
        // before process returns.
        return licenseManager.manualLacAgent(params, chunk -> {
            publish(chunk);
        });
    }
}
