/*
 * Bundles a node's system, database and WAL details with its license text.
 */
package com.mirozo.console.cbb.rwcluster.manage.model.rwcluster;

import com.mirozo.console.cbb.rwcluster.manage.model.DBInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.SysWalInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.SystemInfo;

import lombok.Data;

/**
 * 双机集群节点详情
 *
 */
@Data
public class RWClusterNodeDetail {

    /**
     * Each part starts as an empty object and licenseInfo starts as an empty string, so a fresh
     * instance has no null fields.
     */
    private SystemInfo systemInfo = new SystemInfo();

    private DBInfo dbInfo = new DBInfo();

    private SysWalInfo sysWalInfo = new SysWalInfo();
    /**
     * 集群license信息
     */
    private String licenseInfo = "";

}
