/*
 * Runs single statements and queries against a Kingbase database over JDBC. Each public method
 * loads the kingbase8 driver and formats the URL from host, port and database. It then opens its
 * own connection and closes it with try-with-resources, so no connection is shared between calls.
 * The show and license helpers go through querySql with a one-column row mapper and return the
 * first row. A missing driver class surfaces as UnKnowException, while SQL errors propagate as
 * SQLException.
 */
package com.mirozo.console.cbb.common.jdbc;

import com.mirozo.console.cbb.common.exception.UnKnowException;
import com.mirozo.console.cbb.common.utils.RowMapper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class JdbcTemplate {

    private static final String JDBC_DRIVER_CLASS = "com.kingbase8.Driver";

    private static final String JDBC_URL_FORMAT = "jdbc:kingbase8://%s:%s/%s";

    public static boolean execSql(String host, String port, String database, String username, String password,
            String sql) throws SQLException {
        try {
            Class.forName(JDBC_DRIVER_CLASS);
            String url = String.format(JDBC_URL_FORMAT, host, port, database);
            try (Connection connection = DriverManager.getConnection(url, username, password);
                    Statement statement = connection.createStatement()) {
                // Statement.execute returns true only when the first result is a result set, so
                // statements such as ALTER USER give false even on success; failures arrive as
                // SQLException instead.
                return statement.execute(sql);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new UnKnowException(e);
        }
    }

    public static <T> List<T> querySql(ConnectionInfo conn, String sql, RowMapper<T> rowMapper) throws SQLException {
        List<T> result = new ArrayList<>();
        try {
            Class.forName(JDBC_DRIVER_CLASS);
            String url = String.format(JDBC_URL_FORMAT, conn.getHost(), conn.getPort(), conn.getDatabase());
            try (Connection connection = DriverManager.getConnection(url, conn.getUsername(), conn.getPassword());
                    Statement statement = connection.createStatement();
                    ResultSet rs = statement.executeQuery(sql);) {
                // The row number handed to the mapper is zero-based: the first row gets 0, the
                // second 1.
                int rowNum = 0;
                while (rs.next()) {
                    result.add(rowMapper.mapRow(rs, rowNum++));
                }
            }
            return result;
        } catch (ClassNotFoundException e) {
            throw new UnKnowException(e);
        }
    }

    public static String queryDatabaseMode(String host, String port, String database, String username, String password)
            throws SQLException {
        String sql = "show database_mode";
        ConnectionInfo conn = ConnectionInfo.build(host, port, database, username, password);
        List<String> rows = querySql(conn, sql, (rs, rowNum) -> rs.getString("database_mode"));
        // No row gives an empty string rather than null.
        return !rows.isEmpty() ? rows.get(0) : "";
    }

    public static String queryPasswordEncryption(String host, String port, String database, String username,
            String password) throws SQLException {
        String sql = "show password_encryption";
        ConnectionInfo conn = ConnectionInfo.build(host, port, database, username, password);
        List<String> rows = querySql(conn, sql, (rs, rowNum) -> rs.getString("password_encryption"));
        return !rows.isEmpty() ? rows.get(0) : "";
    }

    public static List<String> queryExtensionNames(String host, String port, String database, String username,
            String password) throws SQLException {
        String sql = "SELECT * FROM pg_extension";
        ConnectionInfo conn = ConnectionInfo.build(host, port, database, username, password);
        // One extension name per row of pg_extension, or an empty list when there are none.
        return querySql(conn, sql, (rs, rowNum) -> rs.getString("extname"));
    }

    public static boolean alterUserPassword(String host, String port, String database, String username, String password,
            String newPassword) throws SQLException {
        // 转义密码中的单引号，防止拼接的SQL被篡改
        String escapedPassword = newPassword == null ? null : newPassword.replace("'", "''");
        // User a"b with new password it's becomes ALTER USER "a""b" PASSWORD 'it''s', so embedded
        // quotes stay inside their literals.
        String sql = String.format("ALTER USER %s PASSWORD '%s'", quoteIdentifier(username), escapedPassword);
        // The connection logs in as the same user whose password is being changed, using the
        // current password, so those credentials must still be valid.
        return execSql(host, port, database, username, password, sql);
    }

    private static String quoteIdentifier(String identifier) {
        if (identifier == null) {
            return null;
        }
        // Inner double quotes are doubled before wrapping, so the name stays one quoted
        // identifier.
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    public static boolean isValidUsernameAndPassword(String host, String port, String database, String username,
            String password) {
        try {
            Class.forName(JDBC_DRIVER_CLASS);
            String url = String.format(JDBC_URL_FORMAT, host, port, database);
            // Success only means the server accepted the login; the connection is closed at once.
            try (Connection ignoredConnection = DriverManager.getConnection(url, username, password)) {
                return true;
            }
        } catch (ClassNotFoundException | SQLException ignored) {

        }
        // A missing driver and any SQLException (wrong credentials, unreachable host, unknown
        // database) all give false, so callers cannot tell these cases apart.
        return false;
    }

    public static String queryLicenseInfo(String host, String port, String database, String username, String password)
            throws SQLException {
        String sql = "select get_license_info() AS license_info";
        ConnectionInfo conn = ConnectionInfo.build(host, port, database, username, password);
        List<String> rows = querySql(conn, sql, (rs, rowNum) -> rs.getString("license_info"));
        return !rows.isEmpty() ? rows.get(0) : "";
    }

    public static Integer queryLicenseValidDays(String host, String port, String database, String username,
            String password) throws SQLException {
        String sql = "select get_license_validdays() AS validdays";
        ConnectionInfo conn = ConnectionInfo.build(host, port, database, username, password);
        List<Integer> rows = querySql(conn, sql, (rs, rowNum) -> rs.getInt("validdays"));
        // getInt yields 0 for SQL NULL, and an empty result also gives 0, so 0 cannot be told
        // apart from a missing value.
        return !rows.isEmpty() ? rows.get(0) : 0;
    }
}
