/*
 * Stops a database instance in the background through InstanceManager.stopDBInstance, using
 * InstanceParams built from the stored record. A localized stopping message replaces the default
 * loading text while the call runs.
 */
package com.mirozo.console.cs.instance.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.worker.AbstractWorker;

public class InstanceStopActionWorker extends AbstractWorker {
    private final PersistenceInstance instance;

    public InstanceStopActionWorker(PersistenceInstance instance) {
        this.instance = instance;
    }

    @Override
    protected ManagerResult process() {
        InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
        return instanceManager.stopDBInstance(toInstanceParams(instance));
    }

    @Override
    protected String getLoadingText() {
        return KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.STOPPING");
    }

    /**
     * Uses the same fields as the start worker: name, data directory, port and database mode, with
     * no log directory.
     */
    private InstanceParams toInstanceParams(PersistenceInstance instance) {
        InstanceParams params = new InstanceParams();
        params.setInstanceName(instance.getInstanceName());
        params.setDataDir(instance.getDataDirectory());
        params.setPort(instance.getPort());
        params.setDbmode(instance.getDbMode());
        return params;
    }

}
