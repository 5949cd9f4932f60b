/*
 * Each constant is the key a SysrmanCheckImpl check passes to CheckItem.success or
 * CheckItem.error. REPO_SERVER_DIR is shared by the deploy and the saved server-directory checks,
 * so their results carry the same key.
 */
package com.mirozo.console.cbb.sysrman.manage;

public class SysrmanCheckKeys {
    public static final String REPO_SERVER_DIR = "SYSRMAN.CHECK_ITEM_REPO_SERVER_DIR";
    public static final String REPO_PATH = "SYSRMAN.CHECK_ITEM_REPO_PATH";
    public static final String CROSS_HOST_SSH = "SYSRMAN.CHECK_ITEM_CROSS_HOST_SSH";

    public static final String ARCHIVE_MODE = "SYSRMAN.CHECK_ITEM_ARCHIVE_MODE";
    public static final String CLUSTER_ARCHIVE_MODE = "SYSRMAN.CHECK_ITEM_CLUSTER_ARCHIVE_MODE";
    public static final String DB_NO_PASSWORD_LOGIN = "SYSRMAN.CHECK_ITEM_DB_NO_PASSWORD_LOGIN";

    public static final String CRONTAB_ACCESS = "SYSRMAN.CHECK_ITEM_CRONTAB_ACCESS";
    public static final String CMD_PATH = "SYSRMAN.CHECK_ITEM_CMD_PATH";

    /**
     * The values of the restore keys drop the RESTORE_ prefix that the constant names carry.
     */
    public static final String RESTORE_INSTANCE_STOP = "SYSRMAN.CHECK_ITEM_INSTANCE_STOP";
    public static final String RESTORE_CLUSTER_STOP = "SYSRMAN.CHECK_ITEM_CLUSTER_STOP";
    public static final String RESTORE_BACKUP_DATA_DIR = "SYSRMAN.CHECK_ITEM_BACKUP_DATA_DIR";
}
