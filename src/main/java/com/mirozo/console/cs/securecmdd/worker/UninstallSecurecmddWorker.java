/*
 * Uninstalls securecmdd with the given parameters through the SecurecmddManager bean, as an action
 * worker.
 */
package com.mirozo.console.cs.securecmdd.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.securecmdd.SecurecmddManager;
import com.mirozo.console.cbb.securecmdd.model.UninstallSecurecmddParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

/**
 * 卸载securecmdd
 *
 */
public class UninstallSecurecmddWorker extends AbstractActionWorker {

    private final UninstallSecurecmddParams params;

    public UninstallSecurecmddWorker(UninstallSecurecmddParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SecurecmddManager securecmddManager = SpringUtils.getBean(SecurecmddManager.class);
        // Each message the manager emits during uninstall goes to publish as it arrives;
        // UninstallSecurecmddDialog builds this worker.
        return securecmddManager.uninstall(params, data -> publish(data));
    }
}
