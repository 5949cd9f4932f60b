/*
 * Loads every stored instance record on its own Thread, rather than through the AbstractWorker
 * base, and passes the list to a success callback. A loading indicator is switched on before the
 * query and off afterwards, and both callbacks run on this thread.
 */
package com.mirozo.console.cs.instance.worker;

import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.loading.LoadingData;

import java.util.List;
import java.util.function.Consumer;

public class InstanceRecordsWorker extends Thread {
    private final Consumer<LoadingData> changeLoading;
    private final Consumer<List<PersistenceInstance>> successCallback;

    public InstanceRecordsWorker(Consumer<LoadingData> changeLoading, Consumer<List<PersistenceInstance>> successCallback) {
        this.changeLoading = changeLoading;
        this.successCallback = successCallback;
    }

    @Override
    public void run() {
        // Loading is turned on before the manager is looked up, so any delay in lookup or query is
        // covered by the indicator.
        changeLoading.accept(new LoadingData(true, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.LOADING")));
        List<PersistenceInstance> instances;
        try {
            InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
            instances = instanceManager.getDbInstances();
        } finally {
            // Loading is cleared before the list is delivered. If getDbInstances throws, loading is
            // still cleared and the callback does not run.
            changeLoading.accept(new LoadingData(false, ""));
        }
        successCallback.accept(instances);
    }
}
