/*
 * Carries the connection details for one node that scmdd is deployed to: host, login user and
 * password, root password, SSH port, connect timeout and a follow-up action. Lombok generates the
 * accessors and a no-argument constructor, which keeps the defaults of "22" and
 * DefaultValue.CONNECT_TIMEOUT.
 */
package com.mirozo.console.cbb.securecmdd.model;

import com.mirozo.console.cbb.common.action.IActionEnum;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.rwcluster.manage.impl.ClusterConstant;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * scmdd 部署参数
 */
@Data
@NoArgsConstructor
public class ScmddDeployNodeParams {

    /**
     * 节点主机
     */
    private String nodeHost;

    /**
     * 节点用户
     */
    private String nodeUser;

    /**
     * 节点用户密码
     */
    private String nodePassword;

    /**
     * 节点 root 密码
     */
    private String rootPassword;

    /**
     * ssh 端口
     */
    private String sshPort = ClusterConstant.DEFAULT_SSH_PORT;

    /**
     * 连接超时时间
     */
    private int connectTimeout = DefaultValue.CONNECT_TIMEOUT;

    /**
     * 后续动作
     */
    private IActionEnum continueAction;

    /**
     * Leaves rootPassword and continueAction null and connectTimeout at its default; the given
     * sshPort replaces "22" even when it is null.
     */
    public ScmddDeployNodeParams(String nodeHost, String nodeUser, String nodePassword, String sshPort) {
        this.nodeHost = nodeHost;
        this.nodeUser = nodeUser;
        this.nodePassword = nodePassword;
        this.sshPort = sshPort;
    }

    /**
     * 是否是root用户
     */
    public boolean isRootUser() {
        // Calling equals on the constant makes a null nodeUser give false instead of throwing; the
        // match is case-sensitive.
        return ClusterConstant.ROOT_USER.equals(this.nodeUser);
    }
}
