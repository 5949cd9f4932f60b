/*
 * Holds the settings for creating a read-write separation cluster, on top of the shared fields
 * inherited from ClusterDeployParams. Fields are grouped by deployment step: server node,
 * configuration, database preparation, high availability and read-write options. Most have
 * defaults, and many database settings are kept as literal strings such as "on", "512" or
 * "30000ms". Lombok generates getters, setters, equals, hashCode and toString. Because callSuper
 * is false, equals and hashCode compare only the fields declared here and ignore inherited ones.
 * The methods below compute derived values or replace one generated getter.
 */
package com.mirozo.console.cbb.rwcluster.manage.model.rwcluster;

import com.mirozo.console.cbb.common.kes.enums.FlagEnum;
import com.mirozo.console.cbb.common.kes.enums.IPTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.BmjFlagEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.ConnectionCheckTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.SynchronousEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterDeployParams;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

/**
 * 读写分离集群创建参数
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString
public class RWClusterDeployParams extends ClusterDeployParams {
    // 工作模式
    private String bmjFlag = BmjFlagEnum.GENERAL.getValue();
    // 同步方式 默认quorum
    private String synchronous = "quorum";

    /*
     * [2-服务器节点参数]
     */
    //使用现有数据目录
    private boolean useExistDataDir = false;
    //启动数据目录中的数据库
    private String dataRunning = FlagEnum.NO.getValue();
    //服务器目录
    private String serverDir;
    //数据目录
    private String dataDir;
    //IP方式
    private IPTypeEnum ipType = IPTypeEnum.IPV4;
    //可信任主机
    private String trustServer;
    //使用主机名
    private boolean useHostname = false;
    //使用冗余网络
    private boolean useRedundantNet = false;
    ///usr/bin目录路径
    private String usrBinDir = "/usr/bin";
    //ip命令路径
    private String ipPath = "/sbin";
    //ping命令路径
    private String pingPath = "/usr/bin";

    /*
     * [3-配置参数]
     */
    //在失败下运行主机信任服务器 默认on
    private String runningUnderFailureTrustedServers = "on";
    //数据块校验和 默认on
    private String dataChecksums = "on";
    //连接检查类型 默认mix
    private String connectionCheckType = ConnectionCheckTypeEnum.MIX.getValue();
    //主备复制超时时间 单位ms，默认30000ms
    private String replicationTimeout = "30000ms";
    //wal最小保留数 默认512
    private String walKeepSegments = "512";
    //最大wal发送进程 默认32
    private String maxWalSenders = "32";
    //热备份反馈 默认on
    private String hotStandbyFeedback = "on";
    //控制文件复制
    private String controlFileCopy;
    //归档模式 默认always
    private String archiveMode = "always";
    // 归档目录 默认空
    private String archivePath = "";

    /*
     * [高级选项]
     */
    //在检查点记录    默认on
    private String logCheckpoints = "on";
    //在复制命令上记录   默认on
    private String logReplicationCommands = "on";
    // wal压缩 on/off  默认on
    private String walCompression = "on";

    /*
     * [3-准备数据库簇参数]
     */
    //启用透明表空间加密标识
    private boolean enableEncryptTablespace;
    //加密表空间
    private String encryptTablespace;
    /* 场景调优标识 */
    private boolean isScenarioTuning;
    /* 数据库其他选项 */
    private String dbOtherOptions = "--scenario-tuning";
    //指定字符编码
    private boolean enableEncoding = false;
    //编码 默认utf8
    private String encoding = "utf8";
    //区域 默认 zh_CN.utf8
    private String locale = "zh_CN.utf8";
    // VIP
    private String virtualIp;
    // VIP掩码
    private String virtualIpMask = "24";

    /*
     * [4-高可用参数]
     */
    //自动集群恢复级别
    private String autoClusterRecoveryLevel = "1";
    //使用状态检查磁盘 默认off
    private String useCheckDisk = "off";
    //wal目录
    private String waldir;
    //ssh选项
    private String scmdOptions = "-q -o ConnectTimeout=10 -o StrictHostKeyChecking=no -o ServerAliveInterval=2 -o ServerAliveCountMax=3";


    /*
     * [5-读写分离参数]
     */
    // 连接选项
    private String connOptions;
    // 故障转移类型 默认automatic
    private String failover = "automatic";
    // 重连尝试次数 默认10
    private String reconnectAttempts = "10";
    // 重连间隔时间 单位秒，默认6
    private String reconnectInterval = "6";
    // 恢复方式 默认standby
    private String recovery = "standby";
    // 同步提交 默认remote_apply
    private String synchronousCommit = "remote_apply";
    // 所有节点IP
    private String allIp;
    // 同步节点 默认空
    private String syncNodes;
    // potentialnodes 默认空
    private String potentialNodes;
    //  asynnodes 默认空
    private String asyncNodes;

    /**
     * Builds a space-separated key=value connection option string from the argument, not from the
     * useRedundantNet field or connOptions. Only connect_timeout varies: 10 when a redundant
     * network is used, otherwise 5. For example, true yields "connect_timeout=10 keepalives=1
     * keepalives_idle=10 keepalives_interval=1 keepalives_count=3 tcp_user_timeout=9000". The
     * keepalive and tcp_user_timeout values are always fixed.
     */
    public String getDefaultConnOptions(boolean isUseRedundantNet) {
        String connectTimeout = isUseRedundantNet ? "10" : "5";
        return String.format("connect_timeout=%s keepalives=1 keepalives_idle=10 keepalives_interval=1 keepalives_count=3 tcp_user_timeout=9000", connectTimeout);
    }

    /**
     * A virtual IP counts as configured only when virtualIp contains a non-whitespace character.
     * Null, "" and "   " all give false, and virtualIpMask is not consulted.
     */
    public boolean isVIP() {
        return StringUtils.isNotBlank(this.virtualIp);
    }

    /**
     * Calling equals on the enum value rather than on the field means a null synchronous returns
     * false instead of throwing.
     */
    public boolean isCustomSynchronous() {
        return SynchronousEnum.CUSTOM.getValue().equals(this.synchronous);
    }

    /**
     * Replaces the Lombok getter so callers get "" instead of null or a blank string. A non-blank
     * value is returned unchanged, including any surrounding spaces. Lombok's generated equals and
     * toString use this getter by default, so null and "" compare equal.
     */
    public String getEncryptTablespace() {
        return StringUtils.isNotBlank(this.encryptTablespace) ? this.encryptTablespace : "";
    }
}
