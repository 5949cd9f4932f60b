/*
 * Base options for a command run: an optional Exec override and execution options initialised to a
 * fresh ExecOptions.
 */
package com.mirozo.console.cbb.common.cmd;

import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecOptions;

import lombok.Data;

/**
 * 命令行选项
 */
@Data
public abstract class CmdOptions {
    protected Exec exec;
    protected ExecOptions execOption = new ExecOptions();
}
