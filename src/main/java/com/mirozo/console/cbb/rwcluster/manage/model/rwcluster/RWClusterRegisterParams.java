/*
 * Lombok-generated accessors carry what registering an existing cluster needs: cluster name,
 * database install path, first-node host and user, and scmdd port.
 */
package com.mirozo.console.cbb.rwcluster.manage.model.rwcluster;

import lombok.Data;

@Data
public class RWClusterRegisterParams {
    /**
     * 初始集群名
     */
    private String clusterName;

    /**
     * Kes安装所在路径（数据库安装路径）
     */
    private String kesDir;

    /**
     * 主机（集群）ip
     */
    private String nodeHost;

    /**
     * 首节点（集群）技术用户
     */
    private String nodeUser;

    /**
     * ScmddPort
     */
    private String scmddPort;
}
