/*
 * Starts the LAC agent in the background by passing the stored params to the LacLicenseManager
 * bean, which is looked up each time process runs, and returns its ManagerResult.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.LacLicenseManager;
import com.mirozo.console.cbb.license.model.LacStartAgentParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

/**
 * LAC 代理启动任务
 */
public class LacAgentStartWorker extends AbstractActionWorker{

    private final LacStartAgentParams params;

    public LacAgentStartWorker(LacStartAgentParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        LacLicenseManager licenseManager = SpringUtils.getBean(LacLicenseManager.class);
        // Each chunk the manager reports is handed to publish while the start is still running.
        return licenseManager.startLacAgent(params, (chunk) -> {
            publish(chunk);
        });
    }
}
