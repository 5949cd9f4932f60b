/*
 * Builds sys_backup.sh command lines and runs them through an Exec. Each action method joins
 * binDir, the script name and one action word, picks the Exec with getExec(cmdOptions), and hands
 * over the ExecOptions held in the options. toCmdOptions returns an empty parameter list, so the
 * action word is the only argument the script gets.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the sys_backup.sh script with its init, start, stop, pause and unpause
 * actions.
 */
public class SysBackupShCmd extends AbstractCmd {

    /**
     * Appended straight onto binDir, so binDir must end with a path separator: "/opt/kes/bin/"
     * gives "/opt/kes/bin/sys_backup.sh".
     */
    private static final String CMD_NAME = "sys_backup.sh";

    public SysBackupShCmd() {
        super();
    }

    public SysBackupShCmd(Exec cmdExec) {
        super(cmdExec);
    }

    /**
     * Returns the same text that init runs, without running it, so callers can show or log the
     * command.
     */
    public String getInitCmd(String binDir) {
        return String.format("%s init", binDir + CMD_NAME);
    }

    /**
     * cmdOptions must not be null, because both getExec and getExecOption are called on it.
     */
    public ExecResult init(String binDir, SysBackupShCmdOptions cmdOptions) {
        String cmd = String.format("%s init", binDir + CMD_NAME);
        return getExec(cmdOptions).exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult start(String binDir, SysBackupShCmdOptions cmdOptions) {
        String cmd = String.format("%s start", binDir + CMD_NAME);
        return getExec(cmdOptions).exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult stop(String binDir, SysBackupShCmdOptions cmdOptions) {
        String cmd = String.format("%s stop", binDir + CMD_NAME);
        return getExec(cmdOptions).exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult pause(String binDir, SysBackupShCmdOptions cmdOptions) {
        String cmd = String.format("%s pause", binDir + CMD_NAME);
        return getExec(cmdOptions).exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult unpause(String binDir, SysBackupShCmdOptions cmdOptions) {
        String cmd = String.format("%s unpause", binDir + CMD_NAME);
        return getExec(cmdOptions).exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * Takes the options but reads nothing from them, so every action runs with no extra
     * parameters.
     */
    private List<ExecParam> toCmdOptions(SysBackupShCmdOptions options) {

        List<ExecParam> execParams = new ArrayList<>();
        return execParams;

    }

}
