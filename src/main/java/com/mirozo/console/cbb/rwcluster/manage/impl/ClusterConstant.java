/*
 * Holds the default values for read/write cluster deployment: users, ports, directory names,
 * database settings and file names. The fields are static but not final, so assigning one anywhere
 * changes the value for every later reader in the same class loader.
 */
package com.mirozo.console.cbb.rwcluster.manage.impl;

public class ClusterConstant {
    /**
     * This is the default operating-system account used for deployment when the node configuration
     * does not give one.
     */
    public static String DEFAULT_DEPLOY_USER = "kingbase";
    public static String ROOT_USER = "root";
    public static String DEFAULT_SSH_PORT = "22";

    /**
     * This is the default securecmdd listening port; it stays a string like the other ports
     * because it is passed as text.
     */
    public static String DEFAULT_SCMDD_PORT = "8890";
    public static String SCMDD_UNZIP_DIR_NAME = "securecmdd";
    public static String DEFAULT_SCMDD_DIR_NAME = "securecmdd_1.1";
    /**
     * Absolute base directory under which securecmdd is deployed.
     */
    public static String SCMDD_ROOT_DEPLOY_DIR = "/opt/kes/cluster";
    public static String DEFAULT_ROOT_CMD_DIR = "root_cmd";
    public static String DEFAULT_KES_DIR = "Server";
    public static String DEFAULT_BMJ_KES_DIR = "Server";
    public static String DEFAULT_BMJ_DEPLOY_PATH = "/opt/Kingbase/ES/V8";

    public static String DEFAULT_DB_USER = "system";
    public static String DEFAULT_DB_PASSWORD = "12345678ab";
    public static String DEFAULT_DB_PORT = "54321";
    public static String DEFAULT_DB_MODE = "oracle";
    public static String DEFAULT_AUTH_METHOD = "scram-sha-256";

    //KES
    public static String DEFAULT_DB_NAME = "template1";
    public static String REPMGR_DB_USER = "esrep";
    /**
     * The repmgr user and its database share the same name.
     */
    public static String REPMGR_DB_NAME = "esrep";


    public static String LICENSE_FILE_NAME = "license.dat";
    public static String DEFAULT_ZIP_DIR = "zip";//压缩包存放目录
    //全量同步流控速率，0 表示不限速
    public static String DEFAULT_MAX_RATE = "0";
    public static String DEFAULT_ARPING_DIR = "/opt/kes/bin";
}
