/*
 * Changes a cluster host's system settings so that it passes the pre-deployment checks of
 * ClusterCheckImpl: resource limits, firewall, kernel semaphores, profile limits, SELinux,
 * RemoveIPC, DefaultTasksAccounting, crontab permissions and cron access, and the arping copy. The
 * commands run as root on the ssh session the caller has stored for the current thread, and each
 * change reports its outcome as one ClusterChangeItem and its progress to the log consumer.
 * A change that does not apply to the host returns an item with a blank name.
 */
package com.mirozo.console.cbb.rwcluster.manage.impl;

import com.mirozo.console.cbb.common.cmd.UnixCmd;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.exec.remote.RemoteExec;
import com.mirozo.console.cbb.rwcluster.manage.ChangeSystem;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterChangeItem;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 修改系统配置
 */
@Service
public class ChangeSystemImpl implements ChangeSystem {
    /**
     * Every command of this class, the file tests included, runs through this one remote executor.
     */
    private final UnixCmd unixCmd = new UnixCmd(new RemoteExec());

    // 与 ClusterCheckImpl 检查的下限一致
    private static final String MIN_LIMIT = "65535";
    /**
     * Four space-separated floors in kernel.sem field order; changeKernelSem compares them with
     * the current values by position.
     */
    private static final String MIN_KERNEL_SEM = "5010 64128000 50100 1280";

    private static String shellQuote(String value) {
        // Wraps the value in single quotes and turns each embedded quote into '\'', e.g. a'b
        // becomes 'a'\''b' and null becomes '', so the shell always sees one literal word.
        return "'" + StringUtils.defaultString(value).replace("'", "'\\''") + "'";
    }

    /**
     * 执行一项修改并记录开始、完成或失败日志
     */
    private ClusterChangeItem change(String name, String cmd, Consumer<String> logConsumer) {
        // The start entry is logged before the command runs, so the log shows the step before its
        // command returns.
        ClusterLogger.getStartActionLogOfThreadSession(name, logConsumer);
        ExecResult result = unixCmd.exec(cmd);
        ClusterChangeItem item = new ClusterChangeItem();
        item.setName(name);
        // Success is only the exit status; for a chain joined with && that is the status of the
        // first failing part or of the last part.
        item.setSuccess(result.isReturnOk());
        if (result.isReturnOk()) {
            item.setMessage(ClusterLogger.getFinishActionLogOfThreadSession(name, logConsumer));
        } else {
            item.setMessage(ClusterLogger.getErrorActionLogOfThreadSession(name, result.getAllContent(), logConsumer));
        }
        return item;
    }

    /**
     * 文件不存在时不做修改
     */
    private boolean isExistFile(String filePath) {
        // test -f is true only for an existing regular file, so a directory and a missing path
        // both count as absent.
        return unixCmd.exec(String.format("test -f %s", shellQuote(filePath))).isReturnOk();
    }

    /**
     * 将配置文件中的 key 设置为 value（删除原有的同名配置后追加）
     */
    private String setConfKeyCmd(String filePath, String key, String value) {
        // Key and value go in unquoted. For RemoveIPC and no, a line "RemoveIPC = yes" is deleted
        // and "RemoveIPC=no" appended; "#RemoveIPC=yes" stays, as it does not start with the key.
        return String.format("sed -i '/^\\s*%s\\s*=/d' %s && echo '%s=%s' >> %s",
                key, shellQuote(filePath), key, value, shellQuote(filePath));
    }

    @Override
    public ClusterChangeItem changeULimit(Consumer<String> logConsumer) {
        String limitsFile = "/etc/security/limits.conf";
        StringBuilder cmd = new StringBuilder();
        for (String type : new String[]{"soft", "hard"}) {
            for (String item : new String[]{"nofile", "nproc"}) {
                // Each pass deletes lines such as "* soft nofile 1024" and appends "* soft nofile
                // 65535"; there are four passes, soft and hard times nofile and nproc.
                cmd.append(String.format("sed -i '/^\\*\\s\\+%s\\s\\+%s\\s/d' %s && echo '* %s %s %s' >> %s && ",
                        type, item, limitsFile, type, item, MIN_LIMIT, limitsFile));
            }
        }
        // Closes the && chain, since every pass leaves a trailing &&.
        cmd.append("true");
        return change("ulimit", cmd.toString(), logConsumer);
    }

    @Override
    public ClusterChangeItem closeFirewall(Consumer<String> logConsumer) {
        // 停止正在运行的防火墙服务，停止后不应再有任何一个处于运行状态
        String services = "iptables ip6tables firewalld ufw";
        // The first loop stops each service whose status call succeeds; the second exits 1 if any
        // is still running, which fails the item. A service missing on the host fails its status
        // call and is skipped.
        String cmd = String.format("for s in %s; do service $s status 1>/dev/null 2>&1 && service $s stop; done; "
                + "for s in %s; do service $s status 1>/dev/null 2>&1 && exit 1; done; exit 0", services, services);
        return change("firewall", cmd, logConsumer);
    }

    @Override
    public ClusterChangeItem changeKernelSem(Consumer<String> logConsumer) {
        // 每一项取当前值与下限中的较大者，写入 /etc/sysctl.conf，由 takeEffectChange 生效
        String cmd = String.format("sem=`sysctl -n kernel.sem | awk '{split(\"%s\",m,\" \"); "
                + "for(i=1;i<=4;i++){printf \"%%s%%s\", ($i+0>m[i]+0?$i:m[i]), (i<4?\" \":\"\")}}'` && "
                + "sed -i '/^\\s*kernel.sem\\s*=/d' /etc/sysctl.conf && echo \"kernel.sem = $sem\" >> /etc/sysctl.conf", MIN_KERNEL_SEM);
        // A current "250 32000 32 128" is written as "kernel.sem = 5010 64128000 50100 1280",
        // while "32000 1024000000 500 32000" gives "32000 1024000000 50100 32000", so no field is
        // lowered.
        return change("kernel.sem", cmd, logConsumer);
    }

    @Override
    public ClusterChangeItem changeProfile(Consumer<String> logConsumer) {
        String profile = "/etc/profile";
        // Old ulimit -n and ulimit -u lines are removed first, so repeated runs leave exactly one
        // of each, set to 65535.
        String cmd = String.format("sed -i '/^\\s*ulimit\\s\\+-[nu]\\s/d' %s && echo 'ulimit -n %s' >> %s && echo 'ulimit -u %s' >> %s",
                profile, MIN_LIMIT, profile, MIN_LIMIT, profile);
        return change("profile", cmd, logConsumer);
    }

    @Override
    public ClusterChangeItem stopSeLinux(Consumer<String> logConsumer) {
        String configFile = "/etc/selinux/config";
        if (!isExistFile(configFile)) {
            return new ClusterChangeItem();
        }
        // setenforce runs in a subshell that always succeeds, so the config is edited even where
        // setenforce fails; only the SELINUX= line changes, not SELINUXTYPE=.
        String cmd = String.format("(setenforce 0 1>/dev/null 2>&1; true) && sed -i 's/^\\s*SELINUX=.*/SELINUX=disabled/' %s", configFile);
        return change("SELinux", cmd, logConsumer);
    }

    @Override
    public ClusterChangeItem changeRemoveIPC(Consumer<String> logConsumer) {
        String confFile = "/etc/systemd/logind.conf";
        if (!isExistFile(confFile)) {
            return new ClusterChangeItem();
        }
        // The new value takes effect through takeEffectChange, which restarts systemd-logind.
        return change("RemoveIPC", setConfKeyCmd(confFile, "RemoveIPC", "no"), logConsumer);
    }

    @Override
    public ClusterChangeItem changeDefaultTasksAccounting(Consumer<String> logConsumer) {
        String confFile = "/etc/systemd/system.conf";
        if (!isExistFile(confFile)) {
            return new ClusterChangeItem();
        }
        // Applied by the systemd re-exec in takeEffectChange.
        return change("DefaultTasksAccounting", setConfKeyCmd(confFile, "DefaultTasksAccounting", "no"), logConsumer);
    }

    /**
     * The caller passes the directory that holds crontab, as ClusterCheck's crontab checks take;
     * the command gets the set-user-id bit and execute permission for everyone.
     */
    @Override
    public ClusterChangeItem changeCrontabAccess(String crontabDir, Consumer<String> logConsumer) {
        // readlink -e resolves links to the real binary and fails when it is missing, which stops
        // the chain before chmod.
        String cmd = String.format("crontab_c=`readlink -e %s/crontab` && chmod u+s,a+x $crontab_c", shellQuote(crontabDir));
        return change("crontab", cmd, logConsumer);
    }

    /**
     * Not successful when /etc/cron.deny does not exist.
     */
    @Override
    public ClusterChangeItem changeCronDeny(String userName, Consumer<String> logConsumer) {
        String denyFile = "/etc/cron.deny";
        if (!isExistFile(denyFile)) {
            ClusterChangeItem item = new ClusterChangeItem();
            // Unlike the blank item of a change that does not apply, this one carries a name but
            // no command outcome.
            item.setName("cron.deny");
            return item;
        }
        // grep -vxF drops only lines equal to the user name as fixed text; after ; the chain goes
        // on even when grep exits 1 because no lines remain, and cat rewrites the file in place so
        // its owner and mode stay.
        String cmd = String.format("grep -vxF %s %s > %s.tmp; cat %s.tmp > %s && rm -f %s.tmp",
                shellQuote(userName), denyFile, denyFile, denyFile, denyFile, denyFile);
        return change("cron.deny", cmd, logConsumer);
    }

    /**
     * Not successful when /etc/cron.allow does not exist.
     */
    @Override
    public ClusterChangeItem changeCronAllow(String userName, Consumer<String> logConsumer) {
        String allowFile = "/etc/cron.allow";
        if (!isExistFile(allowFile)) {
            ClusterChangeItem item = new ClusterChangeItem();
            item.setName("cron.allow");
            return item;
        }
        // grep -qx matches whole lines, so the user is appended only when not yet listed.
        String cmd = String.format("grep -qx %s %s || echo %s >> %s", shellQuote(userName), allowFile, shellQuote(userName), allowFile);
        return change("cron.allow", cmd, logConsumer);
    }

    @Override
    public ClusterChangeItem createCronAllow(String userName, Consumer<String> logConsumer) {
        String allowFile = "/etc/cron.allow";
        // Appends without a check, creating the file when it is missing.
        String cmd = String.format("echo %s >> %s", shellQuote(userName), allowFile);
        return change("cron.allow", cmd, logConsumer);
    }

    /**
     * Copies the arping found in pgBinPath into arpingPath, where the arping checks look, owned by
     * root with the set-user-id bit.
     */
    @Override
    public ClusterChangeItem copyArping(String arpingPath, String pgBinPath, Consumer<String> logConsumer) {
        // The quoted directory and the literal /arping join into one shell word, e.g.
        // '/opt/bin'/arping.
        String target = String.format("%s/arping", shellQuote(arpingPath));
        // readlink -e follows links in pgBinPath, so the real binary is copied rather than a link.
        String cmd = String.format("arping_c=`readlink -e %s/arping` && cp -f $arping_c %s && chown root:root %s && chmod u+s %s",
                shellQuote(pgBinPath), target, target, target);
        return change("arping", cmd, logConsumer);
    }

    /**
     * 使内核参数与 systemd 配置的修改生效
     */
    @Override
    public ClusterChangeItem takeEffectChange(Consumer<String> logConsumer) {
        // sysctl -p reloads /etc/sysctl.conf and its status is ignored; without systemctl the if
        // ends with status 0, so only the systemctl steps can fail the item.
        String cmd = "sysctl -p 1>/dev/null; if command -v systemctl 1>/dev/null 2>&1; "
                + "then systemctl daemon-reexec && systemctl restart systemd-logind; fi";
        return change("take effect", cmd, logConsumer);
    }
}
