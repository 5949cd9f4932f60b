/*
 * One row of the authentication rules table: connection type, database, user, client address and
 * authentication method.
 */
package com.mirozo.console.cs.common.widgets.authParamsTable;

import lombok.Data;

@Data
public class AuthParamsRecord {

    private String type;

    private String database;

    private String user;

    private String ipAddress;

    private String authMethod;
}
