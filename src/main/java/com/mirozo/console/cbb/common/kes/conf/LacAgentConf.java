/*
 * Models the settings of a LAC agent file as plain strings, including numeric and yes/no values
 * such as the port and interval. No value is parsed or checked here. LacAgentConfParse maps each
 * field to its snake_case key, for example lacHost to lac_host, and back again. A field left null
 * is either left out of the written items or written with a null value, depending on the key.
 */
package com.mirozo.console.cbb.common.kes.conf;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates accessors and toString. Because callSuper is false, equals and hashCode look
 * only at the twelve fields declared here, so instances that differ only in inherited ConfFile
 * state compare equal.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class LacAgentConf extends ConfFile {

    /**
     * 设置arbitrator(即arbiter)服务的IP地址或主机名
     * e.g lac_host = '192.168.1.200'
     */
    private String lacHost;

    /**
     * 设置arbitrator(即arbiter)服务监听的端口号，默认值为12007
     * e.g lac_port = 12007
     */
    private String lacPort;

    /**
     * 它告诉LSna代理连接哪个lac类型 arbitrator
     * e.g lac_type = 'arbitrator'
     * 默认值： arbitrator
     * 可选值： arbitrator|kwitness|wdis
     */
    private String lacType;

    /**
     * 指定kdbs-agent的数据目录列表
     * e.g db_paths = '/soft/Kingbase/ES/V8R6/data, /soft/Kingbase/ES/V8R6/dtxd'
     */
    private String dbPaths;

    /**
     * 日志路径及日志文件名
     * e.g log_file = '/var/log/KINGBASE/arbitrator/repagent.log'
     * 默认值： /var/log/KINGBASE/arbitrator/repagent.log
     */
    private String logFile;

    /**
     * 日志等级
     * e.g log_level = 'warn'
     * 默认值： warn
     */
    private String logLevel;

    /**
     * 日志设施代码
     * e.g log_facility = 'LOCAL1'
     * 默认值： LOCAL1
     * 可选值 LOCAL1|LOCAL2|LOCAL3|LOCAL5|LOCAL6|LOCAL7|USER
     */
    private String logFacility;

    /**
     * repagent本地绑定IP
     * e.g local_ip = '10.x.x.125'
     * 默认值： 无
     * 可选值： 本地IP
     */
    private String localIP;

    /**
     * 服务激活文件
     * e.g activation_file = '/ap/SRWService/bin/activate_service'
     * 默认值： 无
     * 可选值： 服务启动时执行的激活文件
     */
    private String activationFile;

    /**
     * 数据库状态刷新间隔
     * e.g lac_interval = '2'
     * 默认值： 1
     * 可选值： 整数
     */
    private String lacInterval;

    /**
     * 是否启用虚机vcpu限制
     * e.g use_vcpu_limit = 'yes'
     * 默认值： no
     * 可选值： yes/no
     */
    private String useVcpuLimit;

    /**
     * 是否启动自动刷新Lac信息
     * 如果enable_auto_refresh=1, 一直自动刷新节点最新信息到lac端
     * e.g enable_auto_refresh = 'no'
     * 默认值： yes
     * 可选值： yes/no
     */
    private String enableAutoRefresh;

}
