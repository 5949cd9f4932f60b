/*
 * Holds the host, user and port used to reach a running securecmdd and look up its directory.
 */
package com.mirozo.console.cbb.securecmdd.model;

import lombok.Data;

/**
 * 查找 scmdd 目录参数
 */
@Data
public class FindSecurecmddDirParams {

    /**
     * 主机
     */
    private String host;

    /**
     * 操作系统用户
     */
    private String user;

    /**
     * scmdd 端口
     */
    private int scmdPort;
}
