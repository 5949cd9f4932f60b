/*
 * Holds the switches and paths that KingbaseCmd maps to kingbase arguments. Lombok @Data generates
 * the getters that the mapping reads, and getExecOption is inherited from CmdOptions.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;
import lombok.Data;

@Data
public class KingbaseCmdOptions extends CmdOptions {

    /**
     * --version
     */
    private boolean showVersion;


    /**
     * --check-license
     */
    private boolean checkLicense;

    /**
     * -D dataDir
     */
    private String dataDir;

    /**
     * -L licenseFile
     */
    private String licenseFile;
}
