/*
 * Worker that updates a database instance: process() gets the InstanceManager bean, passes it the
 * update parameters and returns its ManagerResult.
 */
package com.mirozo.console.cs.dbca.worker.instance;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.UpdateInstanceParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class InstanceUpdateWorker extends AbstractActionWorker {

    private final UpdateInstanceParams instanceParams;

    public InstanceUpdateWorker(UpdateInstanceParams instanceParams) {
        this.instanceParams = instanceParams;
    }

    @Override
    protected ManagerResult process() {
        InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
        // publish serves as both callbacks, so every message from the manager is published the
        // same way.
        return instanceManager.updateDbInstance(instanceParams, (value) -> this.publish(value), (value) -> this.publish(value));
    }
}
