/*
 * Runs the lac_agentd.sh script from the given bin directory with no arguments. It uses the
 * single-argument exec call, so neither parameters nor an exec option are passed.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecResult;

public class LacAgentdShCmd extends AbstractCmd {
    public static final String CMD_NAME = "lac_agentd.sh";

    public LacAgentdShCmd(Exec cmdExec) {
        super(cmdExec);
    }
    public ExecResult lacAgentd(String binDir) {
        String cmd = binDir + CMD_NAME;
        return exec.exec(cmd);
    }
}
