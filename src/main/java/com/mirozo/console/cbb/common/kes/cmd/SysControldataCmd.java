/*
 * Runs sys_controldata against a database data directory, passed as --kingbase-data. Both call
 * overloads build binDir plus the tool name and send it through the inherited exec field, with the
 * parameters from toCmdOptions.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The sys_controldata
 */
public class SysControldataCmd extends AbstractCmd {

    private static final String CMD_NAME = "sys_controldata";

    public SysControldataCmd(Exec exec) {
        super(exec);

    }

    /**
     * Use this overload when the call needs its own ExecOptions, since those come from cmdOptions.
     */
    public ExecResult call(String binDir, SysControldataOptions cmdOptions) {
        String cmd = binDir + CMD_NAME;
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * Builds a fresh options object in which only the data dir is set. The ExecOptions stay at the
     * defaults of a new SysControldataOptions.
     */
    public ExecResult call(String  binDir, String  dataDir) {
        SysControldataOptions cmdOptions = new SysControldataOptions();
        cmdOptions.setKingbaseData(dataDir);
        String cmd = binDir + CMD_NAME;
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    private List<ExecParam> toCmdOptions(SysControldataOptions options) {

        List<ExecParam> execParams = new ArrayList<>();
        // The only parameter is the data dir, paired with its key.
        addExecParam(execParams, "--kingbase-data", options.getKingbaseData());
        return execParams;

    }

}
