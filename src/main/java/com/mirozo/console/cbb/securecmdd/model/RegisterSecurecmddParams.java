/*
 * Holds what the register form collects for taking over a securecmdd that is already running:
 * host, user, port, bin directory and remark.
 */
package com.mirozo.console.cbb.securecmdd.model;

import lombok.Data;

/**
 * 纳管 scmdd 参数
 */
@Data
public class RegisterSecurecmddParams {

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

    /**
     * scmdd bin 目录
     */
    private String binDir;

    /**
     * 备注
     */
    private String remark;
}
