/*
 * Deploys a new read-write cluster with HaManager.deployRWCluster, using RWClusterDeployParams
 * both for the call and for the arping directory. Failure dialogs and retries come from the parent
 * class.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterProcessPage;

import java.util.List;
import java.util.function.Consumer;

/**
 * RWClusterDeployWorker
 *
 */
public class RWClusterDeployWorker extends AbstractRWClusterDeployWorker {

    private final RWClusterDeployParams deployParams;

    public RWClusterDeployWorker(
            AbstractClusterProcessPage page,
            RWClusterDeployParams deployParams,
            List<ClusterNode> deployNodes,
            Consumer<ActionLog> actionConsumer,
            Consumer<String> logConsumer,
            Consumer<ManagerResult> successCallback,
            Consumer<Object> errorCallback) {
        super(page, deployNodes, actionConsumer, logConsumer, successCallback, errorCallback);
        this.deployParams = deployParams;
    }

    @Override
    ManagerResult getResult() {
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        // deployNodes carries the root passwords and continueAction values the parent set after a
        // failed run.
        return haManager.deployRWCluster(deployParams, deployNodes, chunk -> publish(chunk), chunk -> publish(chunk));
    }

    @Override
    String getArpingDir() {
        // Taken from the deploy parameters; the parent appends "/arping" to it.
        return deployParams.getArPingPath();
    }

    @Override
    public void continueDeploy() {
        // A SwingWorker can execute only once, so the retry is a new instance. It shares this
        // instance's page, params, node list and callbacks.
        new RWClusterDeployWorker(page, deployParams, deployNodes, actionConsumer, logConsumer,
                successCallback, errorCallback).execute();
    }

}
