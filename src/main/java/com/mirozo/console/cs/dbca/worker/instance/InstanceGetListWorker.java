/*
 * Background loader for the list of database instances. doInBackground turns the loading indicator
 * on and asks the InstanceManager bean for all instances. done then hides the indicator and passes
 * the list to the success callback, or shows a system-error dialog with the failure message.
 */
package com.mirozo.console.cs.dbca.worker.instance;

import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.loading.LoadingData;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class InstanceGetListWorker extends SwingWorker<List<PersistenceInstance>, Void> {

    private Consumer<LoadingData> changeLoading;

    private Consumer<List<PersistenceInstance>> successCallback;

    public InstanceGetListWorker(Consumer<LoadingData> changeLoading, Consumer<List<PersistenceInstance>> successCallback) {
        this.changeLoading = changeLoading;
        this.successCallback = successCallback;
    }

    @Override
    protected List<PersistenceInstance> doInBackground() throws Exception {
        // This runs on the worker thread, not the event dispatch thread, so changeLoading has to
        // cope with being called from there.
        changeLoading.accept(new LoadingData(true, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.LOADING")));
        InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
        return instanceManager.getDbInstances();
    }

    @Override
    protected void done() {
        // The indicator is hidden first, so it goes away on success and on failure alike.
        changeLoading.accept(new LoadingData(false, ""));
        try {
            List<PersistenceInstance> instances = this.get();
            // An exception thrown by the callback falls into the same catch and is also shown as a
            // system error.
            successCallback.accept(instances);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(KConsoleGUI.getCurrentFrame(),
                    String.format("%s:%s",
                            KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.SYSTEM_ERROR"),
                            e.getMessage()
            ));
        }
    }
}
