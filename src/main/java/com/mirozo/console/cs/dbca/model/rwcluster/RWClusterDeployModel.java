/*
 * Holds the state of the cluster deploy page: deploy order, deploy parameters, the node list and
 * the cluster record. Every field except the record starts as a non-null object.
 */
package com.mirozo.console.cs.dbca.model.rwcluster;

import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cs.dbca.model.enums.WhichFirstEnum;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class RWClusterDeployModel {

    /**
     * 数据节点与见证节点哪个先部署
     */
    private WhichFirstEnum whichFirst = WhichFirstEnum.DATA_FIRST;

    /**
     * 当前页面所使用的集群部署参数
     */
    private RWClusterDeployParams deployParams = new RWClusterDeployParams();

    /**
     * 集群节点列表
     */
    private List<ClusterNode> clusterNodes = new ArrayList<>();

    /**
     * 集群辅助记录信息
     */
    private PersistenceClusterInfo clusterInfo;

    /**
     * Takes the place of the Lombok getter and writes the current RWClusterSetting.CONNECT_TIMEOUT
     * onto every node on each read, so nodes read here carry the shared timeout as it stands at
     * that moment.
     */
    public List<ClusterNode> getClusterNodes() {
        for (ClusterNode clusterNode : this.clusterNodes) {
            clusterNode.setConnectTimeout(RWClusterSetting.CONNECT_TIMEOUT);
        }
        return this.clusterNodes;
    }
}
