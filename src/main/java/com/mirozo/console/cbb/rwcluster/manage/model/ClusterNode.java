/*
 * Describes one cluster node, adding identity, role, daemon state and port, network device and
 * sync settings to ScmddDeployNodeParams.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import com.mirozo.console.cbb.rwcluster.manage.impl.ClusterConstant;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import lombok.Data;

/**
 * Cluster节点信息.
 */
@Data
public class ClusterNode extends ScmddDeployNodeParams {

    private String nodeId;
    private String nodeName;
    private String repmgrNodeName;
    private String nodeType;
    /**
     * Lombok names the accessors isDeployedScmdd and setDeployedScmdd, dropping the is prefix from
     * the setter, as it also does for isLocal and isStartOfExpand.
     */
    private boolean isDeployedScmdd;
    private String scmdPort = ClusterConstant.DEFAULT_SCMDD_PORT;

    private String netDevice;
    private String netDeviceIP;
    private boolean isLocal = false;
    private String syncType;
    private boolean isStartOfExpand = false;
    private String maxRate = ClusterConstant.DEFAULT_MAX_RATE;
}
