/*
 * Runs the pre-deployment checks for a read-write cluster on the nodes and parameters collected by
 * earlier pages. The HaManager bean is handed the model's deploy parameters and node list. Its
 * per-node results are kept in the inherited checkResults field and converted into check groups
 * for display.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.deploy;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;
import com.mirozo.console.cs.common.check.CheckGroup;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterDeployModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterCheckPage;

import java.util.List;

public class RWClusterDeployCheckPage extends AbstractClusterCheckPage {

    private final RWClusterDeployModel deployModel;

    public RWClusterDeployCheckPage(RWClusterDeployModel deployModel) {
        this.deployModel = deployModel;
    }

    @Override
    protected List<CheckGroup> check() {
        deployParams = deployModel.getDeployParams();
        List<ClusterNode> clusterNodes = deployModel.getClusterNodes();
        // The bean is looked up from the Spring context on every check run rather than held in a
        // field.
        HaManager haManager = SpringUtils.getBean(HaManager.class);

        ManagerDataResult<List<ClusterNodeCheckResult>> dataResult = haManager.checkDeployRWCluster(deployParams,
            clusterNodes);
        // Keeps the raw per-node results in the inherited field alongside the grouped form
        // returned below.
        checkResults = dataResult.getData();
        return toCheckGroups(dataResult.getData());
    }
}
