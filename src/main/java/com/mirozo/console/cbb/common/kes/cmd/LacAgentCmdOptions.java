/*
 * Options for lac_agent: --host, --port, --type and --log values and the --force and --nocrontab flags, plus inherited exec settings.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class LacAgentCmdOptions extends CmdOptions {

    private String host;

    private String port;

    private String type;

    private String log;

    private boolean force;

    private boolean nocrontab;
}
