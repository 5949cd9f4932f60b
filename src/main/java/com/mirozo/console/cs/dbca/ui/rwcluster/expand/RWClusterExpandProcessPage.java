/*
 * Runs the expansion of an existing primary/standby cluster as the execution step of a wizard,
 * giving the base process page the action list, node list and remote-command parameters from the
 * shared expand model. The first deploy request creates and executes a RWClusterExpandWorker. That
 * worker is wired to this page's action-status, log and footer-button callbacks. Later requests
 * ask the same worker to continue, and initData drops the worker so that the next run starts
 * fresh.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.expand;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterActions;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddParams;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterExpandModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterProcessPage;
import com.mirozo.console.cs.dbca.worker.rwcluster.RWClusterExpandWorker;
import com.mirozo.swing.layout.IActionRouter;

import java.util.List;
import java.util.function.Consumer;

/**
 * @description 扩容主备集群执行页
 **/
public class RWClusterExpandProcessPage extends AbstractClusterProcessPage {

    private final RWClusterExpandModel expandModel;

    private RWClusterExpandWorker expandWorker;

    public RWClusterExpandProcessPage(IActionRouter router, RWClusterExpandModel expandModel) {
        super(router);
        this.expandModel = expandModel;
    }

    @Override
    protected List<ClusterActions> getClusterActions() {
        // The HaManager bean builds the action list from the expand parameters and the nodes held
        // in the model, so the list reflects whatever earlier pages saved there.
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        return haManager.getExpandRwClusterActions(expandModel.getExpandParams(), expandModel.getClusterNodes());
    }

    @Override
    protected void deployCluster(List<ClusterNode> nodes, Consumer<ManagerResult> successCallback) {
        // A null worker means no run has started since initData, so one is created and executed.
        // Otherwise the existing worker resumes and no second worker is started.
        if (expandWorker == null) {
            // The last callback re-enables the footer buttons, all but Next, when the worker
            // reports a failure.
            expandWorker = new RWClusterExpandWorker(this, expandModel,
                    nodes,
                    this::changeActionStatus,
                    this::appendLog,
                    successCallback,
                    result -> resetPageButtons());

            expandWorker.execute();
        } else {
            expandWorker.continueDeploy();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Clearing the worker after the base reset makes the next deployCluster call create a new
        // worker instead of continuing the old one.
        this.expandWorker = null;
    }

    @Override
    protected SecurecmddParams getScmdDeployParams() {
        return getExpandModel().getExpandParams();
    }

    @Override
    protected List<ClusterNode> getClusterNodes() {
        return this.expandModel.getClusterNodes();
    }

    public RWClusterExpandModel getExpandModel() {
        return this.expandModel;
    }
}
