/*
 * Deploys a repository node. process fetches SysrmanRepoNodeManager and returns the result of
 * deployRepoNode for the stored DeployRepoNode, with this worker's publish in both callback slots.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanRepoNodeManager;
import com.mirozo.console.cbb.sysrman.model.DeployRepoNode;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class DeployRepoNodeWorker extends AbstractActionWorker {
    private DeployRepoNode deployRepoNode;

    public DeployRepoNodeWorker(DeployRepoNode deployRepoNode) {
        this.deployRepoNode = deployRepoNode;
    }

    @Override
    protected ManagerResult process() {
        SysrmanRepoNodeManager sysrmanManager = SpringUtils.getBean(SysrmanRepoNodeManager.class);
        return sysrmanManager.deployRepoNode(deployRepoNode, this::publish, this::publish);
    }
}
