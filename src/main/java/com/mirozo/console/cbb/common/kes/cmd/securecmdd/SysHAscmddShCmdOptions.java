package com.mirozo.console.cbb.common.kes.cmd.securecmdd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;

/**
 * 命令选项
 *
 */
public class SysHAscmddShCmdOptions extends CmdOptions {
}
