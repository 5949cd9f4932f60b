/*
 * Builds Unix shell command lines for files, processes and systemd services and runs each through
 * the Exec given at construction, returning its ExecResult unchanged. Arguments are inserted into
 * the command text as given.
 */
package com.mirozo.console.cbb.common.cmd;

import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.exec.remote.RemoteExec;

public class UnixCmd extends AbstractCmd {

    public UnixCmd(Exec exec) {
        super(exec);
    }

    public ExecResult unzipFile(String zipFilePath, String targetDir) {
        // Standard output is discarded; error output still reaches the result.
        String cmd = String.format("unzip %s -d %s 1>/dev/null", zipFilePath, targetDir);
        return exec.exec(cmd);
    }

    public ExecResult isExistPath(String path) {
        return exec.exec(String.format("ls %s", path));
    }

    public ExecResult notEmptyDir(String dir) {
        String[] cmd;
        // A pipe needs a shell, so local runs wrap the line in /bin/sh -c; find lists direct
        // children only and grep -q . succeeds if any line appears.
        if (exec instanceof RemoteExec) {
            // 远程执行时直接传入整条命令，本地执行时通过sh执行
            cmd = new String[]{String.format("find %s -mindepth 1 -maxdepth 1 | grep -q .", dir)};
        } else {
            cmd = new String[]{"/bin/sh", "-c", String.format("find %s -mindepth 1 -maxdepth 1 | grep -q .", dir)};
        }
        return exec.exec(cmd);
    }

    public ExecResult mkdirs(String dir) {
        String cmd = String.format("mkdir -p %s", dir);
        return exec.exec(cmd);
    }

    public ExecResult removeFile(String filePath) {
        String cmd = String.format("rm -f %s", filePath);
        return exec.exec(cmd);
    }

    public ExecResult removeDir(String dir) {
        String cmd = String.format("rm -rf %s", dir);
        return exec.exec(cmd);
    }

    public ExecResult getCharacterSet(UnixCmdOptions cmdOptions) {
        // Example: LANG=en_US.UTF-8 gives en_US.UTF-8 after the first awk and UTF-8 after the
        // second; a LANG value without a dot yields an empty line.
        String cmd = "locale | grep 'LANG=' | awk -F'=' '{print $2}' | awk -F'.' '{print $2}'";
        // Only the options' execOption is used; the command still runs on this instance's exec.
        return exec.exec(cmd, cmdOptions.getExecOption());
    }

    /**
     * 获取端口对应的pid
     */
    public ExecResult getPidByPort(int port) {
        // -t prints bare PIDs, one per line, so several processes listening on the port give
        // several lines.
        String cmd = String.format("lsof -t -i:%d -sTCP:LISTEN", port);
        return exec.exec(cmd);
    }

    /**
     * 获取pid对应的可执行命令路径
     */
    public ExecResult getCmdPathByPid(String pid) {
        // The link line ends in 'exe -> /usr/bin/java', so field 2 after '>' is ' /usr/bin/java'
        // with a leading space.
        String cmd = String.format("ls -l /proc/%s/exe | cut -d'>' -f2", pid);
        return exec.exec(cmd);
    }

    public ExecResult checkServiceFile(String serviceName) {
        // Run via bash -c for the redirection; all output is dropped, so only whether the command
        // succeeds tells if the unit exists.
        String[] cmd = {"/bin/bash", "-c", String.format("systemctl cat %s.service > /dev/null 2>&1", serviceName)};
        return exec.exec(cmd);
    }

    public ExecResult statusService(String serviceName) {
        // The name is passed as given, without the .service suffix that checkServiceFile adds.
        String cmd = String.format("systemctl status %s", serviceName);
        return exec.exec(cmd);
    }

    public ExecResult startService(String serviceName) {
        String cmd = String.format("systemctl start %s", serviceName);
        return exec.exec(cmd);
    }

    public ExecResult stopService(String serviceName) {
        String cmd = String.format("systemctl stop %s", serviceName);
        return exec.exec(cmd);
    }

    /**
     * 执行命令
     *
     * @param cmd 执行的命令
     * @return 执行结果
     */
    public ExecResult exec(String cmd) {
        return exec.exec(cmd);
    }

    /**
     * 执行命令
     *
     * @param cmd        执行的命令
     * @param cmdOptions 命令选项
     * @return 执行结果
     */
    public ExecResult exec(String cmd, UnixCmdOptions cmdOptions) {
        return exec.exec(cmd, cmdOptions.getExecOption());
    }

    /**
     * 执行命令
     *
     * @param cmd 执行的命令
     * @return 执行结果
     */
    public ExecResult exec(String[] cmd) {
        return exec.exec(cmd);
    }

    /**
     * 执行命令
     *
     * @param cmd        执行的命令
     * @param cmdOptions 命令选项
     * @return 执行结果
     */
    public ExecResult exec(String[] cmd, UnixCmdOptions cmdOptions) {
        return exec.exec(cmd, cmdOptions.getExecOption());
    }
}
