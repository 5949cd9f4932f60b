/*
 * Supplies the final expansion page with what to deploy: the existing cluster's name and directory
 * as deploy parameters, the new nodes held in the shared expand model, and the localized success
 * title.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.expand;

import com.mirozo.console.cbb.rwcluster.manage.model.ClusterDeployParams;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterExpandModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterFinishPage;

import java.util.List;

/**
 * @title RWClusterExpandFinishPage
 */
public class RWClusterExpandFinishPage extends AbstractClusterFinishPage {
    private final RWClusterExpandModel model;

    public RWClusterExpandFinishPage(RWClusterExpandModel model) {
        this.model = model;
    }

    @Override
    protected ClusterDeployParams supplyDeployParams() {
        RWClusterInfo clusterInfo = model.getClusterInfo();
        // Only the name and the cluster directory are filled in, and the directory is passed as
        // the deploy path, so new nodes are deployed under the location the existing cluster
        // already uses.
        ClusterDeployParams params = new ClusterDeployParams();
        params.setClusterName(clusterInfo.getClusterName());
        params.setDeployPath(clusterInfo.getClusterDir());
        return params;
    }

    @Override
    protected List<ClusterNode> supplyDeployNodes() {
        return model.getClusterNodes();
    }

    @Override
    protected String supplyFinishTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.EXPAND_RW_CLUSTER_SUCCESS");
    }
}
