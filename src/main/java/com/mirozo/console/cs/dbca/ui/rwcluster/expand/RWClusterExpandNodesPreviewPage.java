/*
 * Shows a read-only tree that summarizes the expansion before it runs. Cluster-wide values come
 * from the loaded cluster info and the expand parameters, followed by one group per new node. The
 * tree is rebuilt from the shared model each time the page becomes active, so edits made on the
 * nodes page show up when the user returns.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.expand;

import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterExpandParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterExpandModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterPreviewPage;
import com.mirozo.swing.tree.KTreeNodeData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * @title RWClusterExpandNodesPreviewPage
 */

public class RWClusterExpandNodesPreviewPage extends AbstractClusterPreviewPage {

    private final RWClusterExpandModel expandEntity;

    public RWClusterExpandNodesPreviewPage(RWClusterExpandModel expandEntity) {
        super(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CLUSTER_PARAMS"));
        this.expandEntity = expandEntity;
    }

    @Override
    public void onActive(Object data) {
        this.previewTree.reloadData(toTreeNodes(expandEntity.getClusterInfo(), expandEntity.getExpandParams(), expandEntity.getClusterNodes()));
    }

    /**
     * Builds a flat list of label/value entries for the cluster settings, then one entry whose
     * children are the per-node groups. Labels are resolved from the resource bundle when the list
     * is built.
     */
    private List<KTreeNodeData> toTreeNodes(RWClusterInfo clusterInfo,
                                        RWClusterExpandParams expandParams,
                                        List<ClusterNode> clusterNodes) {
        List<KTreeNodeData> nodes = new ArrayList<>();

        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.DEPLOY_USER"), clusterInfo.getDeployUser()));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.DB_ZIP_PATH"), expandParams.getDbZipPath()));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.DEPLOY_USER"), expandParams.getDeployUser()));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_PORT"), clusterInfo.getDbPort()));
        // getPath is called on the scmd package file directly, so that file must already be set in
        // the expand parameters, as savePageData on the nodes page does.
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_ZIP"), expandParams.getScmdZipFile().getPath()));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_PORT"), expandParams.getScmddPort()));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_DEPLOY_DIR"), expandParams.getScmdDeployDir()));

        List<KTreeNodeData> deployNodes = new ArrayList<>();

        // clusterNodes holds only the nodes being added, so existing nodes never appear in these
        // groups.
        for (ClusterNode clusterNode : clusterNodes) {
            List<KTreeNodeData> subNodes = new ArrayList<>();
            subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NODE_NAME"), clusterNode.getNodeName()));
            subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NODE_ADDRESS"), clusterNode.getNodeHost()));
            subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_PORT"), clusterNode.getScmdPort()));

            // Network device name and IP are shown together, and only when a device name is set; a
            // blank name hides both lines.
            if (StringUtils.isNotBlank(clusterNode.getNetDevice())) {
                subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NET_NAME"), clusterNode.getNetDevice()));
                subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NET_DEVICE_IP"), clusterNode.getNetDeviceIP()));
            }

            // Each node's group is titled with the title of the node type enum constant looked up
            // from the node's type value.
            String nodeTitle = RWClusterNodeTypeEnum.valueOf(clusterNode.getNodeType()).getTitle();
            KTreeNodeData node = new KTreeNodeData(nodeTitle);
            node.setTreeNodes(subNodes);
            deployNodes.add(node);
        }

        // All node groups hang under one expand-node entry, which is appended last so that it
        // follows the cluster settings.
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.EXPAND_NODE"), deployNodes));

        return nodes;
    }
}
