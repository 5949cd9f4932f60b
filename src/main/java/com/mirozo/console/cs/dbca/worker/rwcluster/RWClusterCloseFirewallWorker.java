/*
 * Asks HaManager, fetched as a Spring bean, to close the firewall on one node in the background,
 * with log lines going to logConsumer during the call. done passes any non-null result to
 * returnCallback on the event thread. A null result or an exception shows an error dialog instead,
 * and returnCallback is not called.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialog;

import java.util.function.Consumer;

import javax.swing.SwingWorker;

/**
 * RWClusterCloseFirewallWorker
 */
public class RWClusterCloseFirewallWorker extends SwingWorker<ManagerResult, Void> {
    private final ClusterNode clusterNode;
    private final Consumer<String> logConsumer;
    private final Consumer<ManagerResult> returnCallback;

    public RWClusterCloseFirewallWorker(ClusterNode clusterNode, Consumer<String> logConsumer, Consumer<ManagerResult> returnCallback) {
        this.clusterNode = clusterNode;
        this.logConsumer = logConsumer;
        this.returnCallback = returnCallback;
    }

    @Override
    protected ManagerResult doInBackground() throws Exception {
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        // logConsumer is handed directly to the manager, so it runs on the background thread, not
        // through publish.
        return haManager.closeFirewall(clusterNode, logConsumer);
    }

    @Override
    protected void done() {
        try {
            ManagerResult result = get();
            if (result == null) {
                KDialog.error(KConsoleGUI.getCurrentFrame(),
                        KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.SYSTEM_ERROR_NO_RESULT"));
                return;
            }
            // Both successful and failed results arrive here, so the callback decides what
            // isSuccess means for the page.
            returnCallback.accept(result);
        } catch (Exception e) {
            KDialog.error(KConsoleGUI.getCurrentFrame(), String.format("%s:%s",
                    KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.SYSTEM_ERROR"), e.getMessage()));
        }
    }
}
