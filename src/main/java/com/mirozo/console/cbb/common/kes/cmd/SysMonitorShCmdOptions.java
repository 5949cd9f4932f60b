/*
 * Holds the sys_monitor.sh inputs: superuser, superuser password, esrep password and the
 * continue-on-failure flag.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class SysMonitorShCmdOptions extends CmdOptions {

    private String superuser;
    private String superPassword;
    private String esrepPassword;
    /**
     * Lombok keeps the accessor named isContinueOnFailed, which is what SysMonitorShCmd calls.
     */
    private boolean isContinueOnFailed = false;

}
