package com.mirozo.console.cbb.common.kes.conf;

import lombok.Data;

/**
 * repmgr 配置文件
 */
@Data
public class RepmgrConf extends ConfFile {
    //节点ID
    private String nodeId;
    //节点名称
    private String nodeName;
    //切主命令
    private String promoteCommand;
    //追主命令
    private String followCommand;
    //连接信息
    private String conninfo;
    //日志文件
    private String logFile;
    //KBHA的日志文件
    private String kbhaLogFile;
    //数据目录
    private String dataDirectory;
    //可执行文件目录
    private String sysBindir;
    //scmd 的额外选项
    private String scmdOptions;
    //重连次数
    private String reconnectAttempts;
    //重连间隔
    private String reconnectInterval;
    //自动或者手动切主
    private String failover;
    //自动或手动恢复集群
    private String recovery;
    //用于ping的可信服务器IP地址
    private String trustedServers;
    //同步方式
    private String synchronous;
    //repmgrd的pid文件路径
    private String repmgrdPidFile;
    //KBHA的pid文件路径
    private String kbhaPidFile;
    //ping路径
    private String pingPath;
    //自动修复的等级
    private String  autoClusterRecoveryLevel;
    //是否启用磁盘心跳检测
    private String useCheckDisk;
    //故障时参与ping的可信服务器IP地址
    private String runningUnderFailureTrustedServers;
    //虚拟ip地址
    private String virtualIP;
    //网卡设备名称
    private String netDevice;
    //网卡地址
    private String netDeviceIP;
    //ip addr 的路径
    private String ipAddrPath;
    //arping的路径
    private String arPingPath;
    //是否记录监控历史
    private String monitoringHistory = "no";
    //用scmd代替ping
    private String useScmd = "on";
    //检测类型 ping scmd mix
    private String connectionCheckType = "mix";
    //同步节点
    private String syncNodes;
    //潜在同步节点
    private String potentialNodes;
    //异步节点
    private String asyncNodes;
}
