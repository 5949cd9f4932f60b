/*
 * Holds a list of ClusterCheckItemOperation entries together with the ClusterNode they apply to.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Operation列表
 */
@Data
public class ClusterCheckItemOperationList {
    List<ClusterCheckItemOperation> OperationList;

    ClusterNode clusterNode;

    public ClusterCheckItemOperationList() {
        OperationList = new ArrayList<>();
    }

    public ClusterCheckItemOperationList(List<ClusterCheckItemOperation> operationList) {
        // Stores the given list itself; a null argument stays null, unlike the default
        // constructor's empty list.
        OperationList = operationList;
    }
}
