/*
 * Configures the primary node, the standby nodes and the SCMD settings of a read-write cluster
 * deployment. onActive re-reads the deploy parameters each time the page is shown and calls init
 * with the VIP, custom-sync and standby-table flags. The overridden hooks build the primary form,
 * SCMD form data and table rows from the model. savePageData rebuilds the model's node list from
 * the forms: the primary gets id 1 and the standbys follow in table order.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.deploy;

import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.SynchronousEnum;
import com.mirozo.console.cbb.rwcluster.manage.impl.KesClusterDir;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterDeployModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterNodesPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.InitClusterNodesParams;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode.ClusterNodeForm;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode.ClusterNodeFormData;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode.ClusterScmdFormData;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode.DeployPrimaryNodeForm;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class RWClusterDeployNodesConfigPage extends AbstractClusterNodesPage {

    protected RWClusterDeployModel deployEntity;
    /**
     * 用于校验和SCMD的联动
     */
    protected DeployPrimaryNodeForm primaryNodeForm;

    public RWClusterDeployNodesConfigPage(RWClusterDeployModel deployEntity) {
        this.deployEntity = deployEntity;
    }

    @Override
    public void onActive(Object data) {
        // The VIP flag here comes from isVIP, while per-node form data derives it from whether
        // virtualIp is non-blank.
        boolean isVIP = deployEntity.getDeployParams().isVIP();
        boolean isCustomSync = SynchronousEnum.CUSTOM.getValue().equals(deployEntity.getDeployParams().getSynchronous());
        // The standby table is hidden when an existing data directory is reused.
        boolean showStandbyTable = !deployEntity.getDeployParams().isUseExistDataDir();
        init(new InitClusterNodesParams(isVIP, isCustomSync, showStandbyTable));
    }

    @Override
    protected ClusterNodeForm getPrimaryNodeForm() {
        Insets formInsets = new Insets(formTopPadding, formLeftPadding, formBottomPadding, formRightPadding);
        primaryNodeForm = new DeployPrimaryNodeForm(toPrimaryFormData(), formInsets);
        primaryNodeForm.setLabelWidth(formLabelWidth);
        // The primary's name and host are checked against the current standby list, so the primary
        // cannot share either with any standby.
        primaryNodeForm.setNodeNameUniqueCheck(nodeName -> isUniqueNodeName(getStandbyClusterNodes(), (String) nodeName));
        primaryNodeForm.setNodeHostUniqueCheck(nodeHost -> isUniqueNodeHost(getStandbyClusterNodes(), (String) nodeHost));
        // Links the primary form's checks to the SCMD form by re-validating its SCMD port item.
        primaryNodeForm.setValidScmdPortCallback(object -> scmdForm.validateItem("RW_CLUSTER.PARAMS.SCMD_PORT"));
        primaryNodeForm.init();
        return primaryNodeForm;
    }

    @Override
    protected ClusterScmdFormData toClusterScmdFormData() {
        RWClusterDeployParams deployParams = deployEntity.getDeployParams();
        ClusterScmdFormData formData = new ClusterScmdFormData();
        formData.setScmdZipFile(deployParams.getScmdZipFile());
        formData.setScmddPort(deployParams.getScmddPort());
        // The SCMD deploy directory is always derived from the deploy user, not taken from the
        // saved scmdDeployDir, so it is recomputed each time this data is built.
        String scmdDeployDir = KesClusterDir.getRWClusterRootDir(deployParams.getDeployUser());
        formData.setScmdDeployDir(scmdDeployDir);
        return formData;
    }

    private ClusterNodeFormData toPrimaryFormData() {
        // Takes the first node of primary type; when none exists yet, such as on a first visit
        // with an empty node list, null is passed and treated as a new node.
        ClusterNode primaryNode = deployEntity.getClusterNodes()
            .stream()
            .filter(node -> RWClusterNodeTypeEnum.primary.isNodeType(node.getNodeType()))
            .findFirst()
            .orElse(null);
        return toClusterNodeFormData(primaryNode);
    }

    @Override
    protected ClusterNodeFormData toDialogFormData() {
        return toClusterNodeFormData(null);
    }

    @Override
    protected List<ClusterNodeFormData> getClusterTableInitData(RWClusterNodeTypeEnum nodeType) {
        // Returns form rows for the given node type, keeping the model's node order.
        return deployEntity.getClusterNodes()
            .stream()
            .filter(node -> nodeType.isNodeType(node.getNodeType()))
            .map(this::toClusterNodeFormData)
            .collect(Collectors.toList());
    }

    /**
     * @param clusterNode 为null时表示新增节点
     * @return 节点表单数据
     */
    private ClusterNodeFormData toClusterNodeFormData(ClusterNode clusterNode) {
        // Cluster-wide settings from the deploy parameters are copied onto every node's form data,
        // so nodes show the values in effect when the form data is built.
        RWClusterDeployParams deployParams = deployEntity.getDeployParams();
        ClusterNodeFormData formData = super.clusterNodeToFormData(clusterNode);
        formData.setDeployUser(deployParams.getDeployUser());
        formData.setScmddPort(deployParams.getScmddPort());
        formData.setUseHostname(deployParams.isUseHostname());
        formData.setVIP(StringUtils.isNotBlank(deployParams.getVirtualIp()));
        formData.setIpPath(deployParams.getIpPath());
        // Requires getIpType() to be non-null, since getValue is called on it directly.
        formData.setIpType(deployParams.getIpType()
            .getValue());
        formData.setSynchronous(deployParams.getSynchronous());
        return formData;
    }

    /**
     * The node user and SCMD port come from the deploy parameters, not the node form, so every
     * node shares them.
     */
    private ClusterNode toClusterNodeParams(int nodeId, RWClusterNodeTypeEnum nodeType, ClusterNodeFormData formData) {
        RWClusterDeployParams deployParams = deployEntity.getDeployParams();
        ClusterNode clusterNode = super.formDataToClusterNode(nodeId, nodeType, formData);
        clusterNode.setNodeUser(deployParams.getDeployUser());
        clusterNode.setScmdPort(deployParams.getScmddPort());
        return clusterNode;
    }

    private List<ClusterNode> getClusterNodesParams() {
        List<ClusterNode> clusterNodes = new ArrayList<>();
        // Ids are assigned in order: the primary is 1, and two standbys become 2 and 3 in table
        // order.
        int nodeId = 1;
        ClusterNode primaryNode = toClusterNodeParams(nodeId, RWClusterNodeTypeEnum.primary,
            primaryNodeForm.getFormData());
        clusterNodes.add(primaryNode);
        for (ClusterNodeFormData formData : standbyNodeTable.getClusterNodes()) {
            nodeId++;
            ClusterNode standbyNode = toClusterNodeParams(nodeId, RWClusterNodeTypeEnum.standby, formData);
            clusterNodes.add(standbyNode);
        }
        return clusterNodes;
    }

    @Override
    public void savePageData() {
        RWClusterDeployParams deployParams = deployEntity.getDeployParams();
        List<ClusterNode> clusterNodes = deployEntity.getClusterNodes();
        // The model's list is cleared and refilled in place, so holders of the same list object
        // see the new nodes.
        clusterNodes.clear();

        ClusterScmdFormData scmdFormData = scmdForm.getFormData();
        deployParams.setScmdZipFile(scmdFormData.getScmdZipFile());
        // The SCMD port is stored before the nodes are built, so toClusterNodeParams gives each
        // node the port just saved.
        deployParams.setScmddPort(scmdFormData.getScmddPort());
        deployParams.setScmdDeployDir(scmdFormData.getScmdDeployDir());

        clusterNodes.addAll(getClusterNodesParams());
    }
}
