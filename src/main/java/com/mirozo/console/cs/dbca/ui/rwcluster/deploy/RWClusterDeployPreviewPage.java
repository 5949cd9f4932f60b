/*
 * Shows a read-only tree summarising every setting of a read/write cluster deployment so it can be
 * checked before deploying. The page keeps the deployment model it was built with, and each time
 * it is activated it turns that model's deploy parameters and node list into a fresh list of
 * labelled tree nodes and reloads the inherited preview tree with them. Most entries copy a
 * parameter value as it is. Others are derived from the server directory, fixed text, or appear
 * only when a feature flag or a non-blank value calls for them. Top-level groups are basic
 * settings, database settings, cluster settings, secure-command daemon settings and deploy nodes.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.deploy;

import com.mirozo.console.cbb.common.features.DBModeModel;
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

public class RWClusterDeployPreviewPage extends AbstractClusterPreviewPage {
    /**
     * The same model object the page was given, read afresh on every activation, so values changed
     * on earlier wizard pages appear here when the page is shown again.
     */
    private final RWClusterDeployModel deployEntity;

    public RWClusterDeployPreviewPage(RWClusterDeployModel deployEntity) {
        // The page title comes from the resource bundle key, so the heading follows the active
        // locale.
        super(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.RW_CLUSTER_PARAMS"));
        this.deployEntity = deployEntity;
    }

    @Override
    public void onActive(final Object data) {
        // The whole tree is rebuilt and reloaded on each activation instead of being updated in
        // place; the data argument is not used, only the stored model.
        this.previewTree.reloadData(toTreeNodes(deployEntity.getDeployParams(), deployEntity.getClusterNodes()));
    }

    /**
     * Builds each group's child list first and attaches the groups to the result only at the end,
     * which fixes the top-level order whatever order the groups were filled in.
     */
    private List<KTreeNodeData> toTreeNodes(RWClusterDeployParams params, List<ClusterNode> clusterNodes) {
        // The bin directory is derived once from the server directory and shown under two labels,
        // BIN_DIR and SYS_BINDIR, so both always show the same path.
        String binDir = KesDir.buildByServerDir(params.getServerDir()).getServerBinDir();
        List<KTreeNodeData> nodes = new ArrayList<>();
        List<KTreeNodeData> basicConfigNodes = new ArrayList<>();
        basicConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.CLUSTER_NAME"), params.getClusterName()));
        basicConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.DEPLOY_USER"), params.getDeployUser()));
        basicConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.DEPLOY_PATH"), params.getDeployPath()));
        List<KTreeNodeData> dbConfigNodes = new ArrayList<>();
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.DB_ZIP_PATH"), params.getDbZipPath()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.LICENSE_FILE_PATH"), params.getLicensePath()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.DB_USER"), params.getDbUser()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_PORT"), params.getDbPort()));
        // The DB mode and CI rows are added only when the feature-based mode model says the DB
        // mode should be shown; otherwise both rows are left out of the database group.
        DBModeModel dbModeModel = DBModeModel.buildByFeatures();
        if (dbModeModel.isShowDbMode()) {
            dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_MODE"), params.getDbMode()));
            dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.ENABLE_CI"),
                    params.isEnableCI() ? KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.ENABLE_CI.YES") : KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.ENABLE_CI.NO")));
        }
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.AUTH_METHOD"), params.getAuthMethod()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.ARCHIVE_MODE"), params.getArchiveMode()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.DATA_DIR"), params.getDataDir()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.BIN_DIR"), binDir));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.MAX_CONNECTIONS"), params.getMaxConnections()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.WAL_KEEP_SEGMENTS"), params.getWalKeepSegments()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.MAX_WAL_SENDERS"), params.getMaxWalSenders()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.CONTROL_FILE_COPY"), params.getControlFileCopy()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.LOG_CHECKPOINTS"), params.getLogCheckpoints()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.LOG_REPLICATION_COMMANDS"), params.getLogReplicationCommands()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.HOST_STANDBY_FEEDBACK"), params.getHotStandbyFeedback()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.WAL_COMPRESSION"), params.getWalCompression()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.ENCODING"), params.getEncoding()));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.LOCALE"), params.getLocale()));
        // The HA manager database name and user are fixed as the literal "esrep" and are not read
        // from the parameters, so editing the parameters never changes these two rows.
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.HAMGR_DBNAME"), "esrep"));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.HAMGR_DBUSER"), "esrep"));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SYS_BINDIR"), binDir));
        // The pid and log file paths are not user input; each one is computed by KesClusterDir
        // from the same server directory, so they move when the server directory changes.
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.REPMGRD_PID_FILE"), KesClusterDir.getRepmgrdPidFile(params.getServerDir())));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.KBHA_PID_FILE"), KesClusterDir.getKbhaPidFile(params.getServerDir())));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.REPMGRD_LOG_FILE"), KesClusterDir.getHamgrLogFile(params.getServerDir())));
        dbConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.KBHA_LOG_FILE"), KesClusterDir.getKbhaLogFile(params.getServerDir())));
        List<KTreeNodeData> repmgrConfigNodes = new ArrayList<>();
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.TRUSTED_SERVERS"), params.getTrustServer()));
        // The virtual IP and its mask length are shown only when a virtual IP is set;
        // StringUtils.isNotBlank treats null, empty and whitespace-only as unset, so in that case
        // the mask row is also hidden.
        if (StringUtils.isNotBlank(params.getVirtualIp())) {
            repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.VIRTUAL_IP"), params.getVirtualIp()));
            repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.VIRTUAL_IP_MASK_LENGTH"), params.getVirtualIpMask()));
        }
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.FLOW_REPLICATION_TIME"), params.getReplicationTimeout()));
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SYNCHRONOUS"), params.getSynchronous()));
        // The log directory row shows the same HA manager log file path as the REPMGRD_LOG_FILE
        // row in the database group.
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.LOG_DIR"), KesClusterDir.getHamgrLogFile(params.getServerDir())));
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.PING_PATH"), params.getPingPath()));
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.IP_PATH"), params.getIpPath()));
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.FAILOVER"), params.getFailover()));
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.AUTO_CLUSTER_RECOVERY_LEVEL"), params.getAutoClusterRecoveryLevel()));
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.USE_CHECK_DISK"), params.getUseCheckDisk()));
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.CONN_OPTIONS"), params.getConnOptions()));
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_OPTIONS"), params.getScmdOptions()));
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.WALDIR"), params.getWaldir()));
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.RECONNECT_ATTEMPTS"), params.getReconnectAttempts()));
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.RECONNECT_INTERVAL"), params.getReconnectInterval()));
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.RECOVERY"), params.getRecovery()));
        repmgrConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SYNCHRONOUS_COMMIT"), params.getSynchronousCommit()));
        List<KTreeNodeData> scmdConfigNodes = new ArrayList<>();
        // The scmd zip file is dereferenced for its path, so it must be set before the page is
        // activated; a null file would throw a NullPointerException here.
        scmdConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_ZIP"), params.getScmdZipFile().getPath()));
        scmdConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_PORT"), params.getScmddPort()));
        scmdConfigNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_DEPLOY_DIR"), params.getScmdDeployDir()));
        List<KTreeNodeData> deployNodes = new ArrayList<>();
        // One child per cluster node, in the list's order. An empty list gives a deploy-node group
        // with no children.
        for (ClusterNode clusterNode : clusterNodes) {
            List<KTreeNodeData> subNodes = new ArrayList<>();
            subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NODE_NAME"), clusterNode.getNodeName()));
            subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NODE_ADDRESS"), clusterNode.getNodeHost()));
            subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SCMD_PORT"), clusterNode.getScmdPort()));
            // Network device name and IP are shown together and only when a device name is set; a
            // blank name hides both rows even if an IP is present.
            if (StringUtils.isNotBlank(clusterNode.getNetDevice())) {
                subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NET_NAME"), clusterNode.getNetDevice()));
                subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NET_DEVICE_IP"), clusterNode.getNetDeviceIP()));
            }
            // The per-node sync type appears only in custom synchronous mode; in other modes the
            // global synchronous row in the cluster group is the only sync setting shown.
            if (params.isCustomSynchronous()) {
                subNodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SYNC_TYPE"), clusterNode.getSyncType()));
            }
            // The node's type must name an RWClusterNodeTypeEnum constant; its title, not the node
            // name, labels the branch, so several nodes of the same type share one label.
            String nodeTitle = RWClusterNodeTypeEnum.valueOf(clusterNode.getNodeType()).getTitle();
            KTreeNodeData node = new KTreeNodeData(nodeTitle);
            node.setTreeNodes(subNodes);
            deployNodes.add(node);

        }
        // Fixed top-level order: basic settings, database, cluster, secure-command daemon, then
        // deploy nodes.
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.BASIC_PARAMS"), basicConfigNodes));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DB_INFO"), dbConfigNodes));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CLUSTER_PARAMS"), repmgrConfigNodes));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.SCMD_PARAMS"), scmdConfigNodes));
        nodes.add(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.DEPLOY_NODE"), deployNodes));
        return nodes;
    }
}
