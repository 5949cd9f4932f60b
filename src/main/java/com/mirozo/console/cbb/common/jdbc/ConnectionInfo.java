/*
 * JDBC connection settings: host, port, database, user name and password.
 */
package com.mirozo.console.cbb.common.jdbc;

import lombok.Data;

/**
 * Carries five JDBC settings as plain strings, with Lombok-generated accessors. build sets all
 * five in one call. The port stays text, so nothing here checks that it is numeric.
 */
@Data
public class ConnectionInfo {

    private String host;

    private String port;

    private String database;

    private String username;

    private String password;

    public static ConnectionInfo build(String host, String port, String database, String username, String password) {
        ConnectionInfo conn = new ConnectionInfo();
        conn.setHost(host);
        conn.setPort(port);
        conn.setDatabase(database);
        conn.setUsername(username);
        conn.setPassword(password);
        return conn;
    }
}
