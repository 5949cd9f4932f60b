/*
 * Stand-in for the database server's JDBC driver, under the class name JdbcTemplate loads. It
 * accepts jdbc:kingbase8: URLs, rewrites them to jdbc:postgresql: and hands on to the PostgreSQL
 * JDBC driver. Statements are wrapped so that "show database_mode", which PostgreSQL cannot
 * answer, reads the kes.database_mode setting the stand-in initdb writes, and so that the
 * functions sys_is_wal_replay_paused() and sys_wal_replay_resume() become PostgreSQL's pg_ names.
 * It is built with the tests only, never into the main artifact.
 */
package com.kingbase8;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Only statements from createStatement get the SQL rewriting: prepareStatement and prepareCall
 * hand back the PostgreSQL driver's own statements, so "show database_mode" or a sys_ replay
 * function sent through them reaches PostgreSQL unchanged. With the real driver, such statements
 * go to a server that understands those names.
 */
public class Driver implements java.sql.Driver {

    private static final String PREFIX = "jdbc:kingbase8:";

    private static final String PG_PREFIX = "jdbc:postgresql:";

    private static final String SHOW_DATABASE_MODE =
            "select current_setting('kes.database_mode', true) as database_mode";

    private final java.sql.Driver delegate = new org.postgresql.Driver();

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection connection = delegate.connect(PG_PREFIX + url.substring(PREFIX.length()), info);
        return wrap(Connection.class, (proxy, method, args) -> {
            Object result = invoke(connection, method, args);
            return result instanceof Statement && "createStatement".equals(method.getName())
                    ? wrapStatement((Statement) result) : result;
        });
    }

    private static Statement wrapStatement(Statement statement) {
        return wrap(Statement.class, (proxy, method, args) -> {
            if (args != null && args.length > 0 && args[0] instanceof String
                    && ((String) args[0]).trim().replaceAll(";$", "").trim().equalsIgnoreCase("show database_mode")) {
                args[0] = SHOW_DATABASE_MODE;
            } else if (args != null && args.length > 0 && args[0] instanceof String) {
                args[0] = ((String) args[0]).replaceAll("\\bsys_is_wal_replay_paused\\b", "pg_is_wal_replay_paused")
                        .replaceAll("\\bsys_wal_replay_resume\\b", "pg_wal_replay_resume");
            }
            return invoke(statement, method, args);
        });
    }

    private static <T> T wrap(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[]{type}, handler));
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return delegate.getPropertyInfo(PG_PREFIX + url.substring(PREFIX.length()), info);
    }

    @Override
    public int getMajorVersion() {
        return delegate.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return delegate.getMinorVersion();
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
