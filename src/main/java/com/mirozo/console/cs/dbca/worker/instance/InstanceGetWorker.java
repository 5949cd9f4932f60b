/*
 * Background lookup of one database instance by name. doInBackground shows the loading indicator,
 * fetches every instance from the InstanceManager bean and keeps the first whose name equals
 * instanceName. done hides the indicator, then either hands the instance to the success callback,
 * or shows a not-found dialog naming the instance when none matched, or shows a system-error
 * dialog when the fetch or the callback failed.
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

public class InstanceGetWorker extends SwingWorker<PersistenceInstance, Void> {

    private String instanceName;

    private Consumer<LoadingData> changeLoading;

    private Consumer<PersistenceInstance> successCallback;

    public InstanceGetWorker(String instanceName,Consumer<LoadingData> changeLoading, Consumer<PersistenceInstance> successCallback) {
        this.instanceName = instanceName;
        this.changeLoading = changeLoading;
        this.successCallback = successCallback;
    }

    @Override
    protected PersistenceInstance doInBackground() throws Exception {
        changeLoading.accept(new LoadingData(true, KConsoleResourceBundleUtils.getI18nStr("message.loading")));
        InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
        List<PersistenceInstance> instances = instanceManager.getDbInstances();
        // Names are compared with equals, so the match is exact and case-sensitive. When several
        // instances share the name, only the first in list order is returned; when none match, the
        // result is null.
        return instances.stream()
                .filter(instance -> instance.getInstanceName().equals(instanceName))
                .findFirst().orElse(null);
    }

    @Override
    protected void done() {
        changeLoading.accept(new LoadingData(false,""));
        try {
            PersistenceInstance instance = this.get();
            // Null here means that no instance had the name, not that something failed; failures
            // arrive as exceptions from get.
            if (instance != null) {
                successCallback.accept(instance);
            } else {
                JOptionPane.showMessageDialog(KConsoleGUI.getCurrentFrame(),
                                String.format("%s:%s",
                                KConsoleResourceBundleUtils.getI18nStr("INSTANCE.ERROR.NOT_FOUND_INSTANCE_NAME"),
                                instanceName
                        )
                );
            }

        } catch (Exception e) {
            JOptionPane.showMessageDialog(KConsoleGUI.getCurrentFrame(),
                            String.format("%s:%s",
                                    KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.SYSTEM_ERROR"),
                                    e.getMessage()
                            )
            );
        }
    }

}
