/*
 * Removes an instance's service registration through InstanceManager.unServiceDbInstance in a
 * background AbstractWorker. The ServiceInstanceParams are built from the stored record exactly as
 * the service worker builds them.
 */
package com.mirozo.console.cs.instance.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.ServiceInstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.common.worker.AbstractWorker;

public class InstanceUnServiceActionWorker extends AbstractWorker {
    private final PersistenceInstance instance;

    public InstanceUnServiceActionWorker(PersistenceInstance instance) {
        this.instance = instance;
    }

    @Override
    protected ManagerResult process() {
        InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
        return instanceManager.unServiceDbInstance(toServiceInstanceParams(instance));
    }

    /**
     * Matches the service worker's mapping, so registering and removing use the same name, data
     * directory, port and mode.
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
