/*
 * One row of the node table in the cluster detail dialog. The table reads columns by field name,
 * so every shown value is a String field declared here.
 */
package com.mirozo.console.cs.rwcluster;

import com.mirozo.console.cs.common.table.model.TableRecord;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class ClusterNodeRecordData extends TableRecord {
    private String nodeId;
    private String name;
    private String host;
    /**
     * The node type's display title.
     */
    private String type;
    private String repmgrd;
    private String pid;
    private String paused;
    private String nodeStatus;
}
