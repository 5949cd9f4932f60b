/*
 * Options for root_env_init.sh: the user name passed as its positional argument, plus inherited exec settings.
 */
package com.mirozo.console.cbb.common.kes.cmd.securecmdd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class RootEnvInitShCmdOptions extends CmdOptions {

    private String username;
}
