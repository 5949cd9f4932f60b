/*
 * Reads the output of sys_controldata into a SysControlData; only the database cluster state line
 * is taken. Without that line the state stays null.
 */
package com.mirozo.console.cbb.common.kes.model;

public class SysControldataParse {

    private static final String CLUSTER_STATE_LABEL = "Database cluster state:";

    public static SysControlData parse(String content) {
        SysControlData controlData = new SysControlData();
        for (String line : content.split("\\r?\\n")) {
            String trimLine = line.trim();
            if (trimLine.startsWith(CLUSTER_STATE_LABEL)) {
                controlData.setDatabaseClusterState(trimLine.substring(CLUSTER_STATE_LABEL.length()).trim());
            }
        }
        return controlData;
    }
}
