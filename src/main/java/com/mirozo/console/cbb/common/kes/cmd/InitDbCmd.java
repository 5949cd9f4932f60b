/*
 * Runs the initdb program from a given bin directory. It turns InitDbCmdOptions into command-line
 * parameters and hands them, with the options' exec settings, to the injected Exec.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class InitDbCmd extends AbstractCmd {

    public InitDbCmd(Exec cmdExec) {
        super(cmdExec);
    }

    public ExecResult initdb(String binDir, InitDbCmdOptions options) {
        // binDir is joined without a separator, so it must end with one: "/opt/kes/bin/" gives
        // "/opt/kes/bin/initdb".
        String cmd = binDir + "initdb";
        return exec.exec(cmd, toCmdOptions(options), options.getExecOption());
    }

    private List<ExecParam> toCmdOptions(InitDbCmdOptions options) {
        // Parameters are appended in this fixed order, which is the order they are passed to exec.
        List<ExecParam> cmdOptions = new ArrayList<>();
        addExecParam(cmdOptions, "--kingbase_data", options.getKingbaseData());
        addExecParam(cmdOptions, "--dbmode", options.getDbMode());
        addExecParam(cmdOptions, "--block-size", options.getBlockSize());
        addExecParam(cmdOptions, "--username", options.getUsername());
        addExecParam(cmdOptions, "--ssoname", options.getSsoname());
        addExecParam(cmdOptions, "--saoname", options.getSaoname());
        addExecParam(cmdOptions, "--auth-host", options.getAuthHost());
        // linux专属
        if (SystemUtils.isLinuxSystem()) {
            // On Linux, --auth-local is sent with "trust" unless the options changed it; on other
            // systems it is never sent.
            addExecParam(cmdOptions, "--auth-local", options.getAuthLocal());
        }
        addExecParam(cmdOptions, "--pwfile", options.getPwfile());
        addExecParam(cmdOptions, "--encoding", options.getEncoding());
        addExecParam(cmdOptions, "--locale", options.getLocale());
        if (options.isEnableCI()) {
            // --enable-ci is a bare flag with no value, added only when enableCI is true.
            cmdOptions.add(new ExecParam("--enable-ci"));
        }
        return cmdOptions;
    }

}
