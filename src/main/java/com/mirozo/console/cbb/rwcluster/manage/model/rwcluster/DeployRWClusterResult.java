/*
 * Collects the outcome of a cluster deployment: the saved cluster record plus the nodes that
 * succeeded, the nodes that failed and their error messages. Each constructor sets only some
 * fields, and the rest keep their defaults.
 */
package com.mirozo.console.cbb.rwcluster.manage.model.rwcluster;

import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class DeployRWClusterResult {

    private PersistenceClusterInfo persistenceClusterInfo;

    /**
     * The node lists start empty, so a result built by the no-argument or cluster-only constructor
     * still returns non-null lists.
     */
    private List<ScmddDeployNodeParams> successNodes = new ArrayList<>();

    private List<ScmddDeployNodeParams> failNodes = new ArrayList<>();

    private List<DeployNodeErrorMsg> failErrors = new ArrayList<>();

    public DeployRWClusterResult(){

    }

    public DeployRWClusterResult(PersistenceClusterInfo persistenceClusterInfo) {
        this.persistenceClusterInfo = persistenceClusterInfo;
    }

    /**
     * The given lists are stored as passed, not copied, and failErrors stays empty.
     */
    public DeployRWClusterResult(List<ScmddDeployNodeParams> successNodes, List<ScmddDeployNodeParams> failNodes) {
        this.successNodes = successNodes;
        this.failNodes = failNodes;
    }

    public DeployRWClusterResult(List<ScmddDeployNodeParams> successNodes, List<ScmddDeployNodeParams> failNodes, List<DeployNodeErrorMsg> failErrors) {
        this.successNodes = successNodes;
        this.failNodes = failNodes;
        this.failErrors = failErrors;
    }
}
