/*
 * Starts securecmdd with the given parameters through the SecurecmddManager bean, as an action
 * worker.
 */
package com.mirozo.console.cs.securecmdd.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.securecmdd.SecurecmddManager;
import com.mirozo.console.cbb.securecmdd.model.StartSecurecmddParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

/**
 * 启动securecmdd
 *
 */
public class StartSecurecmddWorker extends AbstractActionWorker {

    private final StartSecurecmddParams params;

    public StartSecurecmddWorker(StartSecurecmddParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SecurecmddManager securecmddManager = SpringUtils.getBean(SecurecmddManager.class);
        // Each message the manager emits during start is handed to publish as it arrives, instead
        // of only surfacing in the final result.
        return securecmddManager.start(params, data -> publish(data));
    }
}
