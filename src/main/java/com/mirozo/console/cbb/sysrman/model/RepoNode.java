/*
 * Backup node model that reuses the remote node fields, with a shortcut constructor filling user,
 * host and port.
 */
package com.mirozo.console.cbb.sysrman.model;

import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.DefaultValue;

// 备份节点实体
public class RepoNode extends RemoteNode {

    public RepoNode() {
    }

    // 默认使用 22 端口
    public RepoNode(String user, String host) {
        this.setUser(user);
        this.setHost(host);
        this.setPort(DefaultValue.SSH_PORT);
    }

}
