/*
 * Converts the cluster deploy and register parameters into the config file beans written on each
 * node (repmgr_config.conf, repmgr.conf, all_nodes_tools.conf, es_rep.conf) and into the stored
 * cluster record. The config keys are those the conf managers read back; paths, commands and
 * connection strings are derived through KesClusterDir.
 */
package com.mirozo.console.cbb.rwcluster.manage.impl;

import com.mirozo.console.cbb.common.kes.conf.AllNodesToolsConf;
import com.mirozo.console.cbb.common.kes.conf.EsRepConf;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConf;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConfigConf;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.kes.enums.FlagEnum;
import com.mirozo.console.cbb.common.kes.model.RepmgrClusterNode;
import com.mirozo.console.cbb.common.utils.TimeUtils;
import com.mirozo.console.cbb.rwcluster.manage.enums.ClusterTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterRegisterParams;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterNode;
import com.mirozo.console.cbb.rwcluster.utils.ConnStrUtils;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * Every public method is static and builds a new bean on each call, so beans made for one node
 * never share state with those made for another.
 */
public class VOConvert {

    /**
     * Gives the same bin directory for dbBin in repmgr_config.conf and sysBindir in repmgr.conf,
     * so the two files always agree for a given server dir.
     */
    private static String getBinDir(String serverDir) {
        return KesDir.buildByServerDir(serverDir).setUnixDir().getServerBinDir(false);
    }

    /**
     * Non-blank connOptions win; null, empty or whitespace-only falls back to the default options,
     * picked by whether the redundant net is used. Host comes from the node and port from the
     * deploy params, and both config beans call this, so a node's conninfo matches in both files.
     */
    private static String getConninfo(RWClusterDeployParams deployParams, ClusterNode nodeParams) {
        String connOptions = StringUtils.isNotBlank(deployParams.getConnOptions()) ? deployParams.getConnOptions()
                : deployParams.getDefaultConnOptions(deployParams.isUseRedundantNet());
        return KesClusterDir.getConninfo(nodeParams.getNodeHost(), deployParams.getDbPort(), connOptions);
    }

    // 虚拟IP写为 ip/掩码，未设置时为空
    private static String getVirtualIp(RWClusterDeployParams deployParams) {
        // With the VIP enabled, an address a.b.c.d and mask 24 give "a.b.c.d/24". Both
        // repmgr_config.conf and repmgr.conf take this same string.
        return deployParams.isVIP() ? String.format("%s/%s", deployParams.getVirtualIp(), deployParams.getVirtualIpMask()) : "";
    }

    /**
     * Turns booleans into the FlagEnum YES/NO value strings that the conf beans hold.
     */
    private static String toFlag(boolean flag) {
        return flag ? FlagEnum.YES.getValue() : FlagEnum.NO.getValue();
    }

    /**
     * repmgr_config.conf
     */
    public static RepmgrConfigConf toRepmgrConfigConf(RWClusterDeployParams deployParams, ClusterNode nodeParams) {
        // Cluster-wide settings come from deployParams; node id, repmgr node name, sync type, net
        // device and IP and max rate come from nodeParams. Call once per node.
        RepmgrConfigConf conf = new RepmgrConfigConf();
        conf.setDbBin(getBinDir(deployParams.getServerDir()));
        conf.setBmjFlag(deployParams.getBmjFlag());
        conf.setUserName(deployParams.getDeployUser());
        conf.setCmpIp(deployParams.getIpPath());
        conf.setCmpArping(deployParams.getArPingPath());
        conf.setCmpPing(deployParams.getPingPath());
        conf.setDbUser(deployParams.getDbUser());
        conf.setDbPort(deployParams.getDbPort());
        conf.setDbMode(deployParams.getDbMode());
        conf.setDbName(ClusterConstant.DEFAULT_DB_NAME);
        conf.setDbEncoding(deployParams.getEncoding());
        conf.setDataChecksums(deployParams.getDataChecksums());
        conf.setLocale(deployParams.getLocale());
        // When scenario tuning is off, dbOtherOptions is blanked, so extra options are only
        // written together with a YES flag.
        conf.setScenarioTuning(toFlag(deployParams.isScenarioTuning()));
        conf.setDbOtherOptions(deployParams.isScenarioTuning() ? deployParams.getDbOtherOptions() : "");
        // Same pairing for the character set: the encoding is copied only when enableEncoding is
        // true, else empty.
        conf.setECharacterSetCheck(toFlag(deployParams.isEnableEncoding()));
        conf.setECharacterSet(deployParams.isEnableEncoding() ? deployParams.getEncoding() : "");
        conf.setDataFlag(toFlag(deployParams.isUseExistDataDir()));
        conf.setDataRunning(deployParams.getDataRunning());
        // The only value otherPar takes here is --enable-ci; without CI it is empty.
        conf.setOtherPar(deployParams.isEnableCI() ? "--enable-ci" : "");
        conf.setNodeId(nodeParams.getNodeId());
        conf.setNodeName(nodeParams.getRepmgrNodeName());
        conf.setConninfo(getConninfo(deployParams, nodeParams));
        conf.setScmdPort(deployParams.getScmddPort());
        // Both this path and the bin dir derive from the same serverDir, so moving the server dir
        // moves both.
        conf.setRepmgrConf(KesClusterDir.getRepmgrConfPath(deployParams.getServerDir()));
        conf.setDataPath(deployParams.getDataDir());
        conf.setAllIp(deployParams.getAllIp());
        conf.setAuthMethod(deployParams.getAuthMethod());
        conf.setSynchronous(deployParams.getSynchronous());
        conf.setSyncType(nodeParams.getSyncType());
        conf.setVip(getVirtualIp(deployParams));
        conf.setDev(nodeParams.getNetDevice());
        conf.setNetDeviceIP(nodeParams.getNetDeviceIP());
        conf.setWaldir(deployParams.getWaldir());
        conf.setArchivePath(deployParams.getArchivePath());
        conf.setMaxRate(nodeParams.getMaxRate());
        return conf;
    }

    /**
     * repmgr_config.conf of the primary when an existing instance becomes the cluster primary: its
     * data directory is already initialised and keeps its own WAL directory and install options.
     */
    public static RepmgrConfigConf toRepmgrConfigConfOfConvert(RWClusterDeployParams deployParams, ClusterNode nodeParams) {
        // Builds the normal bean first, then overrides three fields. dataFlag becomes YES whatever
        // useExistDataDir says, and waldir and otherPar are blanked, so the deploy-time WAL dir
        // and --enable-ci never reach an instance being converted.
        RepmgrConfigConf conf = toRepmgrConfigConf(deployParams, nodeParams);
        conf.setDataFlag(FlagEnum.YES.getValue());
        conf.setWaldir("");
        conf.setOtherPar("");
        return conf;
    }

    /**
     * etc/repmgr.conf
     */
    public static RepmgrConf toRepmgrConf(RWClusterDeployParams deployParams, ClusterNode nodeParams) {
        // Promote and follow commands, log files and pid files are all derived from this one
        // serverDir.
        String serverDir = deployParams.getServerDir();
        RepmgrConf conf = new RepmgrConf();
        conf.setNodeId(nodeParams.getNodeId());
        conf.setNodeName(nodeParams.getRepmgrNodeName());
        conf.setPromoteCommand(KesClusterDir.getPromoteCommand(serverDir));
        conf.setFollowCommand(KesClusterDir.getFollowCommand(serverDir));
        conf.setConninfo(getConninfo(deployParams, nodeParams));
        conf.setLogFile(KesClusterDir.getHamgrLogFile(serverDir));
        conf.setKbhaLogFile(KesClusterDir.getKbhaLogFile(serverDir));
        conf.setDataDirectory(deployParams.getDataDir());
        conf.setSysBindir(getBinDir(serverDir));
        // Only the scmdd port feeds the scmd options; nothing node-specific is used.
        conf.setScmdOptions(KesClusterDir.getScmdOptions(deployParams.getScmddPort()));
        conf.setReconnectAttempts(deployParams.getReconnectAttempts());
        conf.setReconnectInterval(deployParams.getReconnectInterval());
        // failover, recovery and trusted servers are cluster-wide and copied as given; every
        // node's repmgr.conf gets the same values.
        conf.setFailover(deployParams.getFailover());
        conf.setRecovery(deployParams.getRecovery());
        conf.setTrustedServers(deployParams.getTrustServer());
        conf.setSynchronous(deployParams.getSynchronous());
        conf.setRepmgrdPidFile(KesClusterDir.getRepmgrdPidFile(serverDir));
        conf.setKbhaPidFile(KesClusterDir.getKbhaPidFile(serverDir));
        conf.setPingPath(deployParams.getPingPath());
        conf.setAutoClusterRecoveryLevel(deployParams.getAutoClusterRecoveryLevel());
        conf.setUseCheckDisk(deployParams.getUseCheckDisk());
        conf.setRunningUnderFailureTrustedServers(deployParams.getRunningUnderFailureTrustedServers());
        conf.setVirtualIP(getVirtualIp(deployParams));
        conf.setNetDevice(nodeParams.getNetDevice());
        conf.setNetDeviceIP(nodeParams.getNetDeviceIP());
        conf.setIpAddrPath(deployParams.getIpPath());
        conf.setArPingPath(deployParams.getArPingPath());
        conf.setConnectionCheckType(deployParams.getConnectionCheckType());
        // The sync, potential and async node lists are copied unchanged from the deploy params
        // into each node's file.
        conf.setSyncNodes(deployParams.getSyncNodes());
        conf.setPotentialNodes(deployParams.getPotentialNodes());
        conf.setAsyncNodes(deployParams.getAsyncNodes());
        return conf;
    }

    /**
     * etc/all_nodes_tools.conf
     */
    public static AllNodesToolsConf toAllNodesToolsConf(RWClusterDeployParams deployParams) {
        // Uses the same DEFAULT_DB_NAME as repmgr_config.conf, with the database password that
        // repmgr_config.conf does not carry.
        AllNodesToolsConf conf = new AllNodesToolsConf();
        conf.setDbUser(deployParams.getDbUser());
        conf.setDbPassword(deployParams.getDbPassword());
        conf.setDbPort(deployParams.getDbPort());
        conf.setDbName(ClusterConstant.DEFAULT_DB_NAME);
        return conf;
    }

    /**
     * <dataDir>/es_rep.conf
     */
    public static EsRepConf toEsRepConf(RWClusterDeployParams deployParams) {
        EsRepConf conf = new EsRepConf();
        // "*" makes the database listen on every interface, not just the node host.
        conf.setListenAddresses("*");
        conf.setPort(deployParams.getDbPort());
        conf.setMaxConnections(deployParams.getMaxConnections());
        conf.setMaxWalSenders(deployParams.getMaxWalSenders());
        // Replication slots are sized from maxWalSenders, so the two limits are always equal.
        conf.setMaxReplicationSlots(deployParams.getMaxWalSenders());
        conf.setWalKeepSegments(deployParams.getWalKeepSegments());
        conf.setHotStandbyFeedback(deployParams.getHotStandbyFeedback());
        conf.setControlFileCopy(deployParams.getControlFileCopy());
        conf.setArchiveMode(deployParams.getArchiveMode());
        if (StringUtils.isNotBlank(deployParams.getArchivePath())) {
            // "%%" in the format yields a literal "%", so archive path /arch gives "cp %p
            // /arch/%f". A blank archive path leaves the archive command unset on the bean.
            conf.setArchiveCommand(String.format("cp %%p %s/%%f", deployParams.getArchivePath()));
        }
        // WAL level, WAL log hints, full page writes and hot standby are fixed here; no deploy
        // parameter changes them.
        conf.setWalLevel("replica");
        conf.setWalLogHints("on");
        conf.setFullPageWrites("on");
        conf.setHotStandby("on");
        // One replicationTimeout drives both the sender and receiver timeouts.
        conf.setWalSenderTimeout(deployParams.getReplicationTimeout());
        conf.setWalReceiverTimeout(deployParams.getReplicationTimeout());
        conf.setLogDestination("csvlog");
        conf.setLoggingCollector("on");
        conf.setLogCheckpoints(deployParams.getLogCheckpoints());
        conf.setLogReplicationCommands(deployParams.getLogReplicationCommands());
        conf.setWalCompression(deployParams.getWalCompression());
        conf.setSynchronousCommit(deployParams.getSynchronousCommit());
        // 与默认连接选项中的 keepalives 设置一致
        conf.setTcpKeepalivesIdle("10");
        conf.setTcpKeepalivesInterval("1");
        conf.setTcpKeepalivesCount("3");
        conf.setTcpUserTimeout("9000");
        return conf;
    }

    /**
     * 部署（或转换）完成后保存的集群信息
     */
    public static PersistenceClusterInfo toRWClusterPersistenceInfo(RWClusterDeployParams deployParams, List<ClusterNode> clusterNodes) {
        // Only called with the node list of a finished deploy or conversion; the node records come
        // from toPersistenceClusterNodes.
        PersistenceClusterInfo clusterInfo = new PersistenceClusterInfo();
        // A random UUID with hyphens removed gives a 32-character hex id. Each call makes a new
        // id, so converting the same params twice yields two distinct cluster records.
        clusterInfo.setClusterId(UUID.randomUUID().toString().replace("-", ""));
        clusterInfo.setClusterType(ClusterTypeEnum.RW_CLUSTER);
        clusterInfo.setClusterName(deployParams.getClusterName());
        clusterInfo.setDeployUser(deployParams.getDeployUser());
        clusterInfo.setClusterDir(deployParams.getDeployPath());
        clusterInfo.setKesDir(deployParams.getServerDir());
        clusterInfo.setDataDir(deployParams.getDataDir());
        clusterInfo.setDbUser(deployParams.getDbUser());
        clusterInfo.setDbPort(deployParams.getDbPort());
        clusterInfo.setDbMode(deployParams.getDbMode());
        clusterInfo.setEnableCI(deployParams.isEnableCI());
        clusterInfo.setScmdPort(deployParams.getScmddPort());
        clusterInfo.setBmjFlag(deployParams.getBmjFlag());
        clusterInfo.setUseHostname(deployParams.isUseHostname());
        // Only the bare virtual IP is stored, without the "/mask" form used in the config files.
        clusterInfo.setVirtualIP(deployParams.getVirtualIp());
        // ipType must be non-null; a null throws NullPointerException here.
        clusterInfo.setIpType(deployParams.getIpType().getValue());
        clusterInfo.setIpPath(deployParams.getIpPath());
        clusterInfo.setPingPath(deployParams.getPingPath());
        clusterInfo.setArpingPath(deployParams.getArPingPath());
        clusterInfo.setSynchronous(deployParams.getSynchronous());
        // Deploy records get createTime, while toRegisterRWClusterInfo sets registerTime instead.
        clusterInfo.setCreateTime(TimeUtils.getDefaultFormat(new Date()));
        clusterInfo.setClusterNodes(toPersistenceClusterNodes(clusterNodes));
        return clusterInfo;
    }

    /**
     * Spring BeanUtils.copyProperties copies each readable property of ClusterNode to a writable
     * property of the same name and type; unmatched fields keep their defaults. The order of the
     * list is kept, an empty list gives an empty list, and a null list throws.
     */
    public static List<PersistenceClusterNode> toPersistenceClusterNodes(List<ClusterNode> clusterNodes) {
        return clusterNodes.stream().map(clusterNode -> {
            PersistenceClusterNode node = new PersistenceClusterNode();
            BeanUtils.copyProperties(clusterNode, node);
            return node;
        }).collect(Collectors.toList());
    }

    /**
     * 注册已有集群：节点取自 cluster show 的结果，其余取自首节点的配置文件
     */
    public static PersistenceClusterInfo toRegisterRWClusterInfo(RWClusterRegisterParams registerParams,
                                                                 List<RepmgrClusterNode> repmgrNodes,
                                                                 RepmgrConfigConf repmgrConfigConf,
                                                                 RepmgrConf repmgrConf) {
        PersistenceClusterInfo clusterInfo = new PersistenceClusterInfo();
        // Same 32-character id scheme as the deploy path, fresh on every registration.
        clusterInfo.setClusterId(UUID.randomUUID().toString().replace("-", ""));
        clusterInfo.setClusterType(ClusterTypeEnum.RW_CLUSTER);
        clusterInfo.setClusterName(registerParams.getClusterName());
        clusterInfo.setDeployUser(registerParams.getNodeUser());
        // 集群安装路径为数据库安装目录的上一级（部署时 kesDir = <clusterDir>/Server）
        clusterInfo.setClusterDir(StringUtils.substringBeforeLast(StringUtils.removeEnd(registerParams.getKesDir(), "/"), "/"));
        clusterInfo.setKesDir(registerParams.getKesDir());
        // Data dir, VIP and synchronous come from repmgr.conf; db user, port, mode, bmj flag and
        // command paths come from repmgr_config.conf. Both beans must be read from the same node.
        clusterInfo.setDataDir(repmgrConf.getDataDirectory());
        clusterInfo.setDbUser(repmgrConfigConf.getDbUser());
        clusterInfo.setDbPort(repmgrConfigConf.getDbPort());
        clusterInfo.setDbMode(repmgrConfigConf.getDbMode());
        // The scmdd port is not read from the cluster; the register params supply it for the
        // cluster and for every node.
        clusterInfo.setScmdPort(registerParams.getScmddPort());
        clusterInfo.setBmjFlag(repmgrConfigConf.getBmjFlag());
        clusterInfo.setVirtualIP(repmgrConf.getVirtualIP());
        clusterInfo.setIpPath(repmgrConfigConf.getCmpIp());
        clusterInfo.setPingPath(repmgrConfigConf.getCmpPing());
        clusterInfo.setArpingPath(repmgrConfigConf.getCmpArping());
        clusterInfo.setSynchronous(repmgrConf.getSynchronous());
        clusterInfo.setRegisterTime(TimeUtils.getDefaultFormat(new Date()));
        // Each cluster show entry becomes one node record. Id, name and role map directly, and the
        // host is parsed out of its connection string.
        List<PersistenceClusterNode> nodes = repmgrNodes.stream().map(repmgrNode -> {
            PersistenceClusterNode node = new PersistenceClusterNode();
            node.setNodeId(repmgrNode.getId());
            node.setNodeName(repmgrNode.getName());
            node.setNodeType(repmgrNode.getRole());
            node.setNodeHost(ConnStrUtils.getHost(repmgrNode.getConnectionString()));
            node.setNodeUser(registerParams.getNodeUser());
            // SSH port is not read from the cluster: every node gets the default port and the
            // register params' user.
            node.setSshPort(ClusterConstant.DEFAULT_SSH_PORT);
            node.setScmdPort(registerParams.getScmddPort());
            return node;
        }).collect(Collectors.toList());
        clusterInfo.setClusterNodes(nodes);
        return clusterInfo;
    }
}
