/*
 * Unix-specific options type adding nothing to CmdOptions, taken by the option overloads of
 * UnixCmd.
 */
package com.mirozo.console.cbb.common.cmd;

public class UnixCmdOptions extends CmdOptions {
}
