/*
 * Declares repair actions for four failing checks: cross-host passwordless SSH, archive mode for a
 * single instance or a cluster, and database passwordless login. Each reports progress through
 * messageHandler and returns a ManagerResult.
 */
package com.mirozo.console.cbb.sysrman.manage;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;

import java.util.function.Consumer;

public interface SysrmanFixup {

    /**
     * 修复跨机免密登录
     */
    ManagerResult fixCrossHostSSH(CreateBackupParams params, Consumer<String> messageHandler);
    /**
     * 修复变更参数:归档模式
     */
    ManagerResult fixArchiveMode(String dataDir, Consumer<String> messageHandler);

    /**
     * 修复变更参数:归档模式
     */
    ManagerResult fixClusterArchiveMode(CreateBackupParams params, Consumer<String> messageHandler);
    /**
     * 修复数据库用户免密登录
     */
    ManagerResult fixDbUserNoPasswordLogin(String binDir, String dataDir, Consumer<String> messageHandler);
}
