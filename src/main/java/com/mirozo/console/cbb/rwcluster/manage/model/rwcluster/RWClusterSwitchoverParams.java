/*
 * Switchover request naming a cluster, target node and dry-run flag.
 */
package com.mirozo.console.cbb.rwcluster.manage.model.rwcluster;

import lombok.Data;

@Data
public class RWClusterSwitchoverParams {

    private String clusterId;

    private String nodeId;

    private boolean isDryRun;
}
