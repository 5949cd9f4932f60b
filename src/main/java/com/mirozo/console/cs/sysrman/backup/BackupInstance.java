/*
 * Gathers what the backup module needs from either a local single-node instance or a read-write
 * cluster into one flat object. That object holds an ID, a single-or-cluster style, the host to
 * back up from, the port, the data and binary directories, and every node host for clusters. The
 * three static factories are the only builders shown. Each creates a fresh object and fills it
 * only from its argument, so they share no state. Cluster builds take the primary node's host as
 * dbIP and leave it null when no node is primary, while single builds use this machine's local IP.
 */
package com.mirozo.console.cs.sysrman.backup;

import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.kes.enums.BackupDbStyleEnum;
import com.mirozo.console.cbb.common.utils.NetworkUtils;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterNode;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 用于Backup模块构建备份备份实例用的对象
 * <p>
 * 主要用于在对接不同的实例类型(单机、集群...)时将其必要的信息收敛到一起，提供给Backup模块用
 */
@Data
public class BackupInstance {
    /**
     * 实例的ID
     */
    private String id;
    /**
     * 数据库类型（单机、集群）
     */
    private BackupDbStyleEnum dbStyle;
    /**
     * 数据库IP
     */
    private String dbIP;
    /**
     * 数据库端口
     */
    private String dbPort;
    /**
     * 数据库数据目录
     */
    private String dbDataDir;
    /**
     * 数据库二进制目录
     */
    private String dbBinDir;
    /**
     * 集群结构时集群内全部的IP地址
     */
    private List<String> clusterIPList = new ArrayList<>();

    /**
     * 根据本地数据库构建Backup使用的实例对象
     *
     * @param instance 本地的数据库实例
     * @return 替KConsole找到了备份所需信息的数据库实例
     */
    public static BackupInstance buildByInstance(PersistenceInstance instance) {
        BackupInstance backupInstance = new BackupInstance();
        backupInstance.setId(instance.getId());
        // The database is treated as running on this machine. The IP therefore comes from the
        // local network address rather than from the persisted instance, and the binary directory
        // comes from the console's server directory helper instead of the instance record.
        backupInstance.setDbIP(NetworkUtils.getLocalIP());
        backupInstance.setDbStyle(BackupDbStyleEnum.SINGLE);
        backupInstance.setDbBinDir(KesDirUtils.getServerBinDir());
        backupInstance.setDbDataDir(instance.getDataDirectory());
        backupInstance.setDbPort(instance.getPort());
        return backupInstance;
    }

    /**
     * 通过持久化的集群信息和集群节点信息构建用于备份的实例信息
     *
     * @param clusterInfo 集群信息
     * @return 用于备份的实例
     */
    public static BackupInstance buildByRwCluster(PersistenceClusterInfo clusterInfo){
        BackupInstance backupInstance = new BackupInstance();
        backupInstance.setId(clusterInfo.getClusterId());
        // 集群内全部主机IP
        List<PersistenceClusterNode> nodes = clusterInfo.getClusterNodes();
        // When the cluster has no nodes, the list keeps its initial empty ArrayList, so callers
        // can iterate clusterIPList without a null check. Otherwise hosts are collected in node
        // order, duplicates included.
        if (!nodes.isEmpty()){
            List<String> ips = nodes.stream()
                    .map(PersistenceClusterNode::getNodeHost)
                    .collect(Collectors.toList());
            backupInstance.setClusterIPList(ips);
        }
        // 查找主节点，备份使用主节点的IP
        PersistenceClusterNode primaryNode = findPrimaryNode(clusterInfo);
        // With no primary node, dbIP stays null while every other field is still filled.
        if (primaryNode != null){
            backupInstance.setDbIP(primaryNode.getNodeHost());
        }
        backupInstance.setDbStyle(BackupDbStyleEnum.CLUSTER);
        // The bin directory is derived from the cluster's recorded KES directory after setUnixDir,
        // not from the local installation as in buildByInstance.
        KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();
        backupInstance.setDbBinDir(kesDir.getServerBinDir());
        backupInstance.setDbDataDir(clusterInfo.getDataDir());
        backupInstance.setDbPort(clusterInfo.getDbPort());
        return backupInstance;
    }

    /**
     * 在<code>clusterInfo</code>中找集群的主节点
     * @param clusterInfo 集群信息
     * @return 集群主节点
     */
    private static PersistenceClusterNode findPrimaryNode(PersistenceClusterInfo clusterInfo) {
        // Compares the stored node type string with the enum constant's name, so a value matches
        // only if it equals "primary" exactly, case included. Only the first primary in node order
        // is returned, or null when none matches.
        return clusterInfo.getClusterNodes().stream()
                .filter(node -> node.getNodeType().equals(RWClusterNodeTypeEnum.primary.name()))
                .findFirst()
                .orElse(null);
    }

    /**
     * 通过读写集群的集群信息和集群节点信息构建用于备份的实例信息
     *
     * @param clusterInfo 集群信息
     * @return 用于备份的实例
     */
    public static BackupInstance buildByRwCluster(RWClusterInfo clusterInfo) {
        BackupInstance backupInstance = new BackupInstance();
        backupInstance.setId(clusterInfo.getClusterId());
        List<RWClusterNode> nodes = clusterInfo.getClusterNodes();
        // Follows the same flow as the persisted overload. The ScmddDeployNodeParams method
        // reference compiles because RWClusterNode is assignable to it, and the primary lookup
        // below uses isNodeType on the enum instead of a string comparison.
        if (!nodes.isEmpty()) {
            List<String> ips = nodes.stream()
                    .map(ScmddDeployNodeParams::getNodeHost)
                    .collect(Collectors.toList());
            backupInstance.setClusterIPList(ips);
        }
        // 备份使用主节点的IP
        clusterInfo.getClusterNodes().stream()
                .filter(node -> node.isNodeType(RWClusterNodeTypeEnum.primary))
                .findFirst()
                .ifPresent(primaryNode -> backupInstance.setDbIP(primaryNode.getNodeHost()));
        backupInstance.setDbStyle(BackupDbStyleEnum.CLUSTER);
        KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();
        backupInstance.setDbBinDir(kesDir.getServerBinDir());
        backupInstance.setDbPort(clusterInfo.getDbPort());
        backupInstance.setDbDataDir(clusterInfo.getDataDir());
        return backupInstance;
    }
}
