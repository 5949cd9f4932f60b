/*
 * Worker that creates a database instance: process() gets the InstanceManager bean from the Spring
 * context, hands it the creation parameters and returns its ManagerResult.
 */
package com.mirozo.console.cs.dbca.worker.instance;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class InstanceCreateWorker extends AbstractActionWorker {

    private final CreateInstanceParams createInstanceParams;

    public InstanceCreateWorker(CreateInstanceParams createInstanceParams) {
        this.createInstanceParams = createInstanceParams;
    }

    @Override
    protected ManagerResult process() {
        InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
        // publish is passed as both callbacks, so both kinds of messages from the manager are
        // published the same way.
        return instanceManager.createDbInstance(createInstanceParams, (value) -> this.publish(value), (value) -> this.publish(value));
    }

}
