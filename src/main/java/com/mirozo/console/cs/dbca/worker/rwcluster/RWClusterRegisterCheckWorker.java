/*
 * Asks HaManager to validate cluster registration parameters before anything is registered, then
 * routes the outcome: a passing check hands the cluster's persistence record to the success
 * callback, and a failing one shows an error dialog and forwards the message to the error
 * callback.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterRegisterParams;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialog;

import java.util.function.Consumer;

/**
 * @className: RWClusterRegisterCheckWorker
 * @description: 校验注册读写分离集群信息的异步工人
 */
public class RWClusterRegisterCheckWorker extends AbstractRWClusterWorker {

    private final RWClusterRegisterParams registerParams;
    private final Consumer<PersistenceClusterInfo> successCallback;

    public RWClusterRegisterCheckWorker(RWClusterRegisterParams registerParams, Consumer<PersistenceClusterInfo> successCallback, Consumer<Object> errorCallback) {
        // Both progress consumers given to the base are empty lambdas, since a check reports no
        // steps; only errorCallback is used, in handleResult.
        super(action -> {
        }, log -> {
        }, errorCallback);
        this.registerParams = registerParams;
        this.successCallback = successCallback;
    }

    @Override
    ManagerResult getResult() {
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        return haManager.checkRegisterRWCluster(registerParams);
    }

    @Override
    void handleResult(ManagerResult result) {
        // The cast assumes checkRegisterRWCluster returns a ManagerDataResult carrying a
        // PersistenceClusterInfo; its data is passed on only when the check succeeded.
        ManagerDataResult<PersistenceClusterInfo> dataResult = (ManagerDataResult<PersistenceClusterInfo>) result;
        if (result.isSuccess()) {
            successCallback.accept(dataResult.getData());
        } else {
            KDialog.error(KConsoleGUI.getCurrentFrame(), String.format("%s:%s",
                    KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.SYSTEM_ERROR"), dataResult.getMsg()));
            // The caller receives the same message text that the dialog showed, as a String
            // through its Consumer<Object>.
            errorCallback.accept(dataResult.getMsg());
        }
    }
}
