/*
 * Starts the secure command daemon on the given nodes through HaManager, streaming action logs and
 * plain logs to the UI, and passes the result to the success callback when the start succeeds.
 * RWClusterScmdDeployWorker uses it to retry a start after root passwords were supplied or root
 * commands were run by hand.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddParams;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * @className: RWClusterScmdStartWorker
 * @description: 为读写分离集群启动高可用组件的异步工人
 */
public class RWClusterScmdStartWorker extends AbstractRWClusterScmdWorker {
    private final Consumer<ManagerResult> successCallback;


    public RWClusterScmdStartWorker(SecurecmddParams deployParams, List<ScmddDeployNodeParams> deployNodes, Consumer<ActionLog> actionConsumer,
                                    Consumer<String> logConsumer, Consumer<ManagerResult> successCallback, Consumer<Object> errorCallback) {
        super(deployParams, deployNodes, actionConsumer, logConsumer, errorCallback);
        this.successCallback = successCallback;
    }

    @Override
    ManagerResult getResult() {
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        // The node list is copied before the call, and both progress kinds go through publish so
        // process can forward them.
        return haManager.startScmdd(deployParams, new ArrayList<>(deployNodes), actionLog -> this.publish(actionLog),
                log -> this.publish(log));
    }

    @Override
    protected void process(List<Object> chunks) {
        processActionLogAndLog(chunks);
    }

    @Override
    void handleResult(ManagerResult result) {
        // A failed start does not reach successCallback in this method.
        if (result.isSuccess()) {
            successCallback.accept(result);
        }
    }
}
