/*
 * Deploys securecmdd with the given parameters through the SecurecmddManager bean, as an action
 * worker that publishes progress.
 */
package com.mirozo.console.cs.securecmdd.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.securecmdd.SecurecmddManager;
import com.mirozo.console.cbb.securecmdd.model.DeploySecurecmddParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 部署securecmdd
 *
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class DeploySecurecmddWorker extends AbstractActionWorker {

    private final DeploySecurecmddParams securecmddNode;

    public DeploySecurecmddWorker(DeploySecurecmddParams securecmddNode) {
        this.securecmddNode = securecmddNode;
    }

    @Override
    protected ManagerResult process() {
        SecurecmddManager securecmddManager = SpringUtils.getBean(SecurecmddManager.class);
        // Both consumers given to deploy forward their data to publish, so output from either
        // channel ends up in the same published stream.
        return securecmddManager.deploy(securecmddNode, data -> publish(data), data -> publish(data));
    }
}
