/*
 * Wraps the repmgr subcommands used to inspect and manage a cluster: cluster show, service status,
 * pause and unpause, standby switchover and promote, and node rejoin. Each action puts its
 * two-word subcommand in the command string and passes options built by one shared mapping, so
 * every option on RepmgrCmdOptions applies to whichever action runs.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.ArrayList;
import java.util.List;

public class RepmgrCmd extends AbstractCmd {
    private static final String CMD_NAME = "repmgr";

    public RepmgrCmd(Exec cmdExec) {
        super(cmdExec);
    }

    public ExecResult clusterShow(String binDir, RepmgrCmdOptions cmdOptions) {
        // The subcommand words follow the binary name: binDir "/bin/" yields "/bin/repmgr cluster
        // show". binDir must therefore end with a separator.
        String cmd = String.format("%s cluster show", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * The convenience overloads use a fresh RepmgrCmdOptions, so the connection flags and exec
     * option come from its defaults.
     */
    public ExecResult clusterShow(String binDir) {
        return clusterShow(binDir, new RepmgrCmdOptions());
    }

    public ExecResult serviceStatus(String binDir, RepmgrCmdOptions cmdOptions) {
        String cmd = String.format("%s service status", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult serviceStatus(String binDir) {
        return serviceStatus(binDir, new RepmgrCmdOptions());
    }

    /**
     * Pausing and the later unpause are two separate invocations, and this class keeps no state
     * linking them.
     */
    public ExecResult servicePause(String binDir, RepmgrCmdOptions cmdOptions) {
        String cmd = String.format("%s service pause", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult serviceUnPause(String binDir, RepmgrCmdOptions cmdOptions) {
        String cmd = String.format("%s service unpause", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * Switchover and promote take the same full option set. Switches such as --dry-run or
     * --siblings-follow are sent only if the caller set them.
     */
    public ExecResult standbySwitchover(String binDir, RepmgrCmdOptions cmdOptions) {
        String cmd = String.format("%s standby switchover", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult standbyPromote(String binDir, RepmgrCmdOptions cmdOptions) {
        String cmd = String.format("%s standby promote", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }


    public ExecResult nodeRejoin(String binDir, RepmgrCmdOptions cmdOptions) {
        String cmd = String.format("%s node rejoin", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * The connection values are emitted in host, port, username, dbname order, followed by the
     * siblings-follow, dry-run, force-rewind and no-check-wal switches according to their
     * booleans. Nothing here checks which switches a given subcommand accepts.
     */
    private List<ExecParam> toCmdOptions(RepmgrCmdOptions options) {
        List<ExecParam> execParams = new ArrayList<>();
        addExecParam(execParams, "--host", options.getHost());
        addExecParam(execParams, "--port", options.getPort());
        addExecParam(execParams, "--username", options.getUsername());
        addExecParam(execParams, "--dbname", options.getDbname());
        addExecParamKey(execParams, options.isSiblingsFollow(), "--siblings-follow");
        addExecParamKey(execParams, options.isDryRun(), "--dry-run");
        addExecParamKey(execParams, options.isForceRewind(), "--force-rewind");
        addExecParamKey(execParams, options.isNoCheckWal(), "--no-check-wal");
        return execParams;
    }
}
