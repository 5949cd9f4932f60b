/*
 * Holds one node of a cluster record as stored inside its JSON file; Lombok @Data supplies the
 * accessors, and the ports stay strings.
 */
package com.mirozo.console.cbb.rwcluster.persistence.model;

import lombok.Data;

@Data
public class PersistenceClusterNode {
    private String nodeId;
    private String nodeName;
    private String nodeType;
    private String nodeUser;
    private String nodeHost;
    private String sshPort;
    private String scmdPort;
    private String netDevice;
    private String netDeviceIP;
    private String syncType;

    public PersistenceClusterNode() {
    }
}
