/*
 * Loads every read-write splitting cluster off the Swing event thread: doInBackground switches the
 * loading indicator on and asks the HaManager bean for the clusters, and done, which SwingWorker
 * runs on the event dispatch thread, switches the indicator off and then either hands the list to
 * the success callback or shows an error dialog.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.loading.LoadingData;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * @className: RWClusterGetClustersWorker
 * @description: 获取所有读写分离集群的异步工人
 */
public class RWClusterGetClustersWorker extends SwingWorker<List<RWClusterInfo>, Void> {

    private Consumer<LoadingData> changeLoading;
    private Consumer<List<RWClusterInfo>> successCallback;

    public RWClusterGetClustersWorker(Consumer<LoadingData> changeLoading, Consumer<List<RWClusterInfo>> clustersConsumer) {
        this.successCallback = clustersConsumer;
        this.changeLoading = changeLoading;
    }

    @Override
    protected List<RWClusterInfo> doInBackground() throws Exception {
        changeLoading.accept(new LoadingData(true, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.LOADING")));
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        return haManager.getRWClusters();
    }

    @Override
    protected void done() {
        // The indicator is cleared before the outcome is checked, so it goes off on both success
        // and failure.
        changeLoading.accept(new LoadingData(false, ""));
        try {
            // get rethrows any exception from doInBackground wrapped in an ExecutionException, so
            // a failure in getRWClusters ends in the dialog instead of the callback.
            List<RWClusterInfo> clusters = get();
            successCallback.accept(clusters);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(KConsoleGUI.getCurrentFrame(), String.format("%s:%s",
                    KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.SYSTEM_ERROR"), e.getMessage()));
        }
    }
}
