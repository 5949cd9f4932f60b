/*
 * Derives the default install paths for securecmdd from a user name: the user's home directory,
 * then a cluster directory under it, then the versioned securecmdd directory.
 */
package com.mirozo.console.cbb.securecmdd;

import com.mirozo.console.cbb.common.kes.DefaultValue;

public class SecurecmddDefaultValue {
    public static String SECURECMDD_ORIGIN_DIR_NAME = "securecmdd";
    public static String SECURECMDD_DIR_NAME = "securecmdd_1.1";

    public static String getDefaultDeployDir(String user) {
        // Only the root name maps to /root; any other name, null included, goes under /home, e.g.
        // user "esrep" gives /home/esrep/cluster.
        String userDir = DefaultValue.ROOT_USER.equals(user) ? "/root" : "/home/" + user;
        return String.format("%s/cluster", userDir);
    }

    public static String getDefaultSecurecmddDir(String user) {
        return String.format("%s/%s", getDefaultDeployDir(user), SECURECMDD_DIR_NAME);
    }
}
