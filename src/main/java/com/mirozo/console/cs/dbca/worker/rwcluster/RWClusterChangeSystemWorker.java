/*
 * Asks HaManager, fetched as a Spring bean, to run changeSystem for one node on a background
 * thread, passing logConsumer for log lines as the call runs. On the event thread, done passes any
 * non-null result, successful or not, to returnCallback. A null result or an exception only shows
 * an error dialog, and returnCallback is not called.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialog;

import java.util.function.Consumer;

import javax.swing.SwingWorker;

/**
 * RWClusterChangeSystemWorker
 */
public class RWClusterChangeSystemWorker extends SwingWorker<ManagerResult, Void>  {
    private final RWClusterDeployParams deployParams;
    private final ClusterNode clusterNode;
    private final Consumer<String> logConsumer;
    private final Consumer<ManagerResult> returnCallback;

    public RWClusterChangeSystemWorker(RWClusterDeployParams deployParams, ClusterNode clusterNode,
                                       Consumer<String> logConsumer,
                                       Consumer<ManagerResult> returnCallback) {
        this.deployParams = deployParams;
        this.clusterNode = clusterNode;
        this.logConsumer = logConsumer;
        this.returnCallback = returnCallback;
    }

    @Override
    protected ManagerResult doInBackground() throws Exception {
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        // logConsumer goes straight to the manager, not through publish, so it is invoked on the
        // background thread.
        return haManager.changeSystem(deployParams, clusterNode, logConsumer);
    }

    @Override
    protected void done() {
        try {
            // An exception thrown by changeSystem reaches here wrapped by get and is shown with
            // its message.
            ManagerResult result = get();
            if (result == null) {
                KDialog.error(KConsoleGUI.getCurrentFrame(),
                        KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.SYSTEM_ERROR_NO_RESULT"));
                return;
            }
            // The caller must check isSuccess itself; failures are passed on too.
            returnCallback.accept(result);
        } catch (Exception e) {
            KDialog.error(KConsoleGUI.getCurrentFrame(), String.format("%s:%s",
                    KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.SYSTEM_ERROR"), e.getMessage()));
        }
    }
}
