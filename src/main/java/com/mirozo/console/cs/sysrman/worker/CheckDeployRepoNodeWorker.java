/*
 * Checks a repository node deployment description. When called, process looks up the
 * SysrmanRepoNodeManager bean and returns that manager's checkDeployRepoNode result for the
 * DeployRepoNode given at construction.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanRepoNodeManager;
import com.mirozo.console.cbb.sysrman.model.DeployRepoNode;
import com.mirozo.console.cs.common.worker.AbstractCheckWorker;

public class CheckDeployRepoNodeWorker extends AbstractCheckWorker {
    private final DeployRepoNode deployRepoNode;

    public CheckDeployRepoNodeWorker(DeployRepoNode deployRepoNode) {
        this.deployRepoNode = deployRepoNode;
    }

    @Override
    protected ManagerResult process() {
        // The manager bean is resolved each time process runs, not held in a field.
        SysrmanRepoNodeManager sysrmanManager = SpringUtils.getBean(SysrmanRepoNodeManager.class);
        return sysrmanManager.checkDeployRepoNode(deployRepoNode);
    }
}
