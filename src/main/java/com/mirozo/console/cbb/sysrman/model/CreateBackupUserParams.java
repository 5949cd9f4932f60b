/*
 * Request for creating a backup database user: it adds the user name, password and data directory
 * to the inherited connection fields, so one object says both how to connect and what to create.
 */
package com.mirozo.console.cbb.sysrman.model;

import com.mirozo.console.cbb.common.jdbc.ConnectionInfo;
import lombok.Data;

// 创建备份用户参数
@Data

public class CreateBackupUserParams extends ConnectionInfo {
    // 备份用户
    private String backupUser;

    // 备份用户密码
    private String backupUserPassword;

    // kes数据目录
    private String dataDir;

    public String getBackupUser() {
        return backupUser;
    }

    public String getBackupUserPassword() {
        return backupUserPassword;
    }

    public String getDataDir() {
        return dataDir;
    }

    public void setBackupUser(String backupUser) {
        this.backupUser = backupUser;
    }

    /**
     * The password is stored as given, with no check here for null or empty.
     */
    public void setBackupUserPassword(String backupUserPassword) {
        this.backupUserPassword = backupUserPassword;
    }

    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }
}
