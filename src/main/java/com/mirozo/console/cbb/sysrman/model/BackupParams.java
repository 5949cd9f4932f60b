/*
 * Base request model for backup operations: it holds the backup name, the OS user for
 * authentication and the cluster nodes, and each specific backup request extends it with its own
 * fields.
 */
package com.mirozo.console.cbb.sysrman.model;

import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import lombok.Data;

import java.util.List;

// 所有修改备份参数的基类
@Data
public class BackupParams {
    // 备份名
    private String backupId;
    // 操作系统认证用户名
    private String osUserName;
    // 集群节点
    List<RemoteNode> remoteNodes;

    public String getBackupId() {
        return backupId;
    }

    public String getOsUserName() {
        return osUserName;
    }

    /**
     * Returns the stored list itself, so callers share it; it is null until setRemoteNodes is
     * called.
     */
    public List<RemoteNode> getRemoteNodes() {
        return remoteNodes;
    }

    public void setBackupId(String backupId) {
        this.backupId = backupId;
    }

    public void setOsUserName(String osUserName) {
        this.osUserName = osUserName;
    }

    public void setRemoteNodes(List<RemoteNode> remoteNodes) {
        this.remoteNodes = remoteNodes;
    }
}
