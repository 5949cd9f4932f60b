/*
 * Initialises the secure command daemon environment on the given nodes through HaManager and
 * passes the result to the success callback when it succeeds; RWClusterScmdDeployWorker runs it
 * before a start worker once root passwords are supplied.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddParams;

import java.util.List;
import java.util.function.Consumer;

/**
 * @className: RWClusterScmdInitEnvWorker
 * @description: 为读写分离集群初始化高可用组件环境的异步工人
 */
public class RWClusterScmdInitEnvWorker extends AbstractRWClusterScmdWorker {
    private final Consumer<ManagerResult> successCallback;

    public RWClusterScmdInitEnvWorker(SecurecmddParams deployParams, List<ScmddDeployNodeParams> deployNodes, Consumer<String> logConsumer,
                                      Consumer<ManagerResult> successCallback, Consumer<Object> errorCallback) {
        // No action consumer is given, and the log consumer goes directly to initEnvScmdd instead
        // of being relayed through publish and process.
        super(deployParams, deployNodes, null, logConsumer, errorCallback);
        this.successCallback = successCallback;
    }

    @Override
    ManagerResult getResult() {
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        return haManager.initEnvScmdd(deployParams, deployNodes, logConsumer);
    }

    @Override
    void handleResult(ManagerResult result) {
        // A failed init does not reach successCallback in this method, so a chained start never
        // runs.
        if (result.isSuccess()) {
            successCallback.accept(result);
        }
    }
}
