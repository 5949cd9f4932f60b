/*
 * Builds the last page of the register wizard from the shared register model. It copies the
 * cluster name and KES directory into new deploy params, and it reduces each node of the stored
 * cluster info to just its host and type. The abstract finish page does the rest.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.register;

import com.mirozo.console.cbb.rwcluster.manage.model.ClusterDeployParams;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterRegisterParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterRegisterModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterFinishPage;

import java.util.List;
import java.util.stream.Collectors;

public class RWClusterRegisterFinishPage extends AbstractClusterFinishPage {

    private final RWClusterRegisterModel model;

    public RWClusterRegisterFinishPage(RWClusterRegisterModel model) {
        this.model = model;
    }

    @Override
    protected ClusterDeployParams supplyDeployParams() {
        // These are the params saved by the info page. The deploy path comes from the KES
        // directory, since the params have no separate deploy-path field.
        RWClusterRegisterParams registerParams = model.getRegisterParams();

        ClusterDeployParams params = new ClusterDeployParams();
        params.setClusterName(registerParams.getClusterName());
        params.setDeployPath(registerParams.getKesDir());
        return params;
    }

    @Override
    protected List<ClusterNode> supplyDeployNodes() {
        // Needs the cluster info that the check worker stored on the model. Each new node carries
        // only host and type, and its other fields keep their defaults.
        return model.getClusterInfo().getClusterNodes().stream().map(item -> {
            ClusterNode node = new ClusterNode();
            node.setNodeHost(item.getNodeHost());
            node.setNodeType(item.getNodeType());
            return node;
        }).collect(Collectors.toList());
    }

    @Override
    protected String supplyFinishTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.REGISTER_RW_CLUSTER_SUCCESS");
    }
}
