/*
 * Drives the sys_HAscmdd.sh script through its init, start, stop, restart and uninstall
 * subcommands. Every variant builds the command text as the script path followed by the subcommand
 * word. It hands that text to the inherited exec helper together with the options' exec option.
 * The no-options overloads just pass a fresh default options object. No state is kept between
 * calls, so the subcommands can be issued in whatever order the caller needs.
 */
package com.mirozo.console.cbb.common.kes.cmd.securecmdd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.ArrayList;
import java.util.List;

/**
 * KES脚本sys_HAscmdd.sh的命令类
 *
 */
public class SysHAscmddShCmd extends AbstractCmd {
    private static final String CMD_NAME = "sys_HAscmdd.sh";

    public SysHAscmddShCmd(Exec cmdExec) {
        super(cmdExec);
    }

    /**
     * Plain concatenation, so binDir must end with a path separator, e.g. "bin/" yields
     * "bin/sys_HAscmdd.sh".
     */
    private String getCmdPath(String binDir) {
        return binDir + CMD_NAME;
    }

    /**
     * 执行sys_HAscmdd.sh init
     * @param binDir    KES二进制文件的目录
     * @param cmdOptions    命令选项参数
     * @return 执行结果
     */
    public ExecResult init(String binDir, SysHAscmddShCmdOptions cmdOptions) {
        // The subcommand is part of the command string rather than a parameter, so "bin/" becomes
        // "bin/sys_HAscmdd.sh init".
        String cmd = String.format("%s init", getCmdPath(binDir));
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * 执行sys_HAscmdd.sh init
     *
     * @param binDir            KES二进制文件的目录
     * @return 执行结果
     */
    public ExecResult init(String binDir) {
        // A fresh options object carries whatever exec option CmdOptions starts with, so this
        // equals calling the two-argument form with default options.
        return init(binDir, new SysHAscmddShCmdOptions());
    }

    /**
     * 执行sys_HAscmdd.sh start
     * @param binDir    KES二进制文件的目录
     * @param cmdOptions    命令选项参数
     * @return 执行结果
     */
    public ExecResult start(String binDir, SysHAscmddShCmdOptions cmdOptions) {
        String cmd = String.format("%s start", getCmdPath(binDir));
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * 执行sys_HAscmdd.sh start
     *
     * @param binDir            KES二进制文件的目录
     * @return 执行结果
     */
    public ExecResult start(String binDir) {
        return start(binDir, new SysHAscmddShCmdOptions());
    }

    /**
     * 执行sys_HAscmdd.sh stop
     * @param binDir    KES二进制文件的目录
     * @param cmdOptions    命令选项参数
     * @return 执行结果
     */
    public ExecResult stop(String binDir, SysHAscmddShCmdOptions cmdOptions) {
        String cmd = String.format("%s stop", getCmdPath(binDir));
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * 执行sys_HAscmdd.sh stop
     *
     * @param binDir            KES二进制文件的目录
     * @return 执行结果
     */
    public ExecResult stop(String binDir) {
        return stop(binDir, new SysHAscmddShCmdOptions());
    }

    /**
     * 执行sys_HAscmdd.sh restart
     * @param binDir    KES二进制文件的目录
     * @param cmdOptions    命令选项参数
     * @return 执行结果
     */
    public ExecResult restart(String binDir, SysHAscmddShCmdOptions cmdOptions) {
        String cmd = String.format("%s restart", getCmdPath(binDir));
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * 执行sys_HAscmdd.sh uninstall
     * @param binDir    KES二进制文件的目录
     * @param cmdOptions    命令选项参数
     * @return 执行结果
     */
    public ExecResult uninstall(String binDir, SysHAscmddShCmdOptions cmdOptions) {
        String cmd = String.format("%s uninstall", getCmdPath(binDir));
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * 执行sys_HAscmdd.sh uninstall
     *
     * @param binDir            KES二进制文件的目录
     * @return 执行结果
     */
    public ExecResult uninstall(String binDir) {
        return uninstall(binDir, new SysHAscmddShCmdOptions());
    }

    /**
     * Always returns a new empty list: the subcommand is already in the command string, and
     * nothing in the options object becomes a script argument, so only its exec option affects a
     * call.
     */
    private List<ExecParam> toCmdOptions(SysHAscmddShCmdOptions options) {
        List<ExecParam> cmdOptions = new ArrayList<>();

        return cmdOptions;
    }

}
