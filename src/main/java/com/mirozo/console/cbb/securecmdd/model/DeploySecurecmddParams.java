/*
 * Holds what the deploy form collects for installing securecmdd on a host: the SSH login, the root
 * password, the user type, both ports, the package path and a remark. A root user type deploys as
 * the root account.
 */
package com.mirozo.console.cbb.securecmdd.model;

import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.securecmdd.enums.UserTypeEnum;
import lombok.Data;

/**
 * 部署 scmdd 参数
 */
@Data
public class DeploySecurecmddParams {

    /**
     * 主机
     */
    private String host;

    /**
     * 操作系统用户
     */
    private String user;

    /**
     * 操作系统用户密码
     */
    private String password;

    /**
     * root 密码
     */
    private String rootPassword;

    /**
     * 用户类型
     */
    private UserTypeEnum userType;

    /**
     * ssh 端口
     */
    private int sshPort = DefaultValue.SSH_PORT;

    /**
     * scmdd 端口
     */
    private int scmdPort = DefaultValue.SECURECMDD_PORT;

    /**
     * scmdd 安装包路径
     */
    private String scmdZipPath;

    /**
     * 备注
     */
    private String remark;

    public boolean isRootUser() {
        return UserTypeEnum.ROOT.equals(userType);
    }

    public String getRootUser() {
        return DefaultValue.ROOT_USER;
    }
}
