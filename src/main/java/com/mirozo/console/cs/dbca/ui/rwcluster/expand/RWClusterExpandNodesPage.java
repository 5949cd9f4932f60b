/*
 * Drives the node-entry step of an expansion: the tables show the cluster's existing nodes, marked
 * as deployed, next to the nodes the user adds. Only the added standby nodes are kept. Node forms
 * are seeded from the loaded cluster info and the expand parameters, so the user enters only
 * per-node details. savePageData writes the database package path, the scmd settings and the new
 * nodes back into the shared model.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.expand;

import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.SynchronousEnum;
import com.mirozo.console.cbb.rwcluster.manage.impl.KesClusterDir;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterExpandParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.enums.ScmdDeployEnum;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterExpandModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterNodesPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.InitClusterNodesParams;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode.ClusterNodeForm;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode.ClusterNodeFormData;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode.ClusterScmdFormData;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode.ExpandPrimaryNodeForm;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemZipFileField;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.layout.foot.FooterAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;

/**
 * @title RWClusterExpandNodesPage
 */
public class RWClusterExpandNodesPage extends AbstractClusterNodesPage {

    /**
     * Form item key for the database package path; getDbForm registers the field under it and
     * savePageData reads it back.
     */
    private final static String KEY_DB_ZIP = "RW_CLUSTER.PARAMS.DB_ZIP";

    private final RWClusterExpandModel expandEntity;

    /**
     * Assigned in getDbForm, so savePageData relies on the base page having built the db form
     * first.
     */
    private KForm dbForm;

    public RWClusterExpandNodesPage(RWClusterExpandModel expandEntity) {
        this.expandEntity = expandEntity;
    }

    @Override
    protected ClusterScmdFormData toClusterScmdFormData() {
        RWClusterExpandParams expandParams = expandEntity.getExpandParams();
        ClusterScmdFormData formData = new ClusterScmdFormData();
        formData.setScmdZipFile(expandParams.getScmdZipFile());
        formData.setScmddPort(expandParams.getScmddPort());
        // The scmd deploy directory is not read from saved parameters but always derived from the
        // expansion's deploy user, so it is recomputed each time this form data is built.
        String scmdDeployDir = KesClusterDir.getRWClusterRootDir(expandParams.getDeployUser());
        formData.setScmdDeployDir(scmdDeployDir);
        return formData;
    }

    @Override
    protected ClusterNodeForm getPrimaryNodeForm() {
        ExpandPrimaryNodeForm primaryNodeForm = new ExpandPrimaryNodeForm(toPrimaryFormData(), formLeftPadding, formTopPadding, formRightPadding, formBottomPadding);
        primaryNodeForm.setLabelWidth(formLabelWidth);
        // The callback revalidates the scmd port item of the scmd form, so that field's rules are
        // checked again whenever the primary node form triggers it.
        primaryNodeForm.setValidScmdPortCallback(object -> scmdForm.validateItem("RW_CLUSTER.PARAMS.SCMD_PORT"));
        primaryNodeForm.init();
        return primaryNodeForm;
    }

    private ClusterNodeFormData toPrimaryFormData() {
        List<RWClusterNode> clusterNodes = expandEntity.getClusterInfo().getClusterNodes();
        // The primary is the first existing node whose type matches primary. If none matches, null
        // is passed on, the same input that toDialogFormData uses.
        ClusterNode primaryNode = clusterNodes.stream().filter(node -> RWClusterNodeTypeEnum.primary.isNodeType(node.getNodeType()))
                .findFirst()
                .orElse(null);
        ClusterNodeFormData formData = toClusterNodeFormData(primaryNode);
        // The primary comes from the existing cluster, so it is flagged as deployed with scmd
        // already installed; filterNewClusterFormData later drops such rows.
        formData.setDeployedNode(true);
        formData.setNodeUseScmd(ScmdDeployEnum.DEPLOYED.getValue());
        return formData;
    }

    @Override
    protected ClusterNodeFormData toDialogFormData() {
        return toClusterNodeFormData(null);
    }

    @Override
    protected List<ClusterNodeFormData> getClusterTableInitData(RWClusterNodeTypeEnum nodeType) {
        List<RWClusterNode> deployedNodes = expandEntity.getClusterInfo().getClusterNodes();
        List<ClusterNode> newNodes = expandEntity.getClusterNodes();

        // Existing nodes of the requested type come first and are flagged deployed. New nodes from
        // the model follow, so on returning to this page the user's earlier additions reappear
        // after the existing ones.
        List<ClusterNodeFormData> deployedFormDataList = deployedNodes.stream()
                .filter(node -> nodeType.isNodeType(node.getNodeType()))
                .map(node -> {
                    ClusterNodeFormData formData = toClusterNodeFormData(node);
                    formData.setDeployedNode(true);
                    formData.setNodeUseScmd(ScmdDeployEnum.DEPLOYED.getValue());
                    return formData;
                }).collect(Collectors.toList());

        List<ClusterNodeFormData> newFormDataList = newNodes.stream()
                .filter(node -> nodeType.isNodeType(node.getNodeType()))
                .map(this::toClusterNodeFormData)
                .collect(Collectors.toList());

        deployedFormDataList.addAll(newFormDataList);
        return deployedFormDataList;
    }

    @Override
    public void onActive(Object data) {
        // The existing cluster fixes whether a virtual IP and custom synchronous mode are used;
        // the base page is re-initialized from these each time this page becomes active.
        boolean isVIP = StringUtils.isNotBlank(expandEntity.getClusterInfo().getVirtualIP());
        boolean isCustomSync = SynchronousEnum.isCustom(expandEntity.getClusterInfo().getSynchronous());
        super.init(new InitClusterNodesParams(isVIP, isCustomSync));
    }

    @Override
    public boolean verification() {
        // getClusterNodesParams counts only new standby rows, so a table holding just the existing
        // nodes fails here with a prompt to add a node.
        if (getClusterNodesParams().isEmpty()) {
            KDialog.error(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.NEED_ADD_NEW_NODE"));
            return false;
        }

        // Both forms are validated before being combined, so each can show its errors.
        final boolean validDb = dbForm.validateForm().isValid();
        final boolean validScmd = scmdForm.validateForm().isValid();
        return validDb && validScmd;
    }

    @Override
    public List<FooterAction> getActions() {
        List<FooterAction> actions = super.getActions();
        // Drops the first footer action the base page provides and keeps the rest in order.
        // subList returns a view backed by the base list.
        actions = actions.subList(1, actions.size());
        return actions;
    }

    @Override
    public void savePageData() {
        RWClusterExpandParams expandParams = expandEntity.getExpandParams();
        List<ClusterNode> clusterNodes = expandEntity.getClusterNodes();

        // Clearing before re-adding keeps the model's node list equal to the current table, so
        // saving again after moving back and forth never duplicates nodes.
        clusterNodes.clear();// 清空已有数据

        expandParams.setDbZip(new File(dbForm.getItemInputStringValue(KEY_DB_ZIP)));
        ClusterScmdFormData scmdFormData = scmdForm.getFormData();
        expandParams.setScmdZipFile(scmdFormData.getScmdZipFile());
        expandParams.setScmddPort(scmdFormData.getScmddPort());
        expandParams.setScmdDeployDir(scmdFormData.getScmdDeployDir());

        clusterNodes.addAll(getClusterNodesParams());
    }

    @Override
    protected JComponent getDbForm() {
        this.dbForm = new KForm(10, 10, 100, 0);
        this.dbForm.setLabelWidth(120);
        // 读取之前的文件路径
        String dbZipPath = expandEntity.getExpandParams().getDbZipPath();
        // A path saved earlier in the model is reused. On the first visit it is empty, and the
        // field's default path is used instead.
        if (StringUtils.isEmpty(dbZipPath)) {
            // 首次加载数据库
            dbZipPath = KFormItemZipFileField.getDbZipPath();
        }
        this.dbForm.item(KEY_DB_ZIP, new KFormItemZipFileField(dbZipPath), new KFormItemOption()
                .addRules(
                        new KFormItemRule(true),
                        createFileItemRule()
                ));
        return this.dbForm;
    }


    // ClusterNode <=> ClusterNodeFormData

    private ClusterNodeFormData toClusterNodeFormData(ClusterNode clusterNode) {
        // Starts from the base conversion and overlays settings shared by every node of this
        // cluster. The cluster info supplies the deploy user, hostname use, VIP presence, IP path,
        // IP type and sync mode; the expand parameters supply the scmd port.
        RWClusterExpandParams expandParams = expandEntity.getExpandParams();
        RWClusterInfo clusterInfo = expandEntity.getClusterInfo();
        ClusterNodeFormData formData = super.clusterNodeToFormData(clusterNode);
        formData.setDeployUser(clusterInfo.getDeployUser());
        formData.setScmddPort(expandParams.getScmddPort());
        formData.setUseHostname(clusterInfo.isUseHostname());
        formData.setVIP(StringUtils.isNotBlank(clusterInfo.getVirtualIP()));
        formData.setIpPath(clusterInfo.getIpPath());
        formData.setIpType(clusterInfo.getIpType());
        formData.setSynchronous(clusterInfo.getSynchronous());
        return formData;
    }

    private ClusterNode toClusterNodeParams(int nodeId, RWClusterNodeTypeEnum nodeType, ClusterNodeFormData formData) {
        RWClusterInfo clusterInfo = expandEntity.getClusterInfo();
        RWClusterExpandParams expandParams = expandEntity.getExpandParams();
        // The node user is always the existing cluster's deploy user, and the scmd port is always
        // the expansion's, whatever the form holds.
        ClusterNode clusterNode = super.formDataToClusterNode(nodeId, nodeType, formData);
        clusterNode.setNodeUser(clusterInfo.getDeployUser());
        clusterNode.setScmdPort(expandParams.getScmddPort());
        return clusterNode;
    }

    // 以下是过滤部分

    private List<ClusterNodeFormData> filterNewClusterFormData(List<ClusterNodeFormData> formDataList) {
        return formDataList.stream()
                .filter(formData -> !formData.isDeployedNode())
                .collect(Collectors.toList());
    }

    private List<ClusterNode> getClusterNodesParams() {
        // New node ids continue after the existing ones. With 3 deployed nodes, ++startIndex gives
        // the first new standby id 4 and the next 5, following the row order of the standby table.
        int startIndex = expandEntity.getClusterInfo().getClusterNodes().size();// 此处为已部署集群节点序号个数，扩容用。
        List<ClusterNode> clusterNodes = new ArrayList<>();
        // Only the standby table is read, so every new node is created as a standby.
        for (ClusterNodeFormData formData : filterNewClusterFormData(standbyNodeTable.getClusterNodes())) {
            ClusterNode standbyNode = toClusterNodeParams(++startIndex, RWClusterNodeTypeEnum.standby, formData);
            clusterNodes.add(standbyNode);
        }
        return clusterNodes;
    }
}
