/*
 * Adds nodes to an existing read-write cluster with HaManager.expandRwCluster, reusing the parent
 * class's failure dialogs and retries. The expand model supplies both the call parameters and the
 * existing cluster's info, from which the arping directory is read.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterExpandModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterProcessPage;

import java.util.List;
import java.util.function.Consumer;

/**
 * RWClusterExpandWorker
 *
 */
public class RWClusterExpandWorker extends AbstractRWClusterDeployWorker {

    private final RWClusterExpandModel expandModel;

    public RWClusterExpandWorker(
            AbstractClusterProcessPage page,
            RWClusterExpandModel expandModel,
            List<ClusterNode> expandNodes,
            Consumer<ActionLog> actionConsumer,
            Consumer<String> logConsumer,
            Consumer<ManagerResult> successCallback,
            Consumer<Object> errorCallback) {
        // The expand nodes become deployNodes, so password and continueAction updates apply only
        // to them.
        super(page, expandNodes, actionConsumer, logConsumer, successCallback, errorCallback);
        this.expandModel = expandModel;
    }

    @Override
    ManagerResult getResult() {
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        // Progress chunks of both kinds go through publish and reach the base class's consumers on
        // the event thread.
        return haManager.expandRwCluster(expandModel.getExpandParams(), deployNodes, chunk -> publish(chunk),
                chunk -> publish(chunk));
    }

    @Override
    String getArpingDir() {
        RWClusterInfo clusterInfo = expandModel.getClusterInfo();
        // Read from the existing cluster's info, not from the expand parameters.
        return clusterInfo.getArpingPath();
    }

    @Override
    public void continueDeploy() {
        // A new worker is required because a SwingWorker runs once. It keeps the same model and
        // the updated node list.
        new RWClusterExpandWorker(page, expandModel, deployNodes, actionConsumer, logConsumer,
                successCallback, errorCallback).execute();
    }

}
