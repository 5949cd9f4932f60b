/*
 * Holds the string keys that identify each read-write cluster check item. Every value is its
 * constant name prefixed with RW_CLUSTER.CHECK_ITEM., and new items follow the same pattern. The
 * keys are plain strings and carry no behavior.
 */
package com.mirozo.console.cbb.rwcluster.manage.impl;

public class RWClusterCheckKeys {


    /**
     * The SECURECMDD port, status and dir keys each have a matching RW_CLUSTER.ERROR code in
     * RWClusterErrorCode.
     */
    public static final String SECURECMDD_PORT = "RW_CLUSTER.CHECK_ITEM.SECURECMDD_PORT";
    public static final String SECURECMDD_STATUS = "RW_CLUSTER.CHECK_ITEM.SECURECMDD_STATUS";
    public static final String SECURECMDD_DIR = "RW_CLUSTER.CHECK_ITEM.SECURECMDD_DIR";
    /**
     * DB_PORT pairs with DB_PORT_USED, and DATA_DIR pairs with both DATA_DIR_EXIST and
     * DATA_DIR_EMPTY.
     */
    public static final String DB_PORT = "RW_CLUSTER.CHECK_ITEM.DB_PORT";
    public static final String DATA_DIR = "RW_CLUSTER.CHECK_ITEM.DATA_DIR";
    /**
     * None of the remaining keys has a counterpart in RWClusterErrorCode, except FIREWALL, which
     * pairs with FIREWALL_NOT_CLOSE.
     */
    public static final String ULIMIT_OPEN_FILES = "RW_CLUSTER.CHECK_ITEM.ULIMIT_OPEN_FILES";
    public static final String ULIMIT_OPEN_PROC = "RW_CLUSTER.CHECK_ITEM.ULIMIT_OPEN_PROC";
    public static final String KERNEL_SEM = "RW_CLUSTER.CHECK_ITEM.KERNEL_SEM";
    public static final String REMOVE_IPC = "RW_CLUSTER.CHECK_ITEM.REMOVE_IPC";
    public static final String DEFAULT_TASKS_ACCOUNTING = "RW_CLUSTER.CHECK_ITEM.DEFAULT_TASKS_ACCOUNTING";
    public static final String SELINUX = "RW_CLUSTER.CHECK_ITEM.SELINUX";
    public static final String FIREWALL = "RW_CLUSTER.CHECK_ITEM.FIREWALL";
    public static final String THE_MEMORY = "RW_CLUSTER.CHECK_ITEM.THE_MEMORY";
    public static final String THE_HARD_DISK = "RW_CLUSTER.CHECK_ITEM.THE_HARD_DISK";
    public static final String PING_PATH = "RW_CLUSTER.CHECK_ITEM.PING_PATH";
    public static final String PING6_PATH = "RW_CLUSTER.CHECK_ITEM.PING6_PATH";
    public static final String CP_VERSION = "RW_CLUSTER.CHECK_ITEM.CP_VERSION";
    public static final String ARPING_PATH = "RW_CLUSTER.CHECK_ITEM.ARPING_PATH";
    public static final String ARPING_U_COMMAND = "RW_CLUSTER.CHECK_ITEM.ARPING_U_COMMAND";
    public static final String ARPING_ACCESS = "RW_CLUSTER.CHECK_ITEM.ARPING_ACCESS";
    public static final String CRONTAB_PATH = "RW_CLUSTER.CHECK_ITEM.CRONTAB_PATH";
    public static final String CRONTAB_ACCESS = "RW_CLUSTER.CHECK_ITEM.CRONTAB_ACCESS";
    public static final String USER_CRONTAB_ACCESS = "RW_CLUSTER.CHECK_ITEM.USER_CRONTAB_ACCESS";
    public static final String VIRTUAL_IP = "RW_CLUSTER.CHECK_ITEM.VIRTUAL_IP";
    public static final String TRUST_SERVERS = "RW_CLUSTER.CHECK_ITEM.TRUST_SERVERS";
    public static final String LOCALE = "RW_CLUSTER.CHECK_ITEM.LOCALE";
}
