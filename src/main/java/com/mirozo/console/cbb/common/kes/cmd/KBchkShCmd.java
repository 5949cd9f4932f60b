/*
 * Runs the KBchk.sh script from a bin directory, passing the data directory as -D along with the
 * options' exec settings to the injected Exec.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.ArrayList;
import java.util.List;

public class KBchkShCmd extends AbstractCmd {

    public KBchkShCmd(Exec cmdExec) {
        super(cmdExec);
    }

    public ExecResult call(String binDir, KBchkShCmdOptions options) {
        // As with initdb, binDir must end with a path separator, because the script name is
        // appended directly.
        String cmd = binDir + "KBchk.sh";
        return exec.exec(cmd, toCmdOptions(options), options.getExecOption());
    }

    private List<ExecParam> toCmdOptions(KBchkShCmdOptions options) {
        List<ExecParam> execParams = new ArrayList<>();
        addExecParam(execParams, "-D", options.getDataDir());
        return execParams;
    }
}
