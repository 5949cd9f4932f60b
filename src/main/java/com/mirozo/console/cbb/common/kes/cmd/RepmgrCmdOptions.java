/*
 * Options for repmgr: connection values (--host, --port, --username, --dbname) and the --siblings-follow, --dry-run, --force-rewind and --no-check-wal flags, plus inherited exec settings.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class RepmgrCmdOptions extends CmdOptions {

    private String host;

    private String port;

    private String username;

    private String dbname;

    private boolean siblingsFollow;

    private boolean dryRun;

    private boolean forceRewind;

    private boolean noCheckWal;
}
