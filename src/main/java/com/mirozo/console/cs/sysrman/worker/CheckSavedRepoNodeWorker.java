/*
 * Checks a repository node that was already saved. process fetches the SysrmanRepoNodeManager bean
 * and returns the result of checkSavedRepoNode for the stored RepoNode, unchanged.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanRepoNodeManager;
import com.mirozo.console.cbb.sysrman.model.RepoNode;
import com.mirozo.console.cs.common.worker.AbstractCheckWorker;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class CheckSavedRepoNodeWorker extends AbstractCheckWorker {
    private RepoNode repoNode;

    public CheckSavedRepoNodeWorker(RepoNode repoNode) {
        this.repoNode = repoNode;
    }

    @Override
    protected ManagerResult process() {
        SysrmanRepoNodeManager sysrmanManager = SpringUtils.getBean(SysrmanRepoNodeManager.class);
        return sysrmanManager.checkSavedRepoNode(repoNode);
    }
}
