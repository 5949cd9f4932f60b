/*
 * Defines how cluster records are stored, looked up by cluster type and id; callers list, fetch,
 * save, remove or update whole PersistenceClusterInfo objects.
 */
package com.mirozo.console.cbb.rwcluster.persistence;

import com.mirozo.console.cbb.rwcluster.manage.enums.ClusterTypeEnum;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;

import java.util.List;

public interface ClusterPersistence {
    List<PersistenceClusterInfo> getClusters(ClusterTypeEnum clusterType);

    PersistenceClusterInfo getClusterInfo(ClusterTypeEnum clusterType, String clusterId);

    void save(PersistenceClusterInfo clusterInfo);

    void remove(PersistenceClusterInfo clusterInfo);

    void update(PersistenceClusterInfo clusterInfo);
}
