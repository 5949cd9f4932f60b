/*
 * Runs sys_rman with one of six action words: backup, restore, info, verify, merge or expire. The
 * Exec is chosen through getExec(cmdOptions), and the ExecOptions come from the same options.
 * Every action shares one translation of the options into keyed values and bare flags, so whatever
 * fields are set are handed to whichever action is called.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the sys_rman tool with its backup, restore, info, verify, merge and
 * expire actions.
 */
public class SysRmanCmd extends AbstractCmd {

    /**
     * Appended straight onto binDir: "/opt/kes/bin/" plus backup gives "/opt/kes/bin/sys_rman
     * backup".
     */
    private static final String CMD_NAME = "sys_rman";

    public SysRmanCmd() {
        super();
    }

    public SysRmanCmd(Exec cmdExec) {
        super(cmdExec);
    }

    /**
     * cmdOptions must not be null. The same holds for every action below.
     */
    public ExecResult backup(String binDir, SysRmanCmdOptions cmdOptions) {
        String cmd = String.format("%s backup", binDir + CMD_NAME);
        return getExec(cmdOptions).exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult restore(String binDir, SysRmanCmdOptions cmdOptions) {
        String cmd = String.format("%s restore", binDir + CMD_NAME);
        return getExec(cmdOptions).exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult info(String binDir, SysRmanCmdOptions cmdOptions) {
        String cmd = String.format("%s info", binDir + CMD_NAME);
        return getExec(cmdOptions).exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult verify(String binDir, SysRmanCmdOptions cmdOptions) {
        String cmd = String.format("%s verify", binDir + CMD_NAME);
        return getExec(cmdOptions).exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult merge(String binDir, SysRmanCmdOptions cmdOptions) {
        String cmd = String.format("%s merge", binDir + CMD_NAME);
        return getExec(cmdOptions).exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult expire(String binDir, SysRmanCmdOptions cmdOptions) {
        String cmd = String.format("%s expire", binDir + CMD_NAME);
        return getExec(cmdOptions).exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * The keyed options are added in a fixed order, config first and target last, followed by the
     * two flags. Each is a separate ExecParam entry, not part of the command
     * string.
     */
    private List<ExecParam> toCmdOptions(SysRmanCmdOptions options) {

        List<ExecParam> execParams = new ArrayList<>();
        addExecParam(execParams, "--config", options.getConfig());
        addExecParam(execParams, "--stanza", options.getStanza());
        addExecParam(execParams, "--type", options.getType());
        addExecParam(execParams, "--set", options.getSet());
        addExecParam(execParams, "--merge_action", options.getMergeAction());
        addExecParam(execParams, "--repo1-retention-full", options.getRepo1RetentionFull());
        addExecParam(execParams, "--output", options.getOutput());
        addExecParam(execParams, "--tablespace-map", options.getTablespaceMap());
        addExecParam(execParams, "--tablespace-map-all", options.getTablespaceMapAll());
        // A time target holds a space, so it goes in double quotes.
        addQuoteExecParam(execParams, "--target", options.getTarget());

        // These two are bare keys, governed only by their booleans and never given a value.
        addExecParamKey(execParams, options.isArchiveCopy(), "--archive-copy");
        addExecParamKey(execParams, options.isDelta(), "--delta");

        return execParams;

    }

}
