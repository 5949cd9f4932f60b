/*
 * Reuses the deploy wizard's node configuration page for conversion. After the base page saves its
 * nodes, every node of primary type is marked local, so later pages treat it as this host; the
 * convert check page, for example, leaves local nodes out of the HA check.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.convert;

import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterDeployModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.deploy.RWClusterDeployNodesConfigPage;

public class RWClusterConvertNodesConfigPage extends RWClusterDeployNodesConfigPage {

    public RWClusterConvertNodesConfigPage(RWClusterDeployModel deployEntity) {
        super(deployEntity);
    }

    @Override
    public void savePageData() {
        super.savePageData();
        // 把主节点作为本机节点
        deployEntity.getClusterNodes().forEach(clusterNode -> {
            if (RWClusterNodeTypeEnum.primary.isNodeType(clusterNode.getNodeType())) {
                clusterNode.setLocal(true);
            }
        });
    }
}
