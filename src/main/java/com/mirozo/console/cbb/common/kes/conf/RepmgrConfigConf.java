/*
 * Holds one node's database and cluster settings as plain strings, so each value keeps its text
 * form and is not parsed here. Lombok's @Data generates the getters, setters and toString. The one
 * exception is otherPar, whose getter is written by hand.
 */
package com.mirozo.console.cbb.common.kes.conf;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.apache.commons.lang3.StringUtils;

/**
 * With callSuper = false, equals and hashCode compare only the fields declared here, so two
 * objects with different ConfFile state can still be equal.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class RepmgrConfigConf extends ConfFile {
    // db_bin
    private String dbBin;
    private String bmjFlag;
    private String userName;
    // 管理网IP
    private String cmpIp;
    private String cmpArping;
    private String cmpPing;
    // 数据库用户
    private String dbUser;
    // 数据库端口
    private String dbPort;
    // 安装模式
    private String dbMode;
    // 默认数据库名称
    private String dbName;
    // 字符集编码
    private String dbEncoding;
    // 是否开启数据校验
    private String dataChecksums;
    // 数据库本地化语言
    private String locale;
    // 场景调优
    private String scenarioTuning;
    // 其他参数
    private String dbOtherOptions;
    // 非标准体系编码
    private String eCharacterSetCheck;
    // 非标准体系编码
    private String eCharacterSet;
    // 数据目录是否已经初始化
    private String dataFlag;
    // 数据库是否ON
    private String dataRunning;
    // 实例安装选项
    @Getter(AccessLevel.NONE)
    private String otherPar;
    // 节点id
    private String nodeId;
    // 节点名称
    private String nodeName;
    private String licenseType;
    private String conninfo;
    // 节点服务端口
    private String scmdPort;
    // 节点配置文件路径
    private String repmgrConf;
    private String dataPath;
    // 数据库所有IP
    private String allIp;
    private String authMethod;
    // 同步方式
    private String synchronous;
    // 节点类型
    private String syncType;
    // 虚拟IP
    private String vip;
    // 网卡名
    private String dev;
    // 物理网卡IP
    private String netDeviceIP;
    // wal日志路径
    private String waldir;
    // 归档日志路径
    private String archivePath;
    private String maxRate;

    public String getOtherPar(){
        // Null, empty or whitespace-only values such as "  " come back as "", and any other text
        // is returned unchanged, so callers never receive null.
        return StringUtils.isNotBlank(otherPar)?otherPar:"";
    }
}
