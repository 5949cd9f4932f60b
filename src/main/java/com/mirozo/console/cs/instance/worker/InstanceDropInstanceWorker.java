/*
 * Drops a database instance in the background as an action worker, sending
 * InstanceManager.dropDbInstance parameters built from the stored instance record. Both callbacks
 * given to the manager forward their values to publish, so progress from either channel reaches
 * the worker's intermediate-result handling.
 */
package com.mirozo.console.cs.instance.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.DropInstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class InstanceDropInstanceWorker extends AbstractActionWorker {
    private final PersistenceInstance instance;

    public InstanceDropInstanceWorker(PersistenceInstance instance) {
        this.instance = instance;
    }

    @Override
    protected ManagerResult process() {
        InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
        // Both lambdas do the same thing, so output from either stream is published without being
        // told apart.
        return instanceManager.dropDbInstance(toDropInstanceParams(instance),
                value -> publish(value),
                value -> publish(value));
    }

    /**
     * Unlike the start, stop and service parameters, these also carry the log directory.
     */
    private DropInstanceParams toDropInstanceParams(PersistenceInstance instance) {
        DropInstanceParams params = new DropInstanceParams();
        params.setInstanceName(instance.getInstanceName());
        params.setDataDir(instance.getDataDirectory());
        params.setLogDir(instance.getLogDirectory());
        params.setPort(instance.getPort());
        params.setDbmode(instance.getDbMode());
        return params;
    }
}
