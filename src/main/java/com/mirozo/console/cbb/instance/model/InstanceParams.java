/*
 * Common settings of one instance operation: name, port, data and log directories, database mode,
 * the system user and password, and the host auth method. isStart and isService tell whether the
 * instance should run, or be an OS service, once the operation is done. The port starts as the
 * default database port, isStart as true and isService as false; the flags are wrappers, so Lombok
 * names their accessors getIsStart and getIsService.
 */
package com.mirozo.console.cbb.instance.model;

import com.mirozo.console.cbb.common.kes.DefaultValue;

import lombok.Data;

@Data
public class InstanceParams {
    /**
     * 实例名称
     */
    private String instanceName;

    /**
     * 端口
     */
    private String port = DefaultValue.DEFAULT_DB_PORT;

    /**
     * 数据目录
     */
    private String dataDir;

    /**
     * 日志目录
     */
    private String logDir;

    /**
     * 数据库模式
     */
    private String dbmode;

    /**
     * 系统用户名
     */
    private String username;

    /**
     * 系统用户密码
     */
    private String password;

    /**
     * 认证方式
     */
    private String auth;

    /**
     * 操作完成后是否启动实例
     */
    private Boolean isStart = Boolean.TRUE;

    /**
     * 是否注册为系统服务
     */
    private Boolean isService = Boolean.FALSE;
}
