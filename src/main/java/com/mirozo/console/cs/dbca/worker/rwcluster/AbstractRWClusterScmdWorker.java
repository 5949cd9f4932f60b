/*
 * Base for workers that run secure-command steps on a set of nodes. It only stores the command
 * parameters and node list for subclasses, leaving getResult and handleResult to them.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddParams;

import java.util.List;
import java.util.function.Consumer;

/**
 * AbstractRWClusterScmdWorker
 *
 */
public abstract class AbstractRWClusterScmdWorker extends AbstractRWClusterWorker {

    /**
     * Non-final, unlike the deploy worker's fields, so subclasses may replace it.
     */
    protected SecurecmddParams deployParams;

    /**
     * Node parameters, not ClusterNode objects as in the deploy workers.
     */
    protected List<ScmddDeployNodeParams> deployNodes;

    public AbstractRWClusterScmdWorker(
            SecurecmddParams deployParams,
            List<ScmddDeployNodeParams> deployNodes,
            Consumer<ActionLog> actionConsumer,
            Consumer<String> logConsumer,
            Consumer<Object> errorCallback) {
        super(actionConsumer, logConsumer, errorCallback);
        this.deployParams = deployParams;
        this.deployNodes = deployNodes;
    }

}
