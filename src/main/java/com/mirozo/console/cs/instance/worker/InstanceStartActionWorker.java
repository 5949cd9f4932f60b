/*
 * Starts a database instance in the background through InstanceManager.startDBInstance, building
 * InstanceParams from the stored record. It overrides the loading text, so the indicator shows a
 * localized starting message while the manager call runs.
 */
package com.mirozo.console.cs.instance.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.worker.AbstractWorker;

public class InstanceStartActionWorker extends AbstractWorker {

    private final PersistenceInstance instance;


    public InstanceStartActionWorker(PersistenceInstance instance) {
        this.instance = instance;
    }

    @Override
    protected String getLoadingText() {
        return KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.STARTING");
    }

    @Override
    protected ManagerResult process() {
        InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
        return instanceManager.startDBInstance(toInstanceParams(instance));
    }

    /**
     * Copies the same four fields as the stop worker, so a start and a later stop target the same
     * data directory and port.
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
