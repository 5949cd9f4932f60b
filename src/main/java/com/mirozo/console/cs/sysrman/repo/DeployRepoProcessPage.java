/*
 * Second wizard page, which runs the repository deployment and reports its progress.
 * getProcessActions asks the SysrmanRepoNodeManager bean for the list of deploy actions for the
 * shared node. onExec then starts a DeployRepoNodeWorker and forwards its action and log events to
 * the handlers inherited from AbstractProcessPage. The done button is disabled while the worker
 * runs and comes back on either outcome; only success moves the router on.
 */
package com.mirozo.console.cs.sysrman.repo;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanRepoNodeManager;
import com.mirozo.console.cbb.sysrman.model.DeployRepoNode;
import com.mirozo.console.cs.common.page.AbstractProcessPage;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.sysrman.worker.DeployRepoNodeWorker;
import com.mirozo.swing.layout.IRouter;

import java.util.List;

public class DeployRepoProcessPage extends AbstractProcessPage {
    private final DeployRepoNode repoNode;

    public DeployRepoProcessPage(DeployRepoNode repoNode) {
        this.repoNode = repoNode;
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.TITLE.PROCESS");
    }

    @Override
    protected List<ActionLog> getProcessActions() {
        SysrmanRepoNodeManager sysrmanManager = SpringUtils.getBean(SysrmanRepoNodeManager.class);
        return sysrmanManager.getDeployRepoActions(repoNode);
    }

    @Override
    protected void onExec(IRouter router) {
        // Disabled first so the page cannot be finished while the worker is still running.
        this.doneBtn.setEnabled(false);
        DeployRepoNodeWorker worker = new DeployRepoNodeWorker(repoNode);
        worker.setActionConsumer(this::handleAction);
        worker.setLogConsumer(this::handleLog);
        // On failure the page stays where it is; re-enabling the button is the only effect.
        worker.setErrorCallback(result -> {
            this.doneBtn.setEnabled(true);
        });
        worker.setSuccessCallback(result -> {
            this.doneBtn.setEnabled(true);
            // Advances to the next page in the frame's array, which is the finish page.
            router.next();
        });
        worker.execute();
    }
}
