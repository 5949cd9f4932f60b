/*
 * Drives the repmgr.sh script for database init, start and stop, creation of primary, standby and
 * witness nodes, and editing a configuration parameter. Options reach the script as bare
 * positional values rather than flags, so their order in toCmdOptions matters. The overloads that
 * take a password or primary host fill only those fields of a fresh RepmgrShCmdOptions.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.ArrayList;
import java.util.List;

public class RepmgrShCmd extends AbstractCmd {
    private static final String CMD_NAME = "repmgr.sh";

    public RepmgrShCmd(Exec cmdExec) {
        super(cmdExec);
    }

    public ExecResult initdb(String binDir, RepmgrShCmdOptions cmdOptions) {
        // Each action word follows the script name inside the command string, for example
        // "/bin/repmgr.sh initdb", with the positional values after it.
        String cmd = String.format("%s initdb", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult startdb(String binDir, RepmgrShCmdOptions cmdOptions) {
        String cmd = String.format("%s startdb", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult stopdb(String binDir, RepmgrShCmdOptions cmdOptions) {
        String cmd = String.format("%s stopdb", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult stopdb(String binDir) {
        return stopdb(binDir, new RepmgrShCmdOptions());
    }

    public ExecResult createPrimaryNode(String binDir, RepmgrShCmdOptions cmdOptions) {
        String cmd = String.format("%s create_primary_node", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult createPrimaryNode(String binDir, String password) {
        RepmgrShCmdOptions cmdOptions = new RepmgrShCmdOptions();
        cmdOptions.setPassword(password);
        return createPrimaryNode(binDir, cmdOptions);
    }

    public ExecResult createStandbyNode(String binDir, RepmgrShCmdOptions cmdOptions) {
        String cmd = String.format("%s create_standby_node", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult createStandbyNode(String binDir, String primaryNodeHost) {
        RepmgrShCmdOptions cmdOptions = new RepmgrShCmdOptions();
        cmdOptions.setPrimaryNodeHost(primaryNodeHost);
        return createStandbyNode(binDir, cmdOptions);
    }


    public ExecResult createWitnessNode(String binDir, RepmgrShCmdOptions cmdOptions) {
        String cmd = String.format("%s create_witness_node", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * Both values are set, and the mapping emits the password before the primary host, so the
     * script receives them in that order.
     */
    public ExecResult createWitnessNode(String binDir, String password, String primaryNodeHost) {
        RepmgrShCmdOptions cmdOptions = new RepmgrShCmdOptions();
        cmdOptions.setPassword(password);
        cmdOptions.setPrimaryNodeHost(primaryNodeHost);
        return createWitnessNode(binDir, cmdOptions);
    }

    public ExecResult changeOrAddParm(String binDir, String key, String value){
        // The key and value are joined with "=" and quoted into the command string itself: key
        // max_connections and value 200 give 'max_connections=200'. The fresh options object
        // supplies the exec option.
        String cmd = String.format("%s change_or_add_parm %s", binDir + CMD_NAME, shellQuote(key + "=" + value));
        RepmgrShCmdOptions cmdOptions = new RepmgrShCmdOptions();
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());

    }


    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen). So a'b becomes 'a'\''b', which a POSIX shell reads as one word.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Values go out in password, waldir, primary node host order. No flag names are attached, so
     * the script can tell them apart only by position.
     */
    private List<ExecParam> toCmdOptions(RepmgrShCmdOptions options) {
        List<ExecParam> execParams = new ArrayList<>();
        addExecParamValue(execParams, options.getPassword());
        addExecParamValue(execParams, options.getWaldir());
        addExecParamValue(execParams, options.getPrimaryNodeHost());
        return execParams;
    }
}
