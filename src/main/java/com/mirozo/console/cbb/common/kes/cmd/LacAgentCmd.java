/*
 * Wraps the lac_agent tool for its plain, start, stop and status actions. Every action shares one
 * option mapping, so any option set on LacAgentCmdOptions reaches whichever action runs, after the
 * action word in the command string. binDir is joined directly to the tool name, so it needs a
 * trailing separator.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.ArrayList;
import java.util.List;

public class LacAgentCmd extends AbstractCmd {
    private static final String CMD_NAME = "lac_agent";

    public LacAgentCmd(Exec cmdExec) {
        super(cmdExec);
    }

    /**
     * Runs lac_agent with no action word, so only the mapped options reach the tool.
     */
    public ExecResult lacAgent(String binDir, LacAgentCmdOptions cmdOptions) {
        String cmd = binDir + CMD_NAME;
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult start(String binDir, LacAgentCmdOptions cmdOptions) {
        // The action word is part of the command string itself: binDir "/bin/" gives
        // "/bin/lac_agent start", followed by the mapped options.
        String cmd = String.format("%s start", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult stop(String binDir, LacAgentCmdOptions cmdOptions) {
        String cmd = String.format("%s stop", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * Uses a fresh LacAgentCmdOptions, so the flags and exec option are whatever that object holds
     * by default.
     */
    public ExecResult stop(String binDir) {
        return stop(binDir, new LacAgentCmdOptions());
    }

    public ExecResult status(String binDir, LacAgentCmdOptions cmdOptions) {
        String cmd = String.format("%s status", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult status(String binDir) {
        return status(binDir, new LacAgentCmdOptions());
    }

    /**
     * The value options come first, in host, port, type, log order. They are followed by the
     * --force and --nocrontab switches, each governed by its boolean.
     */
    private List<ExecParam> toCmdOptions(LacAgentCmdOptions options) {
        List<ExecParam> execParams = new ArrayList<>();
        // long options
        addExecParam(execParams, "--host", options.getHost());
        addExecParam(execParams, "--port", options.getPort());
        addExecParam(execParams, "--type", options.getType());
        addExecParam(execParams, "--log", options.getLog());
        addExecParamKey(execParams, options.isForce(), "--force");
        addExecParamKey(execParams, options.isNocrontab(), "--nocrontab");
        return execParams;
    }
}
