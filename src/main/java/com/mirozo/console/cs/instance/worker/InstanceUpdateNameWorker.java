/*
 * Sends a ready-built rename request to InstanceManager.updateInstanceName in a background
 * AbstractWorker and returns the manager's result.
 */
package com.mirozo.console.cs.instance.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.UpdateInstanceNameParams;
import com.mirozo.console.cs.common.worker.AbstractWorker;

public class InstanceUpdateNameWorker extends AbstractWorker {
    private final UpdateInstanceNameParams params;

    public InstanceUpdateNameWorker(UpdateInstanceNameParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
        // The params are passed through unchanged, so both names must already be set, as the
        // rename dialog does before calling execute.
        return instanceManager.updateInstanceName(params);
    }
}
