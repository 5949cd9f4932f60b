/*
 * Turns a RWClusterInfo into a two-level tree under a fixed cluster-parameters root. toTreeNodes
 * builds the top level: label/value rows for cluster name, deploy user, database port and install
 * directory, then optional rows for virtual IP, status and creation time, then one branch per
 * node. Nodes are grouped with primaries first, then standbys. Each branch is titled by node type
 * and host and holds the node's id, name, address, port and optional network-device rows. init
 * passes the list to reloadData, replacing whatever the tree showed before.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.expand;

import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.tree.KTree;
import com.mirozo.swing.tree.KTreeNodeData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 主备集群的集群信息树
 **/
public class RWClusterInfoTree extends KTree {

    /**
     * Width and height, in pixels, of both the root cluster icon and each node's instance icon.
     */
    private static final int ICON_SIZE = 20;

    public RWClusterInfoTree() {
        super(KTreeNodeData.rootNodeData(
                Icons.getClusterIcon(ICON_SIZE, ICON_SIZE),
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.RW_CLUSTER_PARAMS")
        ));
        // Rows of 25 pixels leave room around the 20-pixel icons.
        this.setRowHeight(25);
        int gap = 5;
        this.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
    }

    public void init(RWClusterInfo rwClusterInfo) {
        reloadData(toTreeNodes(rwClusterInfo));
    }

    /**
     * Keeps the nodes whose type the enum accepts, in input order. The result is typed as
     * ClusterNode so each element can go straight to toClusterNodeTreeNodes.
     */
    private List<ClusterNode> getClusterNodesByType(List<RWClusterNode> allNodes,
                                                    RWClusterNodeTypeEnum typeEnum) {

        return allNodes
                .stream()
                .filter(n -> typeEnum.isNodeType(n.getNodeType()))
                .collect(Collectors.toList());
    }

    private KTreeNodeData toClusterNodeTreeNodes(ClusterNode clusterNode) {
        String nodeTitle = RWClusterNodeTypeEnum.valueOf(clusterNode.getNodeType()).getTitle();
        ImageIcon hostIcon = Icons.getInstanceIcon(ICON_SIZE, ICON_SIZE);

        // The branch title is the type's title, a space, then the host; for example, a type titled
        // T on host H gives "T H".
        KTreeNodeData treeNode = new KTreeNodeData(hostIcon, String.format("%s %s", nodeTitle, clusterNode.getNodeHost()));

        List<KTreeNodeData> subNodes = new ArrayList<>();

        subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NODE_ID"), clusterNode.getNodeId()));
        subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NODE_NAME"), clusterNode.getNodeName()));
        subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NODE_ADDRESS"), clusterNode.getNodeHost()));
        subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_PORT"), clusterNode.getScmdPort()));

        // The network device name and its IP are added only as a pair, and only when the device
        // name is non-blank; the IP value alone is never checked.
        if (StringUtils.isNotBlank(clusterNode.getNetDevice())) {
            subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NET_NAME"), clusterNode.getNetDevice()));
            subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NET_DEVICE_IP"), clusterNode.getNetDeviceIP()));
        }
        treeNode.setTreeNodes(subNodes);

        return treeNode;
    }

    private List<KTreeNodeData> toTreeNodes(RWClusterInfo clusterInfo) {
        List<KTreeNodeData> nodes = new ArrayList<>();

        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.CLUSTER_NAME"), clusterInfo.getClusterName()));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.DEPLOY_USER"), clusterInfo.getDeployUser()));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_PORT"), clusterInfo.getDbPort()));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.KES_DIR"), clusterInfo.getKesDir()));

        // Optional fields are skipped rather than shown empty: a blank virtual IP, a blank create
        // time or a null status adds no row.
        if (StringUtils.isNotBlank(clusterInfo.getVirtualIP())) {
            nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.VIRTUAL_IP"), clusterInfo.getVirtualIP()));
        }
        if (clusterInfo.getClusterStatus() != null) {
            nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.CLUSTER_STATUS"), clusterInfo.getClusterStatus().getTitle()));
        }
        if (StringUtils.isNotBlank(clusterInfo.getCreateTime())) {
            nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.DEPLOY_TIME"), clusterInfo.getCreateTime()));
        }

        // Only nodes accepted by the primary or standby filter get a branch, so a node that
        // neither accepts is not shown. Primaries always come before standbys, whatever their
        // order in the cluster's node list.
        List<ClusterNode> primaryNodes = getClusterNodesByType(clusterInfo.getClusterNodes(), RWClusterNodeTypeEnum.primary);
        primaryNodes.forEach(n -> {
            KTreeNodeData treeNode = toClusterNodeTreeNodes(n);
            nodes.add(treeNode);
        });

        List<ClusterNode> standbyNodes = getClusterNodesByType(clusterInfo.getClusterNodes(), RWClusterNodeTypeEnum.standby);
        standbyNodes.forEach(n -> {
            KTreeNodeData treeNode = toClusterNodeTreeNodes(n);
            nodes.add(treeNode);
        });
        return nodes;
    }
}
