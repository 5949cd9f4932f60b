/*
 * Removal request for a cluster id; both extra deletions stay off unless explicitly set true.
 */
package com.mirozo.console.cbb.rwcluster.manage.model.rwcluster;

import lombok.Data;

@Data
public class RWClusterRemoveParams {

    private String clusterId;

    /**
     * 是否同步删除集群
     */
    private boolean removeCluster = false;

    /**
     * 是否同步删除监控
     */
    private boolean removeScmdd = false;

}
