/*
 * Holds one cluster's settings, status and node list as a Lombok data bean, and offers lookups
 * over that node list. The status field drives isRunning. getPrimaryNode and getNodeByIp scan
 * clusterNodes in list order and return null when nothing matches, so callers must check for null.
 */
package com.mirozo.console.cbb.rwcluster.manage.model.rwcluster;

import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.BmjFlagEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.ClusterTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.RwClusterAutoStatusEnum;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 双机集群实体
 *
 */
@Data
public class RWClusterInfo {

    /** 核心参数 **/

    /**
     * 集群Id
     */
    private String clusterId;
    /**
     * 集群类型
     */
    private ClusterTypeEnum clusterType;
    /**
     * 集群名称
     */
    private String clusterName;
    /**
     * 部署用户
     */
    private String deployUser;
    /**
     * 集群安装路径
     */
    private String clusterDir;
    /**
     * 集群数据库安装目录
     */
    private String kesDir;
    /**
     * 双机集群数据目录
     */
    private String dataDir;
    /**
     * DB用户名
     */
    private String dbUser;
    /**
     * DB端口
     */
    private String dbPort;
    /**
     * scmd部署端口
     */
    private String scmdPort;
    /**
     * 集群状态
     */
    private InstanceStatusEnum clusterStatus;
    /**
     * 集群自动运维状态
     */
    private RwClusterAutoStatusEnum autoStatus;
    /**
     * 集群bmj状态
     */
    private BmjFlagEnum bmjFlag;
    /**
     * 是否使用域名
     */
    private boolean useHostname = false;
    /**
     * 虚ip
     */
    private String virtualIP;
    /**
     * IP类型
     */
    private String ipType;
    /**
     * ip命令路径
     */
    private String ipPath;
    /**
     * ping命令路径
     */
    private String pingPath;
    /**
     * arping命令路径
     */
    private String arpingPath;

    /**
     * 扩展属性
     */
    private String synchronous;
    /**
     * 集群创建时间
     */
    private String createTime;
    /**
     * 集群注册时间
     */
    private String registerTime;

    /**
     * 集群节点列表
     */
    private List<RWClusterNode> clusterNodes = new ArrayList<>();


    /**
     * True only when clusterStatus is START; a null or any other status gives false, because
     * equals is called on the enum constant.
     */
    public boolean isRunning() {
        return  InstanceStatusEnum.START.equals(this.clusterStatus);
    }

    /**
     * 查询主库节点
     */
    public RWClusterNode getPrimaryNode() {
        // Returns the first node typed primary in list order; if several nodes are typed primary,
        // the later ones are ignored.
        return this.clusterNodes.stream().filter(node -> node.isNodeType(RWClusterNodeTypeEnum.primary))
                                         .findFirst()
                                         .orElse(null);
    }

    /**
     * 根据ip查询节点
     */
    public RWClusterNode getNodeByIp(String ip) {
        // Prefers a node whose host equals ip; otherwise matches on a substring of the node host,
        // so the first node whose host text contains ip is taken.
        RWClusterNode ipNode = this.clusterNodes.stream().filter(node -> ip.equals(node.getNodeHost()))
                                                .findFirst()
                                                .orElseGet(() -> this.clusterNodes.stream()
                                                        .filter(node -> node.getNodeHost().contains(ip))
                                                        .findFirst()
                                                        .orElse(null));
        // Null means no node host contains the given ip; an empty clusterNodes list always gives
        // null.
        return ipNode;
    }

}
