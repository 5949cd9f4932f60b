/*
 * Loads the stored information of one read-write cluster by id on a background thread and hands it
 * to successCallback on the event thread. A loading indicator is switched on at the start of
 * doInBackground and off as the first step of done, so it clears whatever the outcome. An
 * unsuccessful result shows its message in an error dialog. An exception shows a plain message
 * dialog, and no callback is called.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.loading.LoadingData;

import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * RWClusterGetClusterWorker
 */
public class RWClusterGetClusterWorker extends SwingWorker<ManagerDataResult<PersistenceClusterInfo>, Void> {
    private String clusterId;
    private Consumer<LoadingData> changeLoading;
    private Consumer<PersistenceClusterInfo> successCallback;

    public RWClusterGetClusterWorker(String clusterId, Consumer<LoadingData> changeLoading,
                                     Consumer<PersistenceClusterInfo> successCallback) {
        this.clusterId = clusterId;
        this.successCallback = successCallback;
        this.changeLoading = changeLoading;
    }

    @Override
    protected ManagerDataResult<PersistenceClusterInfo> doInBackground() throws Exception {
        // Runs on the background thread, so changeLoading is called off the event thread here.
        changeLoading.accept(new LoadingData(true, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.LOADING")));
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        return haManager.getRWClusterPersistenceInfoById(clusterId);
    }

    @Override
    protected void done() {
        // Runs before get so the indicator clears even when the lookup failed or threw.
        changeLoading.accept(new LoadingData(false, ""));
        try {
            ManagerDataResult<PersistenceClusterInfo> result = get();
            if (result.isSuccess()) {
                // Only the data is passed on, not the result wrapper.
                successCallback.accept(result.getData());
            } else {
                KDialog.error(KConsoleGUI.getCurrentFrame(), result.getMsg());
            }
        } catch (Exception e) {
            // Shown with JOptionPane rather than KDialog, with the system-error text followed by
            // the exception message.
            JOptionPane.showMessageDialog(KConsoleGUI.getCurrentFrame(), String.format("%s:%s",
                    KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.SYSTEM_ERROR"), e.getMessage()));
        }
    }
}
