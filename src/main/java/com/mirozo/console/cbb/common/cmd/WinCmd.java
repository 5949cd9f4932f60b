/*
 * Runs Windows service-control commands through the Exec given at construction.
 */
package com.mirozo.console.cbb.common.cmd;

import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecResult;

/**
 * Windows命令
 */
public class WinCmd extends AbstractCmd {

    public WinCmd(Exec cmdExec) {
        super(cmdExec);
    }

    /**
     * 查看服务详细信息
     *
     * @param serviceName 服务名称
     * @return ExecResult
     */
    public ExecResult scQuery(String serviceName) {
        // Queries the named service with sc and returns the raw ExecResult; the name is inserted
        // as given.
        String cmd = String.format("sc query %s", serviceName);
        return exec.exec(cmd);
    }


}
