/*
 * Worker that registers an existing database instance: process() gets the InstanceManager bean,
 * passes it the registration parameters and returns its ManagerResult.
 */
package com.mirozo.console.cs.dbca.worker.instance;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.RegisterInstanceParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class InstanceRegisterWorker extends AbstractActionWorker {
    private final RegisterInstanceParams instanceParams;

    public InstanceRegisterWorker(RegisterInstanceParams instanceParams) {
        this.instanceParams = instanceParams;
    }

    @Override
    protected ManagerResult process() {
        InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
        // publish serves as both callbacks, so every message from the manager is published the
        // same way.
        return instanceManager.registerDbInstance(instanceParams, (value) -> this.publish(value), (value) -> this.publish(value));
    }
}
