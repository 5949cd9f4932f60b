/*
 * Default values for backup tasks and repository nodes: the repository path for a user, the local
 * installation's root and Server directories, the schedule, retention and space settings, and the
 * paths of the OS commands the backup scripts use.
 */
package com.mirozo.console.cbb.sysrman;

import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;

public class SysrmanDefaultValue {
    public static final int _CROND_FULL_DAYS = 7;
    public static final int _CROND_DIFF_DAYS = 0;
    public static final int _CROND_INCR_DAYS = 1;
    public static final int _CROND_FULL_HOUR = 2;
    public static final int _CROND_DIFF_HOUR = 3;
    public static final int _CROND_INCR_HOUR = 4;
    public static final int _REPO_RETENTION_FULL_COUNT = 5;
    public static final int _REPO_DISK_CHECK_WARN = 16384;
    public static final int _REPO_DISK_CHECK_ERROR = 1024;
    public static final int _NON_ARCHIVED_SPACE = 1024;
    public static final int _BAND_WIDTH = 0;
    public static final String _OS_IP_CMD = "/sbin/ip";
    public static final String _OS_RM_CMD = "/bin/rm";
    public static final String _OS_SED_CMD = "/bin/sed";
    public static final String _OS_GREP_CMD = "/bin/grep";
    public static final String _OS_BASE64_CMD = "/bin/base64";

    /**
     * The repository lives in the user's home directory, e.g. user "kes" gives /home/kes/backup.
     */
    public static String getDefaultRepoDir(String user) {
        String userDir = DefaultValue.ROOT_USER.equals(user) ? "/root" : "/home/" + user;
        return String.format("%s/backup", userDir);
    }

    /**
     * The root directory of the local installation, with a trailing separator.
     */
    public static String getDefaultDeployDir() {
        return KesDir.buildByBinDir(KesDirUtils.getServerBinDir()).getRootDir();
    }

    /**
     * The Server directory of the local installation, with a trailing separator.
     */
    public static String getDefaultServerDir() {
        return KesDir.buildByBinDir(KesDirUtils.getServerBinDir()).getServerDir();
    }
}
