/*
 * Builds the read-only tree of settings shown before an existing instance is converted into a
 * read-write cluster. Each time the page becomes active, onActive reads the deploy parameters and
 * the cluster node list from the RWClusterDeployModel given to the constructor. It passes the
 * result of toTreeNodes to previewTree, which comes from AbstractClusterPreviewPage. The tree has
 * five top-level groups in a fixed order: basic, database, cluster, scmd and per-node settings.
 * Values that the parameters do not hold, such as the bin directory and the pid and log file
 * paths, are derived from the server directory.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.convert;

import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.impl.KesClusterDir;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterDeployModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterPreviewPage;
import com.mirozo.swing.tree.KTreeNodeData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RWClusterConvertPreviewPage extends AbstractClusterPreviewPage {

    /**
     * Held by reference, so edits that other wizard pages make to this model after construction
     * are visible when onActive runs.
     */
    private RWClusterDeployModel deployEntity;

    public RWClusterConvertPreviewPage(RWClusterDeployModel deployEntity) {
        super(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CLUSTER_PARAMS"));
        this.deployEntity = deployEntity;
    }

    /**
     * The whole tree is rebuilt from the model on every activation rather than once in the
     * constructor. If the user goes back, changes a setting and returns, the preview shows the
     * current values.
     */
    @Override
    public void onActive(Object data) {
        // 展示配置树
        previewTree.reloadData(toTreeNodes(deployEntity.getDeployParams(), deployEntity.getClusterNodes()));
    }


    /**
     * Only reads the parameters and nodes and never changes them. It returns exactly five group
     * nodes, and each leaf pairs a localized label with a value. The server directory and
     * clusterNodes must not be null, because both are used without checks. An empty node list
     * gives an empty deploy-node group.
     */
    private List<KTreeNodeData> toTreeNodes(RWClusterDeployParams deployParams, List<ClusterNode> clusterNodes) {
        // The bin directory is derived once from the server directory and reused for both the
        // BIN_DIR and SYS_BINDIR rows, so those two rows always show the same path.
        KesDir kesDir = KesDir.buildByServerDir(deployParams.getServerDir());
        String binDir = kesDir.getServerBinDir();
        List<KTreeNodeData> nodes = new ArrayList<>();
        // 基本配置
        List<KTreeNodeData> basicConfigNodes = new ArrayList<>();
        basicConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.CLUSTER_NAME"), deployParams.getClusterName()));
        basicConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.DEPLOY_USER"), deployParams.getDeployUser()));

        // 实例配置
        List<KTreeNodeData> dbConfigNodes = new ArrayList<>();
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.DB_ZIP_PATH"), deployParams.getDbZipPath()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.LICENSE_FILE_PATH"), deployParams.getLicensePath()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.DB_USER"), deployParams.getDbUser()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_PORT"), deployParams.getDbPort()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_MODE"), deployParams.getDbMode()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.AUTH_METHOD"), deployParams.getAuthMethod()));
        // The boolean flag is shown as localized yes/no text instead of a raw true/false.
        String enableCi = deployParams.isEnableCI()
                ? KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.ENABLE_CI.YES")
                : KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.ENABLE_CI.NO");
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.ENABLE_CI"), enableCi));

        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.ARCHIVE_MODE"), deployParams.getArchiveMode()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.DATA_DIR"), deployParams.getDataDir()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.BIN_DIR"), binDir));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.MAX_CONNECTIONS"), deployParams.getMaxConnections()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.WAL_KEEP_SEGMENTS"),
                deployParams.getWalKeepSegments()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.MAX_WAL_SENDERS"), deployParams.getMaxWalSenders()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.CONTROL_FILE_COPY"), deployParams.getControlFileCopy()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.LOG_CHECKPOINTS"), deployParams.getLogCheckpoints()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.LOG_REPLICATION_COMMANDS"),
                deployParams.getLogReplicationCommands()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.HOST_STANDBY_FEEDBACK"),
                deployParams.getHotStandbyFeedback()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.WAL_COMPRESSION"), deployParams.getWalCompression()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.ENCODING"), deployParams.getEncoding()));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.LOCALE"), deployParams.getLocale()));
        // The HA manager database name and user are fixed literals, not read from deployParams, so
        // changing the model never changes these two rows.
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.HAMGR_DBNAME"), "esrep"));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.HAMGR_DBUSER"), "esrep"));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SYS_BINDIR"), binDir));
        // The pid and log file paths are computed by KesClusterDir from the server directory
        // rather than stored in the parameters, so they follow whatever server directory is
        // currently set.
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.REPMGRD_PID_FILE"),
                KesClusterDir.getRepmgrdPidFile(deployParams.getServerDir())));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.KBHA_PID_FILE"), 
                KesClusterDir.getKbhaPidFile(deployParams.getServerDir())));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.REPMGRD_LOG_FILE"), 
                KesClusterDir.getHamgrLogFile(deployParams.getServerDir())));
        dbConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.KBHA_LOG_FILE"),
                KesClusterDir.getKbhaLogFile(deployParams.getServerDir())));

        // 主备集群配置
        List<KTreeNodeData> repmgrConfigNodes = new ArrayList<>();
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.TRUSTED_SERVERS"), deployParams.getTrustServer()));
        // Both the virtual IP row and the mask row appear only when the virtual IP is not blank. A
        // null, empty or whitespace-only IP hides the mask too, even if a mask is set.
        if (StringUtils.isNotBlank(deployParams.getVirtualIp())) {
            repmgrConfigNodes.add(new KTreeNodeData(
                    KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.VIRTUAL_IP"), deployParams.getVirtualIp()));
            repmgrConfigNodes.add(new KTreeNodeData(
                    KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.VIRTUAL_IP_MASK_LENGTH"),
                    deployParams.getVirtualIpMask()));
        }
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.FLOW_REPLICATION_TIME"),
                deployParams.getReplicationTimeout()));

        // This row uses the same KesClusterDir.getHamgrLogFile path as the REPMGRD_LOG_FILE row in
        // the database group, so the two always match.
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.LOG_DIR"),
                KesClusterDir.getHamgrLogFile(deployParams.getServerDir())));
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.PING_PATH"), deployParams.getPingPath()));
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.IP_PATH"), deployParams.getIpPath()));
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.FAILOVER"), deployParams.getFailover()));
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.AUTO_CLUSTER_RECOVERY_LEVEL"),
                deployParams.getAutoClusterRecoveryLevel()));
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.USE_CHECK_DISK"), deployParams.getUseCheckDisk()));
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.CONN_OPTIONS"), deployParams.getConnOptions()));
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_OPTIONS"), deployParams.getScmdOptions()));
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.WALDIR"), deployParams.getWaldir()));
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.RECONNECT_ATTEMPTS"),
                deployParams.getReconnectAttempts()));
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.RECONNECT_INTERVAL"),
                deployParams.getReconnectInterval()));
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.RECOVERY"), deployParams.getRecovery()));
        repmgrConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SYNCHRONOUS_COMMIT"),
                deployParams.getSynchronousCommit()));

        // scmd配置
        List<KTreeNodeData> scmdConfigNodes = new ArrayList<>();
        // getPath is called directly on the scmd zip file, so that file must already be set in the
        // parameters before this page is activated.
        scmdConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_ZIP"), 
                        deployParams.getScmdZipFile().getPath()));
        scmdConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_PORT"), deployParams.getScmddPort()));
        scmdConfigNodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_DEPLOY_DIR"), deployParams.getScmdDeployDir()));

        // 各节点参数
        List<KTreeNodeData> deployNodes = new ArrayList<>();
        // Adds one child per cluster node, in list order. Each child is titled by its node type
        // and holds that node's own settings as leaves.
        for (ClusterNode clusterNode : clusterNodes) {
            List<KTreeNodeData> subNodes = new ArrayList<>();
            subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NODE_NAME"), clusterNode.getNodeName()));
            subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NODE_ADDRESS"), clusterNode.getNodeHost()));
            subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_PORT"), clusterNode.getScmdPort()));
            // The network device name and its IP are added together only when the device name is
            // not blank. The IP itself is not checked, so it may display as empty.
            if (StringUtils.isNotBlank(clusterNode.getNetDevice())) {
                subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NET_NAME"),
                        clusterNode.getNetDevice()));
                subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NET_DEVICE_IP"),
                        clusterNode.getNetDeviceIP()));
            }

            // Enum valueOf matches names exactly and is case-sensitive, so the node's type must be
            // spelled exactly like one of the RWClusterNodeTypeEnum constants.
            String nodeTitle = RWClusterNodeTypeEnum.valueOf(clusterNode.getNodeType()).getTitle();
            KTreeNodeData node = new KTreeNodeData(nodeTitle);
            node.setTreeNodes(subNodes);
            deployNodes.add(node);
        }

        // The order of these adds sets the top-down display order of the groups in the tree.
        nodes.add(new KTreeNodeData(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.BASIC_PARAMS"), basicConfigNodes));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DB_INFO"), dbConfigNodes));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CLUSTER_PARAMS"),
                repmgrConfigNodes));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.SCMD_PARAMS"),
                scmdConfigNodes));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.DEPLOY_NODE"),
                deployNodes));
        return nodes;
    }

}
