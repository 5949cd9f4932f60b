/*
 * Runs the kingbase server binary in one-shot modes, such as version display or license check, and
 * returns the raw ExecResult. KingbaseCmdParser reads that output.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.ArrayList;
import java.util.List;

public class KingbaseCmd extends AbstractCmd {

    public KingbaseCmd(Exec cmdExec) {
        super(cmdExec);
    }

    /**
     * kingbase
     */
    public ExecResult kingbase(String binDir, KingbaseCmdOptions cmdOptions) {
        // No subcommand word is added, so the mode comes only from the flags. binDir is joined
        // without a separator, so it must already end with one.
        String cmd = binDir + "kingbase";
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * The long switches are emitted before the -D and -L value options.
     */
    private List<ExecParam> toCmdOptions(KingbaseCmdOptions options) {
        List<ExecParam> execParams = new ArrayList<>();
        // long options
        addExecParamKey(execParams, options.isShowVersion(), "--version");
        addExecParamKey(execParams, options.isCheckLicense(), "--check-license");
        // short options
        addExecParam(execParams, "-D", options.getDataDir());
        addExecParam(execParams, "-L", options.getLicenseFile());
        return execParams;
    }
}
