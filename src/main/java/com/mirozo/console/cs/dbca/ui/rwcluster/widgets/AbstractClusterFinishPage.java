/*
 * Fills the finish page's summary form from subclass-supplied data: the cluster name, the deploy
 * path, and comma-joined host lists of the primary and standby nodes. initData calls
 * supplyDeployNodes twice, once per node type, so the supplier should return the same nodes on
 * each call.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets;

import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterDeployParams;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractFinishPage;
import com.mirozo.swing.form.input.KFormItemLabel;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractClusterFinishPage extends AbstractFinishPage {

    /**
     * Resource keys used as the row labels in the summary form.
     */
    private static final String KEY_CLUSTER_NAME = "RW_CLUSTER.PARAMS.CLUSTER_NAME";
    private static final String KEY_CLUSTER_DEPLOY_PATH = "RW_CLUSTER.PARAMS.DEPLOY_PATH";
    private static final String KEY_PRIMARY_NODE = "RW_CLUSTER.TEXT.PRIMARY_NODE";
    private static final String KEY_STANDBY_NODE = "RW_CLUSTER.TEXT.STANDBY_NODE";
    private static final String KEY_WITNESS_NODE = "RW_CLUSTER.TEXT.WITNESS_NODE";

    protected abstract ClusterDeployParams supplyDeployParams();
    protected abstract List<ClusterNode> supplyDeployNodes();

    @Override
    protected void initData() {
        final List<String> primaryNodes = findClusterNodesByType(RWClusterNodeTypeEnum.primary);
        final List<String> standbyNodes = findClusterNodesByType(RWClusterNodeTypeEnum.standby);
        final ClusterDeployParams deployParams = supplyDeployParams();

        // The name and path rows are always added. A node row appears only when at least one node
        // of that type exists; for example, hosts a and b produce the value "a, b".
        infoForm.item(KEY_CLUSTER_NAME, new KFormItemLabel(deployParams.getClusterName()));
        infoForm.item(KEY_CLUSTER_DEPLOY_PATH, new KFormItemLabel(deployParams.getDeployPath()));

        if (!primaryNodes.isEmpty()) {
            final String value = StringUtils.join(primaryNodes, ", ");
            infoForm.item(KEY_PRIMARY_NODE, new KFormItemLabel(value));
        }
        if (!standbyNodes.isEmpty()) {
            final String value = StringUtils.join(standbyNodes, ", ");
            infoForm.item(KEY_STANDBY_NODE, new KFormItemLabel(value));
        }
    }

    /**
     * Matches on the enum constant's name, so a node's type string must equal it exactly, such as
     * "primary". Hosts keep the order the supplier returned them in.
     */
    private List<String> findClusterNodesByType(RWClusterNodeTypeEnum clusterType) {

        final List<ClusterNode> clusterNodes = supplyDeployNodes();

        return clusterNodes.stream()
                .filter(node -> node.getNodeType().equals(clusterType.name()))
                .map(ScmddDeployNodeParams::getNodeHost)
                .collect(Collectors.toList());
    }

}
