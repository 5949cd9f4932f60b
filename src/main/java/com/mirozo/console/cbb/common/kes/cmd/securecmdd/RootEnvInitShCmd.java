/*
 * Runs the root_env_init.sh script from a given bin directory through the inherited exec helper.
 * Both init overloads end in the options version, which passes the username as the only positional
 * argument when it is not blank.
 */
package com.mirozo.console.cbb.common.kes.cmd.securecmdd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RootEnvInitShCmd extends AbstractCmd {
    private static final String CMD_NAME = "root_env_init.sh";

    public RootEnvInitShCmd(Exec cmdExec) {
        super(cmdExec);
    }

    /**
     * 执行root_env_init.sh
     * @param binDir            KES二进制文件的目录
     * @param options           命令选项参数
     * @return 执行结果
     */
    public ExecResult init(String binDir, RootEnvInitShCmdOptions options) {
        // The path is plain concatenation, so binDir must end with a path separator, e.g. "bin/"
        // gives "bin/root_env_init.sh".
        String cmd = binDir + CMD_NAME;
        return exec.exec(cmd, toCmdOptions(options), options.getExecOption());
    }

    /**
     * 执行root_env_init.sh
     *
     * @param binDir            KES二进制文件的目录
     * @param username          目标系统用户名
     * @return 执行结果
     */
    public ExecResult init(String binDir, String username) {
        RootEnvInitShCmdOptions options = new RootEnvInitShCmdOptions();
        options.setUsername(username);

        return init(binDir, options);
    }

    private List<ExecParam> toCmdOptions(RootEnvInitShCmdOptions options) {
        List<ExecParam> cmdOptions = new ArrayList<>();
        // A null, empty or whitespace-only username adds no argument, so the script then runs with
        // no arguments at all.
        if (StringUtils.isNotBlank(options.getUsername())) {
            cmdOptions.add(new ExecParam(options.getUsername()));
        }

        return cmdOptions;
    }

}
