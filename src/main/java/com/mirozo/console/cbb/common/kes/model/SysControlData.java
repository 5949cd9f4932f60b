/*
 * Holds a database cluster state string and tests it against three fixed state texts; Lombok's
 * @Data supplies its getter, setter, equals and toString.
 */
package com.mirozo.console.cbb.common.kes.model;

import lombok.Data;

@Data
public class SysControlData {

    public static String STATE_IN_ARCHIVE_RECOVERY = "in archive recovery";
    public static String STATE_SHUT_DOWN = "shut down";
    public static String STATE_IN_PRODUCTION = "in production";

    /**
     * Compared exactly and case-sensitively, so null or any other text makes all three checks
     * false.
     */
    private String databaseClusterState;

    public boolean isInArchiveRecovery() {
        return STATE_IN_ARCHIVE_RECOVERY.equals(databaseClusterState);
    }

    public boolean isInProduction() {
        return STATE_IN_PRODUCTION.equals(databaseClusterState);
    }

    public boolean isShutDown() {
        return STATE_SHUT_DOWN.equals(databaseClusterState);
    }
}
