/*
 * Declares operations that change a host's system settings and report each outcome as one
 * ClusterChangeItem. The settings covered are resource limits, firewall, kernel semaphores,
 * environment profile, SELinux, RemoveIPC, DefaultTasksAccounting and cron access for a named
 * user. It also declares an arping copy and a final takeEffectChange step. Every operation sends
 * its progress text to a Consumer<String> that the caller supplies.
 */
package com.mirozo.console.cbb.rwcluster.manage;

import com.mirozo.console.cbb.rwcluster.manage.model.ClusterChangeItem;

import java.util.function.Consumer;

/**
 * Each call returns exactly one ClusterChangeItem, so a caller that applies several changes
 * gathers one item per call into its own collection.
 */
public interface ChangeSystem {
    /**
     * 修改ulimit (*)
     * @param logConsumer
     */
    ClusterChangeItem changeULimit(Consumer<String> logConsumer);

    /**
     * 关闭防火墙 (*)
     * @param logConsumer
     */
    ClusterChangeItem closeFirewall(Consumer<String> logConsumer);

    /**
     * 修改内核参数 (*)
     * @param logConsumer
     */
    ClusterChangeItem changeKernelSem(Consumer<String> logConsumer);

    /**
     * 设置环境变量
     * @param logConsumer
     * @return
     */
    ClusterChangeItem changeProfile(Consumer<String> logConsumer);

    /**
     * 关闭 SELinux (*)
     * @param logConsumer
     * @return
     */
    ClusterChangeItem stopSeLinux(Consumer<String> logConsumer);

    /**
     * 修改 removeIPC (*)
     * @param logConsumer
     * @return
     */
    ClusterChangeItem changeRemoveIPC(Consumer<String> logConsumer);

    /**
     * 修改 DefaultTasksAccounting (*)
     * @param logConsumer
     * @return
     */
    ClusterChangeItem changeDefaultTasksAccounting(Consumer<String> logConsumer);

    /**
     * 修改 crontab 文件权限 (*)
     * @param userName
     * @param logConsumer
     * @return
     */
    ClusterChangeItem changeCrontabAccess(String userName, Consumer<String> logConsumer);

    /**
     * 修改 cron.deny 文件 (*)
     * @param userName
     * @param logConsumer
     * @return
     */
    ClusterChangeItem changeCronDeny(String userName, Consumer<String> logConsumer);

    /**
     * 修改 cron.allow 文件 (*)
     * @param userName
     * @param logConsumer
     * @return
     */
    ClusterChangeItem changeCronAllow(String userName, Consumer<String> logConsumer);

    /**
     * 创建 cron.allow 文件
     * @param userName
     * @param logConsumer
     * @return
     */
    ClusterChangeItem createCronAllow(String userName, Consumer<String> logConsumer);

    /**
     * Takes two paths, the arping location and the pgBinPath directory; arpingPath is the same
     * kind of value that ClusterCheck's arping checks accept.
     */
    ClusterChangeItem copyArping(String arpingPath, String pgBinPath, Consumer<String> logConsumer);

    /**
     * Takes only the log consumer and, like each single change above, yields its own
     * ClusterChangeItem.
     */
    ClusterChangeItem takeEffectChange(Consumer<String> logConsumer);
}
