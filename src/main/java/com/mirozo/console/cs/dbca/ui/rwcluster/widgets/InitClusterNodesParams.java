/*
 * Holds three flags for setting up cluster nodes, and Lombok's @Data generates their accessors,
 * equals, hashCode and toString.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets;

import lombok.Data;

@Data
public class InitClusterNodesParams {
    private boolean isVIP = false;
    private boolean isCustomSync = false;
    private boolean showStandbyNodeTable = true;

    public InitClusterNodesParams(boolean isVIP, boolean isCustomSync, boolean showStandbyNodeTable) {
        this.isVIP = isVIP;
        this.isCustomSync = isCustomSync;
        this.showStandbyNodeTable = showStandbyNodeTable;
    }

    /**
     * Leaves showStandbyNodeTable at its default of true.
     */
    public InitClusterNodesParams(boolean isVIP, boolean isCustomSync) {
        this.isVIP = isVIP;
        this.isCustomSync = isCustomSync;
    }
}
