/*
 * Drives the progress page of a read/write cluster deployment by supplying the inherited process
 * page with the cluster actions, nodes and scmd parameters from a shared deployment model. It gets
 * the action list from the HaManager Spring bean. The first deploy request creates and starts a
 * background worker, and later requests resume that same worker. On success the worker's persisted
 * cluster info is saved back into the model before the caller's callback runs. On failure the page
 * buttons are switched back on.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.deploy;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterActions;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.DeployRWClusterResult;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddParams;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterDeployModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterProcessPage;
import com.mirozo.console.cs.dbca.worker.rwcluster.RWClusterDeployWorker;
import com.mirozo.swing.layout.IActionRouter;

import java.util.List;
import java.util.function.Consumer;

public class RWClusterDeployProcessPage extends AbstractClusterProcessPage {
    private final RWClusterDeployModel deployEntity;
    /**
     * Created lazily by the first deployCluster call and reused by later calls so they resume
     * instead of restarting; initData sets it back to null.
     */
    private RWClusterDeployWorker deployWorker;

    public RWClusterDeployProcessPage(final IActionRouter router, RWClusterDeployModel deployEntity) {
        super(router);
        this.deployEntity = deployEntity;
    }

    @Override
    protected List<ClusterActions> getClusterActions() {
        // The HaManager is looked up from the Spring context on each call and builds the action
        // list from the model's current parameters and nodes.
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        return haManager.getDeployRWClusterActions(deployEntity.getDeployParams(), deployEntity.getClusterNodes());
    }

    @Override
    protected void deployCluster(List<ClusterNode> nodes, Consumer<ManagerResult> successCallback) {
        // A null worker means no deployment has started since the last initData, so a new worker
        // is built and executed; otherwise the existing worker continues where it stopped.
        if (this.deployWorker == null) {
            deployWorker = new RWClusterDeployWorker(this,
                    deployEntity.getDeployParams(),
                    nodes,
                    this::changeActionStatus,
                    this::appendLog,
                    // 成功后回调
                    result -> {
                        // The cast assumes the success result is a ManagerDataResult carrying a
                        // DeployRWClusterResult; its persisted cluster info is stored on the
                        // shared model before the caller's success callback is passed the same
                        // result.
                        ManagerDataResult<DeployRWClusterResult> dataResult = (ManagerDataResult<DeployRWClusterResult>) result;
                        deployEntity.setClusterInfo(dataResult.getData().getPersistenceClusterInfo());
                        successCallback.accept(result);
                    },
                    // 失败后回调
                    errorObject -> resetPageButtons()
            );
            deployWorker.execute();
        } else {
            deployWorker.continueDeploy();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Clearing the worker after the inherited reset makes the next deployCluster call start a
        // new worker instead of resuming an old one.
        this.deployWorker = null;
    }

    @Override
    protected SecurecmddParams getScmdDeployParams() {
        // The deploy parameters are returned directly as the scmd deploy parameters, so both steps
        // read the same object.
        return deployEntity.getDeployParams();
    }

    @Override
    protected List<ClusterNode> getClusterNodes() {
        return deployEntity.getClusterNodes();
    }
}
