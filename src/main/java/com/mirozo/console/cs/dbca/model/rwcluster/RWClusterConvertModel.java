/*
 * Carries the deploy settings plus the single instance being converted into a cluster; the
 * one-argument constructor sets only the name and leaves the instance null.
 */
package com.mirozo.console.cs.dbca.model.rwcluster;

import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import lombok.Data;

@Data
public class RWClusterConvertModel extends RWClusterDeployModel {

    /**
     * 单实例下所存储的实例信息
     */
    private PersistenceInstance instance;

    /**
     * 单实例名称
     */
    private String instanceName;

    public RWClusterConvertModel() {
    }

    public RWClusterConvertModel(String instanceName) {
        this.instanceName = instanceName;
    }
}
