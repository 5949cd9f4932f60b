/*
 * Runs the kbha tool's rejoin action through the shared Exec. The public method builds the base
 * command string from the bin directory, turns a KbhaCmdOptions into an ExecParam list, and passes
 * both, along with the options' exec option, to exec.exec.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.ArrayList;
import java.util.List;

public class KbhaCmd extends AbstractCmd {
    private static final String CMD_NAME = "kbha";

    public KbhaCmd(Exec cmdExec) {
        super(cmdExec);
    }

    public ExecResult rejoin(String binDir, KbhaCmdOptions options) {
        // binDir is concatenated with no separator added, so it must end with one: "/opt/kes/bin/"
        // gives "/opt/kes/bin/kbha -A rejoin".
        String cmd = String.format("%s -A rejoin", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(options), options.getExecOption());
    }

    /**
     * This overload sets only the host on a fresh options object, so every other setting comes
     * from that object's defaults.
     */
    public ExecResult rejoin(String binDir, String host) {
        KbhaCmdOptions cmdOptions = new KbhaCmdOptions();
        cmdOptions.setHost(host);
        return rejoin(binDir, cmdOptions);
    }

    private List<ExecParam> toCmdOptions(KbhaCmdOptions options) {
        List<ExecParam> execParams = new ArrayList<>();
        // long options
        addExecParam(execParams, "--host", options.getHost());
        return execParams;
    }
}
