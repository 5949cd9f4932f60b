/*
 * One row of the editable authentication rule table: connection type, database, user, address and
 * auth method. rowIndex is the table row the record was taken from, set when a row is edited so
 * the edited record can replace that row.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

import lombok.Data;

@Data
public class AuthParamsRecord {
    private String type;

    private String database;

    private String user;

    private String ipAddress;

    private String authMethod;

    private int rowIndex;
}
