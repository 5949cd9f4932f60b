/*
 * Holds one cluster record as it is written to and read from its JSON file, nodes included; Lombok
 * @Data supplies the accessors, equals, hashCode and toString.
 */
package com.mirozo.console.cbb.rwcluster.persistence.model;

import com.mirozo.console.cbb.rwcluster.manage.enums.ClusterTypeEnum;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class PersistenceClusterInfo {
    private String clusterId;
    private ClusterTypeEnum clusterType;
    private String clusterName;
    private String deployUser;
    private String clusterDir;
    private String kesDir;
    private String dataDir;
    private String dbUser;
    private String dbPort;
    private String dbMode;
    private Boolean enableCI;
    private String scmdPort;
    private String bmjFlag;
    /**
     * This is a primitive that defaults to false, unlike enableCI, which stays null when it is not
     * set.
     */
    private boolean useHostname = false;
    private String virtualIP;
    private String ipType;
    private String ipPath;
    private String pingPath;
    private String arpingPath;
    private String synchronous;
    private String createTime;
    private String registerTime;
    /**
     * Starts empty rather than null, so a new record, or one whose JSON has no nodes, can be
     * iterated directly.
     */
    private List<PersistenceClusterNode> clusterNodes = new ArrayList();

    public PersistenceClusterInfo() {
    }
}
