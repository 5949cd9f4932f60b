/*
 * Holds the shared options for a sys_backup.sh call. It adds no fields of its own, and its
 * constructors only set the inherited exec and execOption fields, alone or together.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The sys_backup.sh options
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class SysBackupShCmdOptions extends CmdOptions {

    public SysBackupShCmdOptions() {
        super();
    }

    public SysBackupShCmdOptions(ExecOptions execOptions) {
        this.execOption = execOptions;
    }

    public SysBackupShCmdOptions(Exec exec) {
        this.exec = exec;
    }

    /**
     * Sets both fields, so one object chooses both the executor and its execution options.
     */
    public SysBackupShCmdOptions(Exec exec, ExecOptions execOptions) {
        this.exec = exec;
        this.execOption = execOptions;
    }

}
