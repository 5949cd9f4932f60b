/*
 * Deletes only the stored record of an instance, identified by its name, through
 * InstanceManager.dropInstancePersistence in a background AbstractWorker. The manager's
 * ManagerResult is returned unchanged as the worker's result.
 */
package com.mirozo.console.cs.instance.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.common.worker.AbstractWorker;

public class InstanceDropPersistenceWorker extends AbstractWorker {

    private final PersistenceInstance instance;

    public InstanceDropPersistenceWorker(PersistenceInstance instance) {
        this.instance = instance;
    }

    @Override
    protected ManagerResult process() {
        InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
        // Only the name is sent, so the record to delete is chosen by instance name alone.
        return instanceManager.dropInstancePersistence(instance.getInstanceName());
    }

}
