/*
 * Uninstalls a repository node. process fetches SysrmanRepoNodeManager and returns the result of
 * uninstallRepoNode for the stored UninstallRepoNode. This worker's publish is supplied for both
 * callback parameters.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanRepoNodeManager;
import com.mirozo.console.cbb.sysrman.model.UninstallRepoNode;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class UninstallRepoNodeWorker extends AbstractActionWorker {
    private UninstallRepoNode uninstallRepoNode;

    public UninstallRepoNodeWorker(UninstallRepoNode uninstallRepoNode) {
        this.uninstallRepoNode = uninstallRepoNode;
    }

    @Override
    protected ManagerResult process() {
        SysrmanRepoNodeManager sysrmanManager = SpringUtils.getBean(SysrmanRepoNodeManager.class);
        return sysrmanManager.uninstallRepoNode(uninstallRepoNode, this::publish, this::publish);
    }
}
