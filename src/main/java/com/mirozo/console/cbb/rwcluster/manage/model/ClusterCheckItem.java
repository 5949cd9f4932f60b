/*
 * One check result for a cluster node with its status, message and the operations offered to fix
 * it.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import com.mirozo.console.cbb.rwcluster.manage.enums.CheckStatusEnum;

import java.util.List;

import lombok.Data;

/**
 * 集群检查项
 */
@Data
public class ClusterCheckItem {
    private String name;
    private String message;
    private CheckStatusEnum checkStatus;
    private List<ClusterCheckItemOperation> operationList;
    private ClusterNode clusterNode;
}
