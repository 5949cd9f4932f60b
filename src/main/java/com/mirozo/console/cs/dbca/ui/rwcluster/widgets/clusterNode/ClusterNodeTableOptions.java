/*
 * Carries the VIP and custom-sync flags that ClusterNodeTable reads to decide which optional
 * columns it adds.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode;

import com.mirozo.swing.table.TableOptions;

import lombok.Data;

@Data
public class ClusterNodeTableOptions extends TableOptions {

    /**
     * 是否为使用虚拟ip
     */
    private boolean isVIP;

    /**
     * 是否为使用自定义同步模式
     */
    private boolean isCustomSync;

    public ClusterNodeTableOptions(boolean isVIP, boolean isCustomSync) {
        this.isVIP = isVIP;
        this.isCustomSync = isCustomSync;
    }
}
