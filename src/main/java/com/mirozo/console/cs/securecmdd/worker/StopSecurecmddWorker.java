/*
 * Stops securecmdd with the given parameters through the SecurecmddManager bean, as an action
 * worker.
 */
package com.mirozo.console.cs.securecmdd.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.securecmdd.SecurecmddManager;
import com.mirozo.console.cbb.securecmdd.model.StopSecurecmddParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

/**
 * 停止securecmdd
 *
 */
public class StopSecurecmddWorker extends AbstractActionWorker {

    private final StopSecurecmddParams params;

    public StopSecurecmddWorker(StopSecurecmddParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SecurecmddManager securecmddManager = SpringUtils.getBean(SecurecmddManager.class);
        // Each message the manager emits while stopping goes to publish as it arrives;
        // StopSecurecmddDialog builds this worker.
        return securecmddManager.stop(params, data -> publish(data));
    }
}
