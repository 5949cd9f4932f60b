/*
 * Lists string codes for failed cluster node checks. Each code is prefixed with RW_CLUSTER.ERROR.
 * and named after the RWClusterCheckKeys check it reports on.
 */
package com.mirozo.console.cbb.rwcluster.manage.impl;

public class RWClusterErrorCode {
    public static final String SECURECMDD_PORT_USED = "RW_CLUSTER.ERROR.SECURECMDD_PORT_USED";
    public static final String SECURECMDD_STATUS_STARTED = "RW_CLUSTER.ERROR.SECURECMDD_STATUS_STARTED";
    public static final String SECURECMDD_DIR_EXIST = "RW_CLUSTER.ERROR.SECURECMDD_DIR_EXIST";
    public static final String DB_PORT_USED = "RW_CLUSTER.ERROR.DB_PORT_USED";
    /**
     * DATA_DIR has two failure codes, existing and empty, under a single check key.
     */
    public static final String DATA_DIR_EXIST = "RW_CLUSTER.ERROR.DATA_DIR_EXIST";
    public static final String DATA_DIR_EMPTY = "RW_CLUSTER.ERROR.DATA_DIR_EMPTY";
    public static final String FIREWALL_NOT_CLOSE = "RW_CLUSTER.ERROR.FIREWALL_NOT_CLOSE";
}
