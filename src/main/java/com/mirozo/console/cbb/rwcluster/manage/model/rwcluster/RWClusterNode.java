/*
 * One node of a read-write cluster as shown in the cluster list: the stored node settings plus the
 * state that the cluster service status reports for it (status, pid, daemon state and paused
 * flag).
 */
package com.mirozo.console.cbb.rwcluster.manage.model.rwcluster;

import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 集群节点（含运行状态）
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RWClusterNode extends ClusterNode {
    // 节点状态
    private String status;
    // 守护进程 pid
    private String pid;
    // 守护进程状态
    private String hamgrd;
    // 自动运维是否暂停
    private String paused;

    public boolean isNodeType(RWClusterNodeTypeEnum nodeType) {
        return nodeType.isNodeType(getNodeType());
    }
}
