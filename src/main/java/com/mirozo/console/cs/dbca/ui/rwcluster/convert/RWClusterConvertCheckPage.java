/*
 * Builds the pre-conversion check results. The local node is checked by validating the database
 * credentials against the local instance, and every non-local node goes through the HA manager's
 * cluster deployment check. Both sets are merged into one list, local result first, and turned
 * into check groups by the base page. The local entry is a synthetic node that uses the localized
 * local-host text for both its name and its host.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.convert;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cs.common.check.CheckGroup;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterConvertModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterCheckPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class RWClusterConvertCheckPage extends AbstractClusterCheckPage {

    private final RWClusterConvertModel convertModel;

    public RWClusterConvertCheckPage(RWClusterConvertModel convertModel) {
        this.convertModel = convertModel;
    }

    /**
     * Tests only the database user and password from the deploy params on the configured port, and
     * records the result as a single check item that is either SUCCESS or ERROR.
     */
    private List<ClusterNodeCheckResult> checkLocalNode() {
        RWClusterDeployParams deployParams = convertModel.getDeployParams();
        InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
        boolean authResult = instanceManager.isValidUsernameAndPassword(deployParams.getDbPort(),
                deployParams.getDbUser(), deployParams.getDbPassword());
        ClusterNode clusterNode = new ClusterNode();
        clusterNode.setNodeName(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.LOCAL_HOST"));
        clusterNode.setNodeHost(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.LOCAL_HOST"));

        String key = "COMMON.TEXT.CHECK_USERNAME_PASSWORD";
        CheckItem checkItem = authResult ? CheckItem.success(key) : CheckItem.error(key, "COMMON.ERROR.USER_PASSWORD_ERROR");
        ClusterNodeCheckResult checkResult = new ClusterNodeCheckResult(clusterNode,
                Collections.singletonList(checkItem));
        // A mutable ArrayList is returned rather than a singleton list because check() appends the
        // remote results to it.
        List<ClusterNodeCheckResult> checkResults = new ArrayList<>();
        checkResults.add(checkResult);
        return checkResults;
    }

    @Override
    protected List<CheckGroup> check() {
        List<ClusterNodeCheckResult> checkResults = checkLocalNode();
        deployParams = convertModel.getDeployParams();
        // Local nodes are dropped because checkLocalNode already covers them; with three nodes
        // where the primary is local, only the other two go to the HA check.
        List<ClusterNode> clusterNodes = convertModel.getClusterNodes().stream().filter(node -> !node.isLocal())
                .collect(Collectors.toList());
        // When every node is local, the HA check is skipped and only the credential result is
        // shown.
        if (!clusterNodes.isEmpty()) {
            HaManager haManager = SpringUtils.getBean(HaManager.class);
            ManagerDataResult<List<ClusterNodeCheckResult>> checkResult = haManager.checkDeployRWCluster(deployParams,
                    clusterNodes);
            checkResults.addAll(checkResult.getData());
        }

        return toCheckGroups(checkResults);
    }

}
