/*
 * Ties the ManagerResult of one per-node deploy task to the ScmddDeployNodeParams of that node.
 * The static helpers then sift a batch of such outcomes into failures, failures with a given code,
 * failed or succeeded nodes, and host-and-message pairs. Each helper builds a new list in input
 * order and leaves the input untouched. They call getResult() without a null check, so every entry
 * must carry a result.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.DeployNodeErrorMsg;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@Data
public class ClusterNodeFutureResult {
    private ManagerResult result;
    private ScmddDeployNodeParams clusterNode;

    public ClusterNodeFutureResult(ScmddDeployNodeParams clusterNode, ManagerResult result) {
        this.result = result;
        this.clusterNode = clusterNode;
    }

    public static List<ClusterNodeFutureResult> getErrorResults(List<ClusterNodeFutureResult> results, String errorCode) {
        return results.stream().filter((it) -> {
            // The && short-circuits, so the error code is read only for failures; a failure's code
            // must be non-null because equals is called on it.
            return !it.getResult().isSuccess() && it.getResult().getErrorCode().equals(errorCode);
        }).collect(Collectors.toList());
    }

    public static List<ClusterNodeFutureResult> getErrorResults(List<ClusterNodeFutureResult> results) {
        return results.stream().filter((it) -> {
            return !it.getResult().isSuccess();
        }).collect(Collectors.toList());
    }

    public static List<ScmddDeployNodeParams> getNodes(List<ClusterNodeFutureResult> results) {
        return results.stream().map(ClusterNodeFutureResult::getClusterNode).collect(Collectors.toList());
    }

    public static List<ScmddDeployNodeParams> getErrorNodes(List<ClusterNodeFutureResult> results) {
        return results.stream().filter((it) -> !it.getResult().isSuccess())
                .map(ClusterNodeFutureResult::getClusterNode).collect(Collectors.toList());
    }

    public static List<ScmddDeployNodeParams> getSuccessNodes(List<ClusterNodeFutureResult> results) {
        return results.stream().filter((it) -> it.getResult().isSuccess()).map(ClusterNodeFutureResult::getClusterNode)
                .collect(Collectors.toList());
    }

    public static List<ScmddDeployNodeParams> getErrorCodeNodes(List<ClusterNodeFutureResult> results, String code) {
        // Unlike the filters above, this skips the success check, so a successful result whose
        // code matches is returned too, and every result's code is read.
        return results.stream().filter((it) -> it.getResult().getErrorCode().equals(code))
                .map(ClusterNodeFutureResult::getClusterNode).collect(Collectors.toList());
    }

    public static List<ClusterNodeFutureResult> getUnKnownErrorResults(List<ClusterNodeFutureResult> results) {
        // Matches the literal "SYSTEM_ERROR" whatever the success flag says.
        return results.stream().filter((it) -> it.getResult().getErrorCode().equals("SYSTEM_ERROR"))
                .collect(Collectors.toList());
    }

    /**
     * Makes one entry per input result, successful ones included, from the node host and the
     * result message; empty input yields an empty list.
     */
    public static List<DeployNodeErrorMsg> getNodeErrorMessages(List<ClusterNodeFutureResult> results) {
        List<DeployNodeErrorMsg> errors = new ArrayList<>();
        for (ClusterNodeFutureResult result : results) {
            DeployNodeErrorMsg errorMsg = new DeployNodeErrorMsg(result.getClusterNode().getNodeHost(),
                    result.getResult().getMsg());
            errors.add(errorMsg);
        }
        return errors;
    }
}
