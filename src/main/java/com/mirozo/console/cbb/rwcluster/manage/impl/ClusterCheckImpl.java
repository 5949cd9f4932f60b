/*
 * Runs pre-deployment checks for a read/write-splitting cluster node by building shell commands
 * and running them through one shared UnixCmd backed by RemoteExec. Each public method turns a
 * command's exit status and output into a CheckItem: success, warn or error, tagged with an i18n
 * key and often a localized message. Caller-supplied values that go into a command pass through
 * shellQuote first. Numeric limits use checkNoLessThanValue or checkKernelSem, and exact settings
 * use checkTargetValue; these share compareValue for ordering. The checks keep no state besides
 * the executor, so they can be called in any order.
 */
package com.mirozo.console.cbb.rwcluster.manage.impl;

import com.mirozo.console.cbb.common.cmd.UnixCmd;
import com.mirozo.console.cbb.common.deploy.AbstractRemoteCheck;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.exec.remote.RemoteExec;
import com.mirozo.console.cbb.common.kes.enums.IPTypeEnum;
import com.mirozo.console.cbb.common.utils.RegexUtils;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cbb.common.utils.ValidUtils;
import com.mirozo.console.cbb.rwcluster.manage.ClusterCheck;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.stereotype.Service;

/**
 * 读写分离集群部署检测
 *
 */
@Service
public class ClusterCheckImpl extends AbstractRemoteCheck implements ClusterCheck {
    /**
     * Every command in this class runs through this one executor, including port, path, ping and
     * kernel checks; nothing else is shared between calls.
     */
    private final UnixCmd unixCmd = new UnixCmd(new RemoteExec());

    /**
     * ssh==>remote==>check
     *
     * @param clusterNode
     * @return
     */
    @Override
    public CheckItem checkSSHConnect(ClusterNode clusterNode) {
        // Only the host, user, password, SSH port and timeout are copied from the cluster node;
        // the actual connection test is the inherited RemoteNode overload.
        RemoteNode remoteNode = RemoteNode.buildSSH(clusterNode.getNodeHost(),
                clusterNode.getNodeUser(),
                clusterNode.getNodePassword(),
                clusterNode.getSshPort(),
                clusterNode.getConnectTimeout());
        return checkSSHConnect(remoteNode);
    }

    /**
     * scmddd==>remote==>check
     *
     * @param clusterNode
     * @return
     */
    @Override
    public CheckItem checkScmddConnect(ClusterNode clusterNode) {
        // Unlike the SSH variant, no password is passed, since the SCMD node is built from host,
        // user, port and timeout only.
        RemoteNode remoteNode = RemoteNode.buildSCMD(clusterNode.getNodeHost(),
                clusterNode.getNodeUser(),
                clusterNode.getScmdPort(),
                clusterNode.getConnectTimeout());

        return checkSecurecmddConnect(remoteNode);
    }

    /**
     * 将参数包裹为 shell 单引号字符串
     *
     * @param value
     * @return
     */
    private static String shellQuote(String value) {
        // A null value becomes an empty quoted string. Each embedded single quote closes the
        // quote, adds an escaped quote and reopens, so it's becomes 'it'\''s'. Callers append
        // suffixes such as /sysctl after the closing quote, and the shell joins the pieces into
        // one word.
        return "'" + StringUtils.defaultString(value).replace("'", "'\\''") + "'";
    }

    private boolean checkPortUsed(String port) {
        // grep exits 0 when a local address (netstat's 4th column) ends in ":port". All output is
        // discarded, so only the exit status carries the answer.
        String cmd = String.format("netstat -tuln | awk '{print $4}' | grep %s'$' 1>/dev/null 2>&1", shellQuote(":" + port));
        ExecResult result = this.unixCmd.exec(cmd);
        // True means at least one listening socket line matched, which callers report as the port
        // being taken.
        return result.isReturnOk();
    }

    /**
     * scmd 端口是否占用
     *
     * @param scmddPort
     * @return
     */
    @Override
    public CheckItem checkScmddPortUsed(String scmddPort) {
        String key = "RW_CLUSTER.CHECK_ITEM.SECURECMDD_PORT";
        // An occupied port is an error, not a warning. The message appends the port after the
        // localized text, as text:8890.
        boolean isUsed = this.checkPortUsed(scmddPort);
        String msg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.SECURECMDD_PORT_USED"), scmddPort);
        return isUsed ? CheckItem.error(key, "RW_CLUSTER.ERROR.SECURECMDD_PORT_USED", msg) : CheckItem.success(key);
    }

    /**
     * 查看 sys_securecmdd是否已经运行
     *
     * @param username
     * @return
     */
    @Override
    public CheckItem checkScmddStatusOfUser(String username) {
        String key = "RW_CLUSTER.CHECK_ITEM.SECURECMDD_STATUS";
        // For ps -au, the first column is the PID, so the awk step leaves one PID per matching
        // sys_securecmdd line, or nothing.
        ExecResult psResult = this.unixCmd.exec(String.format("ps -au %s | grep sys_securecmdd | awk '{print $1}'", shellQuote(username)));
        // Finding a running daemon fails the check: a blank first line means no process, which is
        // the only way to reach success.
        if (psResult.isReturnOk() && StringUtils.isNotBlank(psResult.getSingleLine())) {
            String pid = psResult.getSingleLine();//pid
            String portMsg = "";
            ExecResult portResult = this.unixCmd.exec(String.format("netstat -tlnp | grep ' \\+%s/' | head -n 1 | awk '{print $4}' | awk -F':' '{print $2}'", pid));
            if (portResult.isReturnOk() && StringUtils.isNotBlank(portResult.getSingleLine())) {
                // When no listening port is found, the message simply omits the port part. The
                // check still fails.
                portMsg = String.format(" port: %s", portResult.getSingleLine());
            }
            String msg = String.format("%s, pid: %s %s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.SECURECMDD_STATUS_STARTED"), pid, portMsg);
            return CheckItem.error(key, "RW_CLUSTER.ERROR.SECURECMDD_STATUS_STARTED", msg);
        }
        return CheckItem.success(key);
    }

    /**
     * 查看securecmdd 目录是否存在
     *
     * @param scmdDir
     * @return
     */
    @Override
    public CheckItem checkScmddDirExist(String scmdDir) {
        String key = "RW_CLUSTER.CHECK_ITEM.SECURECMDD_DIR";
        // An existing directory only warns, since it would be overwritten, while a missing one
        // passes. Compare checkDataDirUsed, where an existing path is an error.
        ExecResult result = this.unixCmd.isExistPath(scmdDir);
        if (result.isReturnOk()) {
            String msg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.SECURECMDD_DIR_OVERRIDE"), scmdDir);
            return CheckItem.warn(key, "RW_CLUSTER.ERROR.SECURECMDD_DIR_EXIST", msg);
        }
        return CheckItem.success(key);
    }

    /**
     * 检测数据库端口是否被占用
     *
     * @param dbPort
     * @return
     */
    @Override
    public CheckItem checkDbPortUsed(String dbPort) {
        String key = "RW_CLUSTER.CHECK_ITEM.DB_PORT";
        boolean isUsed = this.checkPortUsed(dbPort);
        String msg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.DB_PORT_USED"), dbPort);
        return isUsed ? CheckItem.error(key, "RW_CLUSTER.ERROR.DB_PORT_USED", msg) : CheckItem.success(key);
    }

    /**
     * 数据目录是否存在
     *
     * @param dataDir
     * @return
     */
    @Override
    public CheckItem checkDataDirUsed(String dataDir) {
        String key = "RW_CLUSTER.CHECK_ITEM.DATA_DIR";
        ExecResult result = this.unixCmd.isExistPath(dataDir);
        // For a new deployment, any existing path at the data directory fails the check.
        if (result.isReturnOk()) {
            String msg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.DATA_DIR_EXIST"), dataDir);
            return CheckItem.error(key, "RW_CLUSTER.ERROR.DATA_DIR_EXIST", msg);
        }

        return CheckItem.success(key);
    }

    /**
     * 数据目录存在
     *
     * @param dataDir
     * @return
     */
    @Override
    public CheckItem checkExistDataDir(String dataDir) {
        String key = "RW_CLUSTER.CHECK_ITEM.DATA_DIR";
        ExecResult result = this.unixCmd.isExistPath(dataDir);
        // This is the inverse of checkDataDirUsed: here the directory must already exist, and a
        // missing path is the error.
        if (result.isReturnOk()) {
            return CheckItem.success(key);
        }

        String msg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.DATA_DIR_EMPTY"), dataDir);
        return CheckItem.error(key, "RW_CLUSTER.ERROR.DATA_DIR_EMPTY", msg);
    }

    /**
     * 比较两个值，均为数字时按数值大小比较，否则按字符串比较
     *
     * @param left
     * @param right
     * @return
     */
    private int compareValue(String left, String right) {
        // StringUtils.isNumeric accepts only digit strings, so signs, decimals, blanks and words
        // such as unlimited fall through to plain string comparison.
        if (StringUtils.isNumeric(left) && StringUtils.isNumeric(right)) {
            // Leading zeros are stripped, and an all-zero string becomes "0", so the numbers
            // compare by digit count first. "065535" vs "1048576" becomes 5 digits vs 7 and
            // returns negative, without parsing, so very long values cannot overflow.
            String leftDigits = StringUtils.defaultIfEmpty(StringUtils.stripStart(left, "0"), "0");
            String rightDigits = StringUtils.defaultIfEmpty(StringUtils.stripStart(right, "0"), "0");
            if (leftDigits.length() != rightDigits.length()) {
                return Integer.compare(leftDigits.length(), rightDigits.length());
            }
            // With equal lengths, lexicographic order of pure digit strings matches numeric order;
            // "65535" vs "65536" is negative.
            return leftDigits.compareTo(rightDigits);
        }
        // Non-numeric values are compared as text. For example, "unlimited" vs "65535" is positive
        // because 'u' sorts after '6', so checkNoLessThanValue treats an unlimited ulimit as
        // passing.
        return left.compareTo(right);
    }

    /**
     * 检测值不下于
     *
     * @param key
     * @param cmd
     * @param minValue
     * @param errMsg
     * @return
     */
    private CheckItem checkNoLessThanValue(String key, String cmd, String minValue, String errMsg) {
        ExecResult result = this.unixCmd.exec(cmd);
        if (result.isReturnOk()) {
            String value = result.getSingleLine();
            // The first output line is the measured value, and it passes when it is at or above
            // minValue. ulimit -n printing 1024 is 4 digits vs 5, so it warns with errMsg.
            if (StringUtils.isNotBlank(value) && compareValue(value, minValue) >= 0) {
                return CheckItem.success(key, value);
            }

            // A value below the minimum or blank output warns rather than errors, so these
            // resource limits never block the result as an error.
            return CheckItem.warn(key, errMsg);
        }

        // When the command itself fails, the warning carries the whole command output instead of
        // errMsg.
        return CheckItem.warn(key, result.getAllContent());
    }

    /**
     * ulimit -n
     *
     * @return
     */
    @Override
    public CheckItem checkULimitFiles() {
        String key = "RW_CLUSTER.CHECK_ITEM.ULIMIT_OPEN_FILES";
        String cmd = "ulimit -n";
        String minValue = "65535";
        return checkNoLessThanValue(key, cmd, minValue, String.format("no less than: %s", minValue));
    }

    /**
     * ulimit -u
     *
     * @return
     */
    @Override
    public CheckItem checkULimitProc() {
        String key = "RW_CLUSTER.CHECK_ITEM.ULIMIT_OPEN_PROC";
        String cmd = "ulimit -u";
        String minValue = "65535";
        return checkNoLessThanValue(key, cmd, minValue, String.format("no less than: %s", minValue));
    }

    /**
     * sysctl kernel.sem
     *
     * @param binDir
     * @return
     */
    @Override
    public CheckItem checkKernelSem(String binDir) {
        String key = "RW_CLUSTER.CHECK_ITEM.KERNEL_SEM";
        String[] minValues = new String[]{"5010", "64128000", "50100", "1280"};
        // The sysctl binary is taken from binDir, not from PATH. The quoted directory and the
        // /sysctl suffix form one shell word.
        String cmd = String.format("%s/sysctl kernel.sem", shellQuote(binDir));
        String errMsg = String.format("no less than: %s", StringUtils.join(minValues, " "));
        ExecResult result = this.unixCmd.exec(cmd);
        if (!result.isReturnOk()) {
            return CheckItem.warn(key, "", result.getErrorContent());
        }

        String value = result.getSingleLine();
        // This expects "name = a b c d" with exactly four whitespace-separated integers after the
        // equals sign. Any other shape is reported as an error, together with the raw line.
        String regex = ".*=\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s*";
        // Tabs become spaces only for the text shown in messages; matching and extraction still
        // use the original line.
        String kernelSem = value.replace("\t", " ");
        if (!RegexUtils.isMatch(regex, value)) {
            return CheckItem.error(key, "", kernelSem + " " + errMsg);
        }

        List<String> items = RegexUtils.getGroups(regex, value);
        // This guards against the regex helper returning a different number of groups than the
        // four thresholds expected.
        if (items.size() != minValues.length) {
            return CheckItem.error(key, "", kernelSem + " " + errMsg);
        }

        for (int i = 0; i < minValues.length; i++) {
            // The argument order is minimum first, so a positive result means the actual value is
            // below its threshold. For "32000 1024000000 500 32000", the third value fails: 50100
            // vs 500 is 5 digits vs 3.
            if (compareValue(minValues[i], items.get(i)) > 0) {
                return CheckItem.error(key, "", errMsg);
            }
        }

        // All four values met their minimums, and the success item carries the tab-free sysctl
        // line.
        return CheckItem.success(key, kernelSem);
    }

    /**
     * 检测值是否是目标值
     *
     * @param key
     * @param cmd
     * @param targetValue
     * @param warnMsg
     * @param errMsg
     * @return
     */
    private CheckItem checkTargetValue(String key, String cmd, String targetValue, String warnMsg, String errMsg) {
        ExecResult result = this.unixCmd.exec(cmd);
        if (result.isReturnOk()) {
            String value = result.getSingleLine();
            // An empty result usually means the setting line is absent; that only warns with
            // warnMsg.
            if (StringUtils.isBlank(value)) {
                return CheckItem.warn(key, warnMsg);
            }
            // Only the output is lowercased, so targetValue must be given in lowercase. "No" and
            // "NO" both match "no".
            if (value.toLowerCase().equals(targetValue)) {
                return CheckItem.success(key, value);
            }
            return CheckItem.error(key, "", errMsg);
        }

        // A failed command warns with stderr content and never errors.
        return CheckItem.warn(key, result.getErrorContent());
    }

    /**
     * cat  /etc/systemd/logind.conf | grep ^RemoveIPC
     *
     * @return
     */
    @Override
    public CheckItem checkRemoveIPC() {
        String key = "RW_CLUSTER.CHECK_ITEM.REMOVE_IPC";
        // tail -n 1 keeps the last RemoteIPC line because it is the one that takes effect, and awk
        // returns the text after the first '='. A missing file is silenced and gives blank output,
        // which leads to the warnMsg path.
        String cmd = "cat  /etc/systemd/logind.conf 2>/dev/null | grep ^RemoveIPC | tail -n 1 | awk -F '=' '{print $2}'";
        String targetValue = "no";
        String warnMsg = "RemoveIPC is null";
        String errMsg = String.format("should be: %s", targetValue);

        return checkTargetValue(key, cmd, targetValue, warnMsg, errMsg);
    }


    /**
     * DefaultTasksAccounting
     *
     * @return
     */
    @Override
    public CheckItem checkDefaultTasksAccounting() {
        String key = "RW_CLUSTER.CHECK_ITEM.DEFAULT_TASKS_ACCOUNTING";
        String cmd = "cat /etc/systemd/system.conf 2>/dev/null | grep ^DefaultTasksAccounting | tail -n 1 | awk -F '=' '{print $2}'";
        String targetValue = "no";
        String warnMsg = "DefaultTasksAccounting is null";
        String errMsg = String.format("should be: %s", targetValue);

        return checkTargetValue(key, cmd, targetValue, warnMsg, errMsg);
    }

    /**
     * 检测SELINUX   `:getenforce
     *
     * @param binDir
     * @return
     */
    @Override
    public CheckItem checkSELINUX(String binDir) {
        String key = "RW_CLUSTER.CHECK_ITEM.SELINUX";
        String cmd = String.format("%s/getenforce", shellQuote(binDir));
        // Comparison is on the lowercased output, so Disabled and Permissive from getenforce both
        // pass.
        String[] targetValues = new String[]{"disabled", "permissive"};//禁用，宽容
        ExecResult result = this.unixCmd.exec(cmd);
        if (!result.isReturnOk()) {
            // A failed getenforce warns using its first output line, not an error stream.
            return CheckItem.warn(key, result.getSingleLine());
        }

        String value = result.getSingleLine();
        if (StringUtils.isBlank(value)) {
            // Blank output is treated as passing, with a fixed note instead of the value.
            return CheckItem.success(key, "[SELINUX] is null");
        }

        if (Arrays.asList(targetValues).contains(value.toLowerCase())) {
            return CheckItem.success(key, value);
        }

        return CheckItem.warn(key, "should be: disabled or permissive");
    }


    /**
     * 检测防火墙是否关闭
     *
     * @param binDir
     * @return
     */
    @Override
    public CheckItem checkFirewall(String binDir) {
        // `: service iptables status 1>/dev/null 2>&1
        // `: service ip6tables status 1>/dev/null 2>&1
        // `: service firewalld status 1>/dev/null 2>&1
        // `: service ufw status 1>/dev/null 2>&1
        String key = "RW_CLUSTER.CHECK_ITEM.FIREWALL";
        String[] cmds = new String[]{
                "service iptables status 1>/dev/null 2>&1",
                "service ip6tables status 1>/dev/null 2>&1",
                "service firewalld status 1>/dev/null 2>&1",
                "service ufw status 1>/dev/null 2>&1"
        };

        for (String cmd : cmds) {
            // Each status command is prefixed with the quoted binDir, so service must live there.
            // The first one that exits 0 means a firewall service is running.
            ExecResult result = this.unixCmd.exec(String.format("%s/%s", shellQuote(binDir), cmd));
            if (result.isReturnOk()) {
                // The loop stops at the first running firewall; later services are not probed, so
                // the order affects only how soon the check ends.
                return CheckItem.error(key, "RW_CLUSTER.ERROR.FIREWALL_NOT_CLOSE", true);
            }
        }

        return CheckItem.success(key, "down");
    }

    /**
     * the memory
     * cat /proc/meminfo |grep -w "MemFree" |awk '{print $2}'
     *
     * @return
     */
    @Override
    public CheckItem checkMemory() {
        String key = "RW_CLUSTER.CHECK_ITEM.THE_MEMORY";
        String cmd = "cat /proc/meminfo |grep -w \"MemFree\" |awk '{print $2}'";
        // /proc/meminfo reports MemFree in kB, so 1048576 kB is 1 GiB. Only free memory counts,
        // not available memory.
        String minValue = "1048576";//1G
        return checkNoLessThanValue(key, cmd, minValue, "no less than 1G");
    }

    /**
     * the hard disk
     * df $df_path -P 2>/dev/null |head -n 2| tail -n +2|awk '{print $4}'
     *
     * @param dataDir the data directory, or its nearest existing parent, names the disk
     * @return
     */
    @Override
    public CheckItem checkHardDisk(String dataDir) {
        String key = "RW_CLUSTER.CHECK_ITEM.THE_HARD_DISK";
        // With -P, df prints one header line plus one data line, and column 4 is available space
        // in 1024-byte blocks. The same 1048576 threshold therefore means 1 GiB free.
        String cmd = String.format("df_path=%s; while [ ! -e \"$df_path\" ]; do df_path=$(dirname \"$df_path\"); done; "
                + "df \"$df_path\" -P 2>/dev/null |head -n 2| tail -n +2|awk '{print $4}'", shellQuote(dataDir));
        String minValue = "1048576";//1G
        return checkNoLessThanValue(key, cmd, minValue, "no less than 1G");
    }

    /**
     * ls ping
     * ls ping6
     *
     * @param pingDir
     * @return
     */
    @Override
    public CheckItem checkPingPath(IPTypeEnum ipType, String pingDir) {
        String key = "";
        String cmd = "";
        // The IP type decides both the result key and the binary name, ping or ping6, that must
        // exist in pingDir.
        switch (ipType) {
            case IPV4:
                key = "RW_CLUSTER.CHECK_ITEM.PING_PATH";
                cmd = String.format("ls %s/ping 2>/dev/null", shellQuote(pingDir));
                break;
            case IPV6:
                key = "RW_CLUSTER.CHECK_ITEM.PING6_PATH";
                cmd = String.format("ls %s/ping6 2>/dev/null", shellQuote(pingDir));
                break;
            default:
                break;
        }
        ExecResult result = this.unixCmd.exec(cmd);
        if (!result.isReturnOk()) {
            return CheckItem.error(key, "", String.format("%s incorrect", pingDir));
        }

        return CheckItem.success(key);
    }


    /**
     * -x /bin/cp
     * `: /bin/cp --version >/dev/null 2>&1
     *
     * @return
     */
    @Override
    public CheckItem checkBinCp() {
        String key = "RW_CLUSTER.CHECK_ITEM.CP_VERSION";
        String cmd = "/bin/cp --version >/dev/null 2>&1";
        ExecResult result = this.unixCmd.exec(cmd);
        if (!result.isReturnOk()) {
            return CheckItem.error(key, "", String.format("[%s] execute failed", key));
        }
        return CheckItem.success(key);
    }

    /**
     * readlink -e arping 2>/dev/null
     *
     * @param arpingDir
     * @return
     */
    @Override
    public CheckItem checkArpingCommandPath(String arpingDir) {
        String key = "RW_CLUSTER.CHECK_ITEM.ARPING_PATH";
        String cmd = String.format("readlink -e %s/arping 2>/dev/null", shellQuote(arpingDir));
        ExecResult result = this.unixCmd.exec(cmd);
        // readlink -e prints a path only when every component exists, so non-empty output confirms
        // the arping binary resolves.
        if (result.isReturnOk() && StringUtils.isNotBlank(result.getContent())) {
            return CheckItem.success(key);
        }
        return CheckItem.error(key, "", String.format("%s incorrect", arpingDir));
    }


    /**
     * arping  --help 2>&1 |grep -wF -e "-U" |wc -l
     *
     * @param arpingDir
     * @return
     */
    @Override
    public CheckItem checkArpingUCommand(String arpingDir) {
        String key = "RW_CLUSTER.CHECK_ITEM.ARPING_U_COMMAND";
        String cmd = String.format("%s/arping  --help 2>&1 |grep -wF -e \"-U\" |wc -l", shellQuote(arpingDir));
        ExecResult result = this.unixCmd.exec(cmd);
        // This needs a non-zero count of help lines holding the whole word -U. An empty or "0"
        // count means this arping build lacks that option.
        if (result.isReturnOk() && StringUtils.isNotBlank(result.getSingleLine()) && !result.getSingleLine().equals("0")) {
            return CheckItem.success(key);
        }
        return CheckItem.error(key, "", "incorrect");
    }


    /**
     * arping_c=`readlink -e arping` && stat -c %a $arping_c | grep -w "[4|6][1|3|5|7]\{3\}" | wc -l
     *
     * @param arpingDir
     * @return
     */
    @Override
    public CheckItem checkArpingAccess(String arpingDir) {
        String key = "RW_CLUSTER.CHECK_ITEM.ARPING_ACCESS";
        // The %% becomes % after formatting. stat -c %a prints the octal mode of the resolved
        // binary, and the grep wants a four-digit mode with setuid (leading 4 or 6) and execute
        // bits set for everyone.
        String cmd = String.format("arping_c=`readlink -e %s/arping` && stat -c %%a $arping_c | grep -w \"[4|6][1|3|5|7]\\{3\\}\" | wc -l", shellQuote(arpingDir));
        ExecResult result = this.unixCmd.exec(cmd);
        // Success needs at least one matching mode line; a non-resolving path or a wrong mode both
        // give "0" or empty output.
        if (result.isReturnOk() && StringUtils.isNotBlank(result.getSingleLine()) && !result.getSingleLine().equals("0")) {
            return CheckItem.success(key);
        }
        return CheckItem.error(key, "", "incorrect");
    }


    /**
     * readlink -e crontab 2>/dev/null
     *
     * @param crontabDir
     * @return
     */
    @Override
    public CheckItem checkCrontabCommandPath(String crontabDir) {
        String key = "RW_CLUSTER.CHECK_ITEM.CRONTAB_PATH";
        String cmd = String.format("readlink -e %s/crontab 2>/dev/null", shellQuote(crontabDir));
        ExecResult result = this.unixCmd.exec(cmd);
        if (result.isReturnOk() && StringUtils.isNotBlank(result.getContent())) {
            return CheckItem.success(key);
        }
        return CheckItem.error(key, "", String.format("%s incorrect", crontabDir));
    }


    /**
     * crontab_c=`readlink -e crontab` && stat -c %a $crontab_c | grep -w "[4|6][1|3|5|7]\{3\}" | wc -l
     *
     * @param crontabDir
     * @return
     */
    @Override
    public CheckItem checkCrontabAccess(String crontabDir) {
        String key = "RW_CLUSTER.CHECK_ITEM.CRONTAB_ACCESS";
        // This is the same mode test as checkArpingAccess, applied to the resolved crontab binary.
        String cmd = String.format("crontab_c=`readlink -e %s/crontab` && stat -c %%a $crontab_c | grep -w \"[4|6][1|3|5|7]\\{3\\}\" | wc -l", shellQuote(crontabDir));
        ExecResult result = this.unixCmd.exec(cmd);
        if (result.isReturnOk() && StringUtils.isNotBlank(result.getSingleLine()) && !result.getSingleLine().equals("0")) {
            return CheckItem.success(key);
        }
        return CheckItem.error(key, "", "incorrect");
    }

    /**
     * crontab -l 2>&1 |grep "not allowed" | wc -l
     *
     * @param username
     * @return
     */
    @Override
    public CheckItem checkUserCrontabAccess(String username) {
        String key = "RW_CLUSTER.CHECK_ITEM.USER_CRONTAB_ACCESS";
        // This runs crontab -l as whatever account the executor uses, and username appears only in
        // the error text. A permission refusal prints "not allowed", which is counted.
        String cmd = "crontab -l 2>&1 |grep \"not allowed\" | wc -l";
        ExecResult result = this.unixCmd.exec(cmd);
        // Unlike the access checks, success here requires the count to be exactly "0", meaning no
        // refusal line.
        if (result.isReturnOk() && StringUtils.isNotBlank(result.getSingleLine()) && result.getSingleLine().equals("0")) {
            return CheckItem.success(key);
        }
        return CheckItem.error(key, "", String.format("%s not allowed to use crontab", username));
    }


    /**
     * 检测虚拟IP是否可用  ping192.168.1.5 -c3
     *
     * @param pingDir
     * @param virtualIp
     * @return
     */
    @Override
    public CheckItem checkVirtualIp(String pingDir, String virtualIp, IPTypeEnum ipType) {
        String key = "RW_CLUSTER.CHECK_ITEM.VIRTUAL_IP";
        // For IPv4, the address format is validated before pinging. IPv6 addresses are pinged
        // without a format check, and any other type goes straight to success.
        if (IPTypeEnum.IPV4.equals(ipType)) {
            if (!ValidUtils.validIPV4(virtualIp)) {
                return CheckItem.error(key, "", "should be IP");
            }
            // Reaching the address means something already holds it, so a successful ping is the
            // failure case for a virtual IP.
            boolean pingResult = pingIPV4(pingDir, virtualIp);
            if (pingResult) {
                return CheckItem.error(key, "", String.format("%s Cannot use", virtualIp));
            }
        }

        if (IPTypeEnum.IPV6.equals(ipType)) {
            boolean pingSuccess = pingIPV6(pingDir, virtualIp);
            if (pingSuccess) {
                return CheckItem.error(key, "", String.format("%s Cannot use", virtualIp));
            }
        }

        return CheckItem.success(key);
    }

    /**
     * ping IPV4
     *
     * @param pingDir
     * @param ip
     * @return true==> can ping
     */
    private boolean pingIPV4(String pingDir, String ip) {
        // LANG is forced to English so the ping summary contains the word received for grep to
        // find. Both the directory and the IP are shell-quoted.
        String pingCmd = String.format("export LANG=en_US.UTF-8;%s/ping %s -c 3 2>/dev/null |grep -w 'received' |awk '{print $4}'", shellQuote(pingDir), shellQuote(ip));
        ExecResult result = this.unixCmd.exec(pingCmd);
        // awk prints the received count; callers take true as meaning the host answered.
        return result.isReturnOk() && NumberUtils.toInt(result.getSingleLine().trim()) > 0;
    }

    /**
     * ping IPV6
     *
     * @param pingDir
     * @param ip
     * @return true==>can ping
     */
    private boolean pingIPV6(String pingDir, String ip) {
        String pingCmd = String.format("export LANG=en_US.UTF-8;%s/ping6 %s -c 3 2>/dev/null |grep -w 'received' |awk '{print $4}'", shellQuote(pingDir), shellQuote(ip));
        ExecResult result = this.unixCmd.exec(pingCmd);
        return result.isReturnOk() && NumberUtils.toInt(result.getSingleLine().trim()) > 0;
    }


    /**
     * 检测 ping 信任sevrer
     *
     * @param pingDir
     * @param trustServers
     * @return
     */
    @Override
    public CheckItem checkTrustServer(String pingDir, String trustServers, IPTypeEnum ipType, boolean isHostname) {
        String key = "RW_CLUSTER.CHECK_ITEM.TRUST_SERVERS";
        // The server list is comma-separated, and each entry is trimmed before pinging.
        String[] servers = StringUtils.split(trustServers, ",");
        List<String> errorServers = new ArrayList<>();
        for (String server : servers) {
            boolean isSuccess = false;
            //ping IPV4
            if (IPTypeEnum.IPV4.equals(ipType)) {
                isSuccess = pingIPV4(pingDir, server.trim());
            }

            //ping IPV6
            if (IPTypeEnum.IPV6.equals(ipType)) {
                isSuccess = pingIPV6(pingDir, server.trim());
            }
            // Without isHostname, one reachable server is enough and the method returns at once.
            // With isHostname, every server must answer.
            if (isSuccess && !isHostname) {
                return CheckItem.success(key);
            }

            if (!isSuccess) {
                // The untrimmed entry is recorded, so the error text keeps any spaces from the
                // original list.
                errorServers.add(server);
            }
        }
        // This is reached in hostname mode when all pings succeeded. In IP mode it is reached only
        // when none succeeded, which falls through to the error.
        if (isHostname && errorServers.isEmpty()) {
            return CheckItem.success(key);
        }
        return CheckItem.error(key, "", String.format("%s Cannot ping", StringUtils.join(errorServers, ",")));
    }


    /**
     * 检测locale
     *
     * @param locale
     * @return
     */
    @Override
    public CheckItem checkLocale(String locale) {
        String key = "RW_CLUSTER.CHECK_ITEM.LOCALE";
        // The literal "default" skips the lookup entirely and passes.
        if ("default".equals(locale)) {
            return CheckItem.success(key);
        }

        // Hyphens are removed so en_US.UTF-8 becomes en_US.UTF8. grep -i -w then matches it
        // case-insensitively as a whole word against locale -a entries such as en_US.utf8.
        String tmpLocale = locale.replaceAll("-", "");
        String cmd = String.format("locale -a | grep -i -w %s 1>/dev/null 2>&1", shellQuote(tmpLocale));
        ExecResult result = this.unixCmd.exec(cmd);
        return result.isReturnOk() ? CheckItem.success(key) : CheckItem.error(key, "", String.format("[%s] not found", locale));
    }
}
