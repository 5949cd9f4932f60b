/*
 * Performs the actual registration of a read-write splitting cluster through HaManager, without
 * relaying any progress, and passes the raw ManagerResult to the success callback when
 * registration succeeds.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterRegisterParams;

import java.util.function.Consumer;

/**
 * @className: RWClusterRegisterWorker
 * @description: 注册读写分离集群信息的异步工人
 */
public class RWClusterRegisterWorker extends AbstractRWClusterWorker {

    private RWClusterRegisterParams registerParams;
    private Consumer<ManagerResult> successCallback;

    public RWClusterRegisterWorker(RWClusterRegisterParams registerParams, Consumer<ManagerResult> successCallback, Consumer<Object> errorCallback) {
        super(action -> {
        }, log -> {
        }, errorCallback);
        this.registerParams = registerParams;
        this.successCallback = successCallback;
    }

    @Override
    ManagerResult getResult() {
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        // Empty action and log consumers are passed, so registration steps are not shown in the
        // UI.
        return haManager.registerRWCluster(registerParams, action -> {
        }, log -> {
        });
    }

    @Override
    void handleResult(ManagerResult result) {
        // A failed result reaches neither successCallback nor errorCallback in this method.
        if (result.isSuccess()) {
            successCallback.accept(result);
        }
    }
}
