package com.mirozo.console.cbb.instance.persistence.model;

import com.mirozo.console.cbb.common.model.InstanceStatusEnum;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 提供实例持久化存储数据的实体类
 */
@Data
public class PersistenceInstance {
    /**
     * 实例ID
     */
    private String id;

    /**
     * 实例名称
     */
    private String instanceName;
    /**
     * 端口号
     */
    private String port;

    /**
     * 数据库模式
     */
    private String dbMode;

    /**
     * 认证方式
     */
    private String authMethod;

    /**
     * 数据目录
     */
    private String dataDirectory;

    /**
     * 日志目录
     */
    private String logDirectory;

    /**
     * 插件列表
     */
    private List<String> extensionNames = new ArrayList<>();

    /**
     * true:启动 false:停止
     */
    private boolean isStart;

    /**
     * true:注册为系统服务，false:不注册为系统服务
     */
    private boolean isService;

    /**
     * 实例创建时间
     */
    private String createTime;

    /**
     * 实例更新时间
     */
    private String updateTime;

    /**
     * 操作
     */
    private String operate;

    /**
     * 数据库版本
     */
    private String version;

    /**
     * 实例状态
     */
    private InstanceStatusEnum status;

    /**
     * 实例服务名称
     */
    private String serviceName = "";

    /**
     * 是否为备份
     */
    private boolean isBackup = false;

}
