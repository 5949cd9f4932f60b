package com.mirozo.console.cbb.instance.persistence.model;

import lombok.Data;

/**
 * dbca 全局配置实体类
 */
@Data
public class GlobalConfig {
    /**
     * Kingbase Enterprise Server 的bin目录路径
     */
    private String kesBinDir;

    /**
     * BBS 地址
     */
    private String bbsUrl;

    /**
     * BBS 协议地址
     */
    private String bbsAgreementUrl;

    /**
     * LAC 服务用户名
     */
    private String lacServerUsername;

    /**
     * LAC 服务密码
     */
    private String lacServerPassword;

    /**
     * LAC 服务 UUID
     */
    private String lacServerUuid;
}
