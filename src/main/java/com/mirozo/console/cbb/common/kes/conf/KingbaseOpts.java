/*
 * Holds the bin, data and install directory paths of a Kingbase ES server, as filled in by
 * KingbaseOptsParse.
 */
package com.mirozo.console.cbb.common.kes.conf;

import lombok.Data;

@Data
public class KingbaseOpts {
    /**
     * kes bin目录
     * e.g /opt/Kingbase/ES/V8R6/Server/bin
     */
    private String binDir;

    /**
     * 数据目录
     */
    private String dataDir;

    /**
     * kes安装目录
     * e.g /opt/Kingbase/ES/V8R6/Server
     */
    private String serverDir;

}
