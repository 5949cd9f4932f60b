/*
 * Converts nodes into a read-write cluster through HaManager.convertRWCluster. Action logs and log
 * lines are published as the call runs, and the base class relays them on the event thread. A
 * successful result is passed to successCallback; a failure is shown and passed to errorCallback.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.swing.dialog.KDialog;

import java.util.List;
import java.util.function.Consumer;

/**
 * RWClusterConvertWorker
 *
 */
public class RWClusterConvertWorker extends AbstractRWClusterWorker {

    private RWClusterDeployParams deployParams;

    private List<ClusterNode> clusterNodes;

    private Consumer<ManagerResult> successCallback;

    public RWClusterConvertWorker(RWClusterDeployParams deployParams, List<ClusterNode> clusterNodes,
            Consumer<ActionLog> actionConsumer, Consumer<String> logConsumer,
            Consumer<ManagerResult> successCallback, Consumer<Object> errorCallback) {
        super(actionConsumer, logConsumer, errorCallback);
        this.deployParams = deployParams;
        this.clusterNodes = clusterNodes;
        this.successCallback = successCallback;
    }

    @Override
    ManagerResult getResult() {
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        // Both progress callbacks call publish, so ActionLog and String chunks share one queue in
        // order. processActionLogAndLog then routes them by type.
        return haManager.convertRWCluster(deployParams, clusterNodes, chunk -> publish(chunk), chunk -> publish(chunk));
    }

    @Override
    protected void process(List<Object> chunks) {
        processActionLogAndLog(chunks);
    }

    @Override
    void handleResult(ManagerResult result) {
        if (result.isSuccess()) {
            successCallback.accept(result);
        } else {
            KDialog.error(KConsoleGUI.getCurrentFrame(), result.getMsg());
            errorCallback.accept(result);
        }
    }

}
