/*
 * JDBC connection settings for an instance on this machine: the host is always localhost and the
 * database always test, so only the port and the login vary.
 */
package com.mirozo.console.cbb.instance.model;

public class ConnectionInfo extends com.mirozo.console.cbb.common.jdbc.ConnectionInfo {

    public ConnectionInfo(String port, String username, String password) {
        setHost("localhost");
        setDatabase("test");
        setPort(port);
        setUsername(username);
        setPassword(password);
    }
}
