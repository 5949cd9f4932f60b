/*
 * Options for kbha: the host sent as --host, plus inherited exec settings.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class KbhaCmdOptions extends CmdOptions {

    private String host;
}
