/*
 * Runs binDir plus "sys_config" through the inherited exec field, not through getExec(cmdOptions).
 * It adds --configure only when the options' configure flag asks for it.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the sys_config tool.
 */
public class SysConfigCmd extends AbstractCmd {

    public SysConfigCmd(Exec cmdExec) {
        super(cmdExec);
    }

    public ExecResult sysConfig(String binDir, SysConfigCmdOptions cmdOptions) {

        // No separator is added, so binDir must end with one.
        String cmd = binDir + "sys_config";
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    private List<ExecParam> toCmdOptions(SysConfigCmdOptions options) {

        List<ExecParam> execParams = new ArrayList<>();
        // The flag carries no value: it is either present or left out, depending on configure.
        addExecParamKey(execParams, options.isConfigure(), "--configure");

        return execParams;

    }

}
