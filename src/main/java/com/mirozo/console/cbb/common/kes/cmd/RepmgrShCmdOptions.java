/*
 * Carries the password, WAL directory and primary node host for a repmgr.sh call, on top of the
 * shared CmdOptions fields.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The repmgr.sh options
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class RepmgrShCmdOptions extends CmdOptions {

    private String password;
    private String waldir;
    private String primaryNodeHost;

}
