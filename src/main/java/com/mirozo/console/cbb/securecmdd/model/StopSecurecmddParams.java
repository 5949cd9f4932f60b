package com.mirozo.console.cbb.securecmdd.model;

import lombok.Data;

/**
 * 停止 scmdd 参数
 */
@Data
public class StopSecurecmddParams {

    /**
     * scmdd id
     */
    private String id;

    /**
     * ssh 端口
     */
    private int sshPort;

    /**
     * ssh 密码
     */
    private String sshPassword;
}
