/*
 * Pairs a display name with a callback that runs against a ClusterNode.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import lombok.Data;

import java.util.function.Consumer;

/**
 * Operation项
 */
@Data
public class ClusterCheckItemOperation {
    /**
     * Receives the node to act on; the no-argument constructor leaves it null until set.
     */
    Consumer<ClusterNode> operationCallback;

    String operationName;

    public ClusterCheckItemOperation() {
    }

    public ClusterCheckItemOperation(Consumer<ClusterNode> operationCallback, String operationName) {
        this.operationCallback = operationCallback;
        this.operationName = operationName;
    }
}
