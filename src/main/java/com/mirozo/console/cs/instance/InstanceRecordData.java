/*
 * Table row for an instance or cluster node, with Lombok generating accessors, equals, hashCode
 * and toString. A row can hold child rows, and getClusterNodes turns the children's user objects
 * into a list of cluster nodes.
 */
package com.mirozo.console.cs.instance;

import com.mirozo.console.cbb.rwcluster.manage.enums.RwClusterAutoStatusEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cs.common.table.model.TableRecord;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@Data
public class InstanceRecordData extends TableRecord {
    private String       parentId;
    private String       name;
    private String       dbPort;
    private String       dbMode;
    private String       host;
    private String       NodeType;
    private String       clusterNodeStatus;
    private Boolean      isService         = false;
    private String       serviceName;
    private RwClusterAutoStatusEnum autoStatus;
    private String       version;
    private Object       userObject;
    /**
     * Starts empty, so a row without children yields an empty node list.
     */
    private List<InstanceRecordData> children          = new ArrayList<>();

    /**
     * Casts each child's userObject to RWClusterNode: a null userObject becomes a null entry, and
     * any other type throws ClassCastException.
     */
    public List<RWClusterNode> getClusterNodes() {
        return children.stream().map(i -> (RWClusterNode) i.getUserObject()).collect(Collectors.toList());
    }


}
