/*
 * Runs the pre-deployment checks for expanding an existing read-write cluster and turns the
 * results into check groups for the base check page. Cluster-wide settings come from the cluster
 * info loaded into the shared expand model: IP type, ip and ping tool paths, database port and
 * data directory. The nodes checked are the ones the model currently holds as new nodes.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.expand;

import com.mirozo.console.cbb.common.kes.enums.IPTypeEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.common.check.CheckGroup;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterExpandModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterCheckPage;

import java.util.List;

/**
 * @title RWClusterExpandCheckPage
 */
public class RWClusterExpandCheckPage extends AbstractClusterCheckPage {

    private final RWClusterExpandModel expandModel;

    public RWClusterExpandCheckPage(RWClusterExpandModel expandModel) {
        this.expandModel = expandModel;
    }

    @Override
    protected List<CheckGroup> check() {
        RWClusterInfo clusterInfo = expandModel.getClusterInfo();

        deployParams = new RWClusterDeployParams();
        deployParams.setIpType(IPTypeEnum.fromValue(clusterInfo.getIpType()));
        deployParams.setIpPath(clusterInfo.getIpPath());
        deployParams.setPingPath(clusterInfo.getPingPath());
        deployParams.setDbPort(clusterInfo.getDbPort());
        deployParams.setDataDir(clusterInfo.getDataDir());

        List<ClusterNode> clusterNodes = expandModel.getClusterNodes();

        // The HA manager is looked up from the Spring context on each check rather than injected,
        // so a check works only once that context is running. checkDeployRWCluster receives the
        // existing cluster's settings together with the nodes being added.
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        ManagerDataResult<List<ClusterNodeCheckResult>> dataResult = haManager.checkDeployRWCluster(deployParams, clusterNodes);
        return toCheckGroups(dataResult.getData());
    }
}
