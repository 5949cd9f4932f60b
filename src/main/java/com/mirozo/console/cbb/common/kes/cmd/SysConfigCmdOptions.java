/*
 * Carries the single configure flag that SysConfigCmd turns into --configure. A new object has it
 * false.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The sys_config option is --configure
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class SysConfigCmdOptions extends CmdOptions {

    private boolean configure;

}
