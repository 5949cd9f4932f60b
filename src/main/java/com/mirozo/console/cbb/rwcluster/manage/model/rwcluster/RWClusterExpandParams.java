/*
 * Expansion parameters: the inherited fields plus a cluster id and an install package file, with
 * Lombok-generated accessors.
 */
package com.mirozo.console.cbb.rwcluster.manage.model.rwcluster;

import com.mirozo.console.cbb.securecmdd.model.SecurecmddParams;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.File;

/**
 * 扩容实体
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class RWClusterExpandParams extends SecurecmddParams {

    /**
     * 集群id
     */
    private String clusterId;

    /**
     * 集群安装包
     */
    private File dbZip;

    /**
     * Returns an empty string, never null, when no package file is set.
     */
    public String getDbZipPath() {
        return dbZip != null ? dbZip.getPath() : "";
    }

}
