/*
 * Flat holder for one cluster node's database and HA settings, all kept as strings, including
 * switches such as synchronous, failover and recovery. Lombok @Data supplies the accessors,
 * equals, hashCode and toString.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import lombok.Data;

@Data
public class DBInfo {
    private String clusterName; //集群名称
    private String nodeType;    //集群节点类型
    private String nodeHost;    //节点主机IP
    private String nodeUser;    //节点操作系统用户
    private String synchronous; //主备同步开关
    private String dbPort;      //数据库端口
    private String dbMode;      //集群使用模式
    private String dbUser;      //数据库用户
    private String dbVersion;   //数据库版本
    private String trustedServers; //心跳服务
    private String virtualIP;   //漂移ip
    private String dataDir;     //数据目录
    private String logDir;      //日志目录
    private String hamgrDb;     //ha管理数据库
    private String hamgrUser;   //ha管理用户
    private String hamgrLogDir; //ha管理日志目录
    private String binDir;      //hascmdd的安装目录
    private String failover;    //hascmdd是否配置failover
    private String recovery;    //hascmdd是否配置recovery

    /**
     * Leaves every field null until the setters fill it.
     */
    public DBInfo() {

    }
}
