/*
 * Holds the codes that SysrmanCheckImpl passes to CheckItem.error. Several are also looked up with
 * ResourceBundleUtils.getI18nStr to build a message, which is then followed by the path or user at
 * fault.
 */
package com.mirozo.console.cbb.sysrman.manage;

public class SysrmanErrorCode {
    public static final String DEPLOY_SERVER_DIR_NOT_EMPTY = "SYSRMAN.ERROR_DEPLOY_SERVER_DIR_NOT_EMPTY";
    public static final String DEPLOY_REPO_PATH_NOT_EMPTY = "SYSRMAN.ERROR_DEPLOY_REPO_PATH_NOT_EMPTY";
    /**
     * The constant's name and its value differ: the value says CROSS_HOST_SSH.
     */
    public static final String CROSS_HOST_NO_PASSWORD_LOGIN_FAILED = "SYSRMAN.ERROR_CROSS_HOST_SSH_FAILED";

    public static final String CRONTAB_NOT_FOUND = "SYSRMAN.ERROR_CRONTAB_NOT_FOUND";
    public static final String CRONTAB_NOT_ACCESS = "SYSRMAN.ERROR_CRONTAB_NOT_ACCESS";
    public static final String CRONTAB_NOT_ACCESS_USER = "SYSRMAN.ERROR_CRONTAB_NOT_ACCESS_USER";

    public static final String NOT_EXIST_CMP_PATH = "SYSRMAN.ERROR_NOT_EXIST_CMP_PATH";
    public static final String SAVED_SERVER_DIR_EMPTY = "SYSRMAN.ERROR_SAVED_SERVER_DIR_EMPTY";
    public static final String ARCHIVE_MODE_OFF = "SYSRMAN.ERROR_ARCHIVE_MODE_OFF";
    public static final String DB_NO_PASSWORD_LOGIN_FAILED = "SYSRMAN.ERROR_DB_NO_PASSWORD_LOGIN_FAILED";

    /**
     * Both the instance-stop and the cluster-stop checks use this code.
     */
    public static final String RESTORE_INSTANCE_NOT_STOP = "SYSRMAN.ERROR_RESTORE_INSTANCE_STOP";
    public static final String RESTORE_BACKUP_DATA_DIR_NOT_EMPTY = "SYSRMAN.ERROR_BACKUP_DATA_DIR_NOT_EMPTY";
}
