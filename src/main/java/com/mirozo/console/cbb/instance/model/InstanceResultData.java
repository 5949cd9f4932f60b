/*
 * Outcome of an instance operation, built by one of three constructors. The first stores only the
 * persisted instance. The second also derives the start command and service commands. The third
 * records only the failed action.
 */
package com.mirozo.console.cbb.instance.model;

import com.mirozo.console.cbb.common.action.IActionEnum;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;

import lombok.Data;

@Data
public class InstanceResultData {
    private PersistenceInstance persistenceInstance;

    private IActionEnum errorAction;

    private String startCmd;

    private InstanceServiceData serviceResultData;


    public InstanceResultData(PersistenceInstance persistenceInstance) {
        this.persistenceInstance = persistenceInstance;
    }

    public InstanceResultData(PersistenceInstance persistenceInstance, InstanceParams instanceParams) {
        this.persistenceInstance = persistenceInstance;
        // The bin dir is prefixed directly, so "/opt/bin/" and dataDir "/d" give /opt/bin/sys_ctl
        // -D "/d" start.
        this.startCmd = String.format("%ssys_ctl -D \"%s\" start", KesDirUtils.getServerBinDir(), instanceParams.getDataDir());
        this.serviceResultData = new InstanceServiceData(instanceParams.getInstanceName(), instanceParams.getDataDir());
    }

    public InstanceResultData(IActionEnum errorAction) {
        this.errorAction = errorAction;
    }
}
