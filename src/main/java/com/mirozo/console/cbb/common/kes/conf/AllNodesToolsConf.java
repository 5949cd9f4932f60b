/*
 * Database connection settings of the cluster tools configuration file: user, password, port and
 * database name.
 */
package com.mirozo.console.cbb.common.kes.conf;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class AllNodesToolsConf extends ConfFile {

    private String dbUser;

    private String dbPassword;

    private String dbPort;

    private String dbName;
}
