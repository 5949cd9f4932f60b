/*
 * Options for KBchk.sh: the data directory sent as -D, plus inherited exec settings.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class KBchkShCmdOptions extends CmdOptions {

    private String dataDir;
}
