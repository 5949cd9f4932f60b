/*
 * Holds the state of the cluster expand page: the target cluster id, its info, the expand
 * parameters and the nodes to add.
 */
package com.mirozo.console.cs.dbca.model.rwcluster;

import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterExpandParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class RWClusterExpandModel {

    /**
     * 集群id
     */
    private String clusterId = "";

    /**
     * 集群信息
     */
    private RWClusterInfo clusterInfo = new RWClusterInfo();

    /**
     * 扩展步骤，集群参数
     */
    private RWClusterExpandParams expandParams = new RWClusterExpandParams();

    /**
     * 集群节点列表
     */
    private List<ClusterNode> clusterNodes = new ArrayList<>();

    /**
     * Takes the place of the Lombok setter and copies the cluster id, deploy user and scmd port
     * into expandParams, so those parameters follow the chosen cluster. The argument must be
     * non-null because its getters are called.
     */
    public void setClusterInfo(RWClusterInfo clusterInfo) {
        this.clusterInfo = clusterInfo;
        this.expandParams.setClusterId(clusterInfo.getClusterId());
        this.expandParams.setDeployUser(clusterInfo.getDeployUser());
        this.expandParams.setScmddPort(clusterInfo.getScmdPort());
    }

    public RWClusterExpandModel() {
    }

    public RWClusterExpandModel(String clusterId) {
        this.clusterId = clusterId;
    }

    /**
     * As in the deploy model, writes the shared connect timeout onto every node each time the list
     * is read.
     */
    public List<ClusterNode> getClusterNodes() {
        for (ClusterNode clusterNode : this.clusterNodes) {
            clusterNode.setConnectTimeout(RWClusterSetting.CONNECT_TIMEOUT);
        }
        return this.clusterNodes;
    }
}
