/*
 * Holds shared defaults: built-in user names, instance settings, SSH and securecmdd ports, a
 * connect timeout and config paths. The mode, encoding and block size defaults are read from their
 * enums when the class initializes.
 */
package com.mirozo.console.cbb.common.kes;

import com.mirozo.console.cbb.common.kes.enums.BlockSizeEnum;
import com.mirozo.console.cbb.common.kes.enums.DbEncodeEnum;
import com.mirozo.console.cbb.common.kes.enums.DbModeEnum;

public class DefaultValue {

    // 名称规范，默认用户名小写
    public static String DEFAULT_SYSTEM_USER = "system";
    public static String DEFAULT_SAO_USER = "sao";
    public static String DEFAULT_SSO_USER = "sso";

    // 默认数据库配置及实例名
    public static String DEFAULT_DB_PASSWORD = "12345678ab";
    /**
     * The port is kept as a String, the same type JdbcTemplate's methods take for a port.
     */
    public static String DEFAULT_DB_PORT = "54321";
    /**
     * The value of DbModeEnum.ORACLE, the same default DBModeModel starts from before features
     * override it.
     */
    public static String DEFAULT_DB_MODE = DbModeEnum.ORACLE.getValue();
    public static String DEFAULT_DB_ENCODE = DbEncodeEnum.UTF8.getValue();
    public static String DEFAULT_BLOCK_SIZE = BlockSizeEnum._8KB.getValue();
    public static String DEFAULT_INSTANCE_NAME = "kes_instance";

    // ssh用户
    public static String ROOT_USER = "root";
    public static String DEFAULT_OS_USER = "kingbase";
    /**
     * Standard SSH port, stored as an int, unlike the string database port.
     */
    public static int SSH_PORT = 22;

    // securecmdd端口
    public static int SECURECMDD_PORT = 8890;

    // 超时时间，单位ms
    public static int CONNECT_TIMEOUT = 8 * 1000;

    // 默认数据库名
    public static String DEFAULT_DB_NAME = "template1";

    // secure信任文件配置默认路径（安全端口）
    public static String DEFALUT_SECURECMDD_CONF_PATH = "/opt/kes/etc";
    // 默认信任文件名称
    public static String DEFALUT_SECURECMDD_CONF = "securecmdd_config";
}
