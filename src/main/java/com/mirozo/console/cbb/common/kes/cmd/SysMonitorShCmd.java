/*
 * Drives sys_monitor.sh with the start, stop, restart, set and change_password actions. Each
 * method formats binDir, the script name and the action word, then runs the result through the
 * inherited exec field with positional arguments built by toCmdOptions. The overloads that take
 * only binDir pass a new, empty options object, so the script gets no superuser, no passwords and
 * no flag.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SysMonitorShCmd extends AbstractCmd {

    private static final String CMD_NAME = "sys_monitor.sh";

    public SysMonitorShCmd(Exec cmdExec) {
        super(cmdExec);

    }

    /**
     * Besides being run here, start is the target of the binDir-only overload.
     */
    public ExecResult start(String binDir, SysMonitorShCmdOptions cmdOptions) {
        String cmd = String.format("%s start", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult start(String binDir) {
        SysMonitorShCmdOptions cmdOptions = new SysMonitorShCmdOptions();
        return start(binDir, cmdOptions);
    }

    public ExecResult stop(String binDir, SysMonitorShCmdOptions cmdOptions) {
        String cmd = String.format("%s stop", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult stop(String binDir) {
        SysMonitorShCmdOptions cmdOptions = new SysMonitorShCmdOptions();
        return stop(binDir, cmdOptions);
    }

    public ExecResult restart(String binDir, SysMonitorShCmdOptions cmdOptions) {
        String cmd = String.format("%s restart", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    public ExecResult restart(String binDir) {
        SysMonitorShCmdOptions cmdOptions = new SysMonitorShCmdOptions();
        return restart(binDir, cmdOptions);
    }

    public ExecResult set(String binDir, SysMonitorShCmdOptions cmdOptions) {
        String cmd = String.format("%s set", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * The action word is change_password, spelled with an underscore, unlike the Java method name.
     */
    public ExecResult changePassword(String binDir, SysMonitorShCmdOptions cmdOptions) {
        String cmd = String.format("%s change_password", binDir + CMD_NAME);
        return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
    }

    /**
     * The arguments are positional and always in this order: superuser, superuser password, esrep
     * password, then --continue_on_failed. A blank value is skipped rather than left empty, so the
     * later values move forward. With a blank superuser and password "x", "'x'" becomes the first
     * argument.
     */
    private List<ExecParam> toCmdOptions(SysMonitorShCmdOptions options) {

        List<ExecParam> execParams = new ArrayList<>();
        // Superuser
        if (StringUtils.isNotBlank(options.getSuperuser())) {
            execParams.add(new ExecParam(options.getSuperuser()));
        }
        // Password, single-quoted with embedded quotes escaped for the shell
        if (StringUtils.isNotBlank(options.getSuperPassword())) {
            // Every ' becomes '\'' and the whole value is wrapped in quotes, so it's becomes
            // 'it'\''s'. The shell then reads it as one literal word.
            execParams.add(new ExecParam(String.format("\'%s\'", options.getSuperPassword().replace("'", "'\\''"))));
        }

        // esrep password
        if (StringUtils.isNotBlank(options.getEsrepPassword())) {
            // Quoted in the same way as the superuser password.
            execParams.add(new ExecParam(String.format("\'%s\'", options.getEsrepPassword().replace("'", "'\\''"))));
        }

        // isContinueOnFailed
        addExecParamKey(execParams, options.isContinueOnFailed(), "--continue_on_failed");

        return execParams;

    }

}
