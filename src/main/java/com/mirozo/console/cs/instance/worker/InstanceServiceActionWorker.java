/*
 * Registers an instance as a service through InstanceManager.serviceDbInstance in a background
 * AbstractWorker, and returns the manager's ManagerResult as the worker's result. The request is
 * built from the stored instance record.
 */
package com.mirozo.console.cs.instance.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.ServiceInstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.common.worker.AbstractWorker;

public class InstanceServiceActionWorker extends AbstractWorker {
    private final PersistenceInstance instance;

    public InstanceServiceActionWorker(PersistenceInstance instance) {
        this.instance = instance;
    }

    @Override
    protected ManagerResult process() {
        InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
        return instanceManager.serviceDbInstance(toServiceInstanceParams(instance));
    }

    /**
     * Copies the name, data directory, port and database mode; the log directory is not included.
     */
    private ServiceInstanceParams toServiceInstanceParams(PersistenceInstance instance) {
        ServiceInstanceParams params = new ServiceInstanceParams();
        params.setInstanceName(instance.getInstanceName());
        params.setDataDir(instance.getDataDirectory());
        params.setPort(instance.getPort());
        params.setDbmode(instance.getDbMode());
        return params;
    }
}
