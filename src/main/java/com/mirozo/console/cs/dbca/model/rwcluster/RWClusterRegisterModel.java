/*
 * Holds the state of the cluster register page; both fields start as new objects, so a freshly
 * built model has no null field.
 */
package com.mirozo.console.cs.dbca.model.rwcluster;

import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterRegisterParams;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import lombok.Data;

@Data
public class RWClusterRegisterModel {

    /**
     * 当前页面所使用的集群注册参数
     */
    private RWClusterRegisterParams registerParams = new RWClusterRegisterParams();

    /**
     * 集群辅助记录信息
     */
    private PersistenceClusterInfo clusterInfo = new PersistenceClusterInfo();

}
