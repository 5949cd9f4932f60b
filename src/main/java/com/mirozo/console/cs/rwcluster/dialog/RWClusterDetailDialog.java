/*
 * Shows a cluster's stored configuration and node state in a dialog with four tabs: basic info,
 * nodes, database settings and repmgr settings. initContentComponent builds the tabs once and
 * keeps each form and the node table in fields. open() then fills them from an
 * RWClusterConfigDetail and a list of RWClusterNode entries before showing the dialog. Each form
 * is cleared and rebuilt on every fill. Node rows join each RWClusterNode with its persisted
 * PersistenceClusterNode by node id, with primaries listed before standbys. Cancelling selects the
 * first tab again, so the next opening starts on basic info.
 */
package com.mirozo.console.cs.rwcluster.dialog;

import com.mirozo.console.cbb.common.kes.conf.EsRepConf;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConf;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConfigConf;
import com.mirozo.console.cbb.common.kes.enums.DbEncodeEnum;
import com.mirozo.console.cbb.common.kes.enums.DbLocalEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterConfigDetail;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterNode;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.table.TableList;
import com.mirozo.console.cs.common.table.TableListOptions;
import com.mirozo.console.cs.common.table.model.TableColumn;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.rwcluster.ClusterNodeRecordData;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.input.KFormItemLabel;
import com.mirozo.swing.form.input.KFormItemText;
import com.mirozo.swing.tab.KTabbedPane;
import com.mirozo.swing.tree.KTreeNodeData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

public class RWClusterDetailDialog extends KDialog {

    /**
     * Item keys for the basic info tab, passed to KForm.item together with each value in
     * reloadBasicInfo.
     */
    private static final String KEY_CLUSTER_NAME = "RW_CLUSTER_INFO.NAME";
    private static final String KEY_DEPLOY_USER = "RW_CLUSTER_INFO.DEPLOY_USER";
    private static final String KEY_KES_DIR = "RW_CLUSTER_INFO.KES_DIR";
    private static final String KEY_CLUSTER_CREATE_TIME = "COMMON.TEXT.CREATE_TIME";

    /**
     * Item keys for the database tab, filled by reloadDBInfo in the order they are listed here.
     */
    private static final String KEY_DB_USER = "RW_CLUSTER_INFO.DB_USER";
    private static final String KEY_DB_PORT = "INSTANCE.TEXT.DB_PORT";
    private static final String KEY_MAX_CONNECTIONS = "RW_CLUSTER_INFO.MAX_CONNECTIONS";
    private static final String KEY_DB_MODE = "INSTANCE.TEXT.DB_MODE";
    private static final String KEY_AUTH_METHOD = "RW_CLUSTER_INFO.AUTH_METHOD";
    private static final String KEY_ENABLE_CI = "RW_CLUSTER_INFO.ENABLE_CI";
    private static final String KEY_DATA_DIR = "RW_CLUSTER_INFO.DATA_DIR";
    private static final String KEY_WAL_KEEP_SEGMENTS = "RW_CLUSTER_INFO.WAL_KEEP_SEGMENTS";
    private static final String KEY_MAX_WAL_SENDERS = "RW_CLUSTER_INFO.MAX_WAL_SENDERS";
    private static final String KEY_CONTROL_FILE_COPY = "RW_CLUSTER_INFO.CONTROL_FILE_COPY";
    private static final String KEY_LOG_CHECKPOINTS = "RW_CLUSTER_INFO.LOG_CHECKPOINTS";
    private static final String KEY_LOG_REPLICATION_COMMANDS = "RW_CLUSTER_INFO.LOG_REPLICATION_COMMANDS";
    private static final String KEY_HOST_STANDBY_FEEDBACK = "RW_CLUSTER_INFO.HOST_STANDBY_FEEDBACK";
    private static final String KEY_WAL_COMPRESSION = "RW_CLUSTER_INFO.WAL_COMPRESSION";
    private static final String KEY_ENCODING = "RW_CLUSTER_INFO.ENCODING";
    private static final String KEY_LOCALE = "RW_CLUSTER_INFO.LOCALE";

    /**
     * Item keys for the cluster (repmgr) tab, filled by reloadRepmgrInfo.
     */
    private static final String KEY_IP_TYPE = "RW_CLUSTER_INFO.IP_TYPE";
    private static final String KEY_TRUSTED_SERVERS = "RW_CLUSTER_INFO.TRUSTED_SERVERS";
    private static final String KEY_VIRTUAL_IP = "RW_CLUSTER_INFO.VIRTUAL_IP";
    private static final String KEY_USE_HOSTNAME = "RW_CLUSTER_INFO.USE_HOSTNAME";
    private static final String KEY_USE_MULTINET = "RW_CLUSTER_INFO.USE_MULTINET";
    private static final String KEY_PING_PATH = "RW_CLUSTER_INFO.PING_PATH";
    private static final String KEY_IP_PATH = "RW_CLUSTER_INFO.IP_PATH";
    private static final String KEY_FAILOVER = "RW_CLUSTER_INFO.FAILOVER";
    private static final String KEY_AUTO_CLUSTER_RECOVERY_LEVEL = "RW_CLUSTER_INFO.AUTO_CLUSTER_RECOVERY_LEVEL";
    private static final String KEY_USE_CHECK_DISK = "RW_CLUSTER_INFO.USE_CHECK_DISK";
    private static final String KEY_CONN_OPTIONS = "RW_CLUSTER_INFO.CONN_OPTIONS";
    private static final String KEY_SCMD_OPTIONS = "RW_CLUSTER_INFO.SCMD_OPTIONS";

    /**
     * Further cluster tab keys, placed after the two option rows in reloadRepmgrInfo.
     */
    private static final String KEY_WALDIR = "RW_CLUSTER_INFO.WALDIR";
    private static final String KEY_RECONNECT_ATTEMPTS = "RW_CLUSTER_INFO.RECONNECT_ATTEMPTS";
    private static final String KEY_RECONNECT_INTERVAL = "RW_CLUSTER_INFO.RECONNECT_INTERVAL";
    private static final String KEY_RECOVERY = "RW_CLUSTER_INFO.RECOVERY";
    private static final String KEY_SYNCHRONOUS_COMMIT = "RW_CLUSTER_INFO.SYNCHRONOUS_COMMIT";

    /**
     * Kept in a field so onCancel can reset the selected tab.
     */
    private KTabbedPane tabbedPane;
    /**
     * The form fields are assigned by the create*Panel methods and stay null until
     * initContentComponent has run, so open() depends on the base class having built the content
     * first.
     */
    private KForm basicInfoForm;
    private KForm dbInfoForm;
    private KForm repmgrForm;
    /**
     * Holds one row per matched node; only reloadNodes adds records, through addClusterNodes.
     */
    private TableList nodeTableList;

    /**
     * Uses the console's main frame as the parent window.
     */
    public RWClusterDetailDialog() {
        super(KConsoleGUI.mainFrame, crateOptions());
    }

    /**
     * Sets up an 800 by 500 dialog with a localized title and no footer area, so the dialog shows
     * no button row of its own.
     */
    private static KDialogOptions crateOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.VIEW_CLUSTER_CONFIG"));
        options.setDialogWidth(800);
        options.setDialogHeight(500);
        options.setShowFoot(false);
        return options;
    }

    /**
     * Unlike the other two forms, this one is not wrapped in a scroll pane, because it holds at
     * most four rows.
     */
    private JComponent createBasicInfoPanel() {
        KForm basicInfoForm = new KForm();
        basicInfoForm.setRowMargin(0);
        this.basicInfoForm = basicInfoForm;
        return basicInfoForm;
    }

    /**
     * Labels are widened to 200 for the long parameter names. The form sits in a scroll pane
     * because it can hold fifteen rows.
     */
    private JComponent createDBInfoPanel() {
        KForm dbInfoForm = new KForm();
        dbInfoForm.setRowMargin(0);
        dbInfoForm.setLabelWidth(200);
        this.dbInfoForm = dbInfoForm;
        return new KScrollPane(dbInfoForm);
    }

    /**
     * Same layout as the database form, for the fifteen cluster rows.
     */
    private JComponent createRepmgrInfoPanel() {
        KForm repmgrForm = new KForm();
        repmgrForm.setRowMargin(0);
        repmgrForm.setLabelWidth(200);
        this.repmgrForm = repmgrForm;
        return new KScrollPane(repmgrForm);
    }

    /**
     * The second argument of each column is the field name read from ClusterNodeRecordData. The
     * names must match the setters used in toClusterNodeRecordData (nodeId, name, host, type,
     * repmgrd, pid, paused, nodeStatus), or the column stays empty.
     */
    private List<TableColumn> createNodesTableColumns() {
        return Arrays.asList(new TableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NODE_ID"),
                "nodeId", 50), new TableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NODE_NAME"),
                "name", 80), new TableColumn(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NODE_ADDRESS"), "host", 150),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NODE_TYPE"), "type", 80),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NODE_REPMGRD"), "repmgrd", 80),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NODE_PID"), "pid", 80),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NODE_PAUSED"), "paused", 80),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NODE_STATUS"), "nodeStatus",
                        150));
    }

    /**
     * The action column is turned off because rows are only displayed. The 10-unit empty border
     * keeps the table off the tab edges.
     */
    private JComponent createNodesInfoPanel() {
        nodeTableList = new TableList(
                new TableListOptions().buildColumns(createNodesTableColumns()).buildShowActionCol(false));
        KScrollPane scrollPane = new KScrollPane(nodeTableList);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return scrollPane;
    }

    /**
     * Tab order is basic, nodes, database, cluster. Index 0 is the basic tab, which onCancel
     * selects.
     */
    @Override
    protected Component initContentComponent() {
        int gap = 5;
        JPanel wrapperPanel = new JPanel(new BorderLayout());
        wrapperPanel.setOpaque(false);
        wrapperPanel.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
        tabbedPane = new KTabbedPane();
        tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.BASIC_CONFIG"), createBasicInfoPanel());
        tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NODE_CONFIG"), createNodesInfoPanel());
        tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.DB_CONFIG"), createDBInfoPanel());
        tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CLUSTER_CONFIG"),
                createRepmgrInfoPanel());
        wrapperPanel.add(tabbedPane);
        return wrapperPanel;
    }

    /**
     * Resets the view to the first tab on cancel, so a later open() does not start on whichever
     * tab was last viewed.
     */
    @Override
    protected void onCancel(Object e) {
        tabbedPane.setSelectedIndex(0);
    }

    /**
     * clearAll runs first so that refilling on a later open() replaces the rows instead of adding
     * to them. The create time row is added only when the value is not null, empty or whitespace,
     * so the form has three or four rows.
     */
    private void reloadBasicInfo(RWClusterConfigDetail detail) {
        PersistenceClusterInfo clusterInfo = detail.getClusterInfo();
        basicInfoForm.clearAll();
        basicInfoForm.item(KEY_CLUSTER_NAME, new KFormItemLabel(clusterInfo.getClusterName()));
        basicInfoForm.item(KEY_DEPLOY_USER, new KFormItemLabel(clusterInfo.getDeployUser()));
        basicInfoForm.item(KEY_KES_DIR, new KFormItemLabel(clusterInfo.getKesDir()));
        if (StringUtils.isNotBlank(clusterInfo.getCreateTime())) {
            basicInfoForm.item(KEY_CLUSTER_CREATE_TIME, new KFormItemLabel(clusterInfo.getCreateTime()));
        }
    }

    /**
     * Draws on three sources: repmgrConfigConf for user, port, mode, auth method, data path,
     * encoding and locale; esRepConf for connection and WAL settings; clusterInfo for the CI flag.
     */
    private void reloadDBInfo(RWClusterConfigDetail detail) {
        PersistenceClusterInfo clusterInfo = detail.getClusterInfo();
        EsRepConf esRepConf = detail.getEsRepConf();
        RepmgrConfigConf repmgrConfigConf = detail.getRepmgrConfigConf();
        dbInfoForm.clearAll();
        dbInfoForm.item(KEY_DB_USER, new KFormItemLabel(repmgrConfigConf.getDbUser()));
        dbInfoForm.item(KEY_DB_PORT, new KFormItemLabel(repmgrConfigConf.getDbPort()));
        dbInfoForm.item(KEY_MAX_CONNECTIONS, new KFormItemLabel(esRepConf.getMaxConnections()));
        dbInfoForm.item(KEY_DB_MODE, new KFormItemLabel(repmgrConfigConf.getDbMode()));
        dbInfoForm.item(KEY_AUTH_METHOD, new KFormItemLabel(repmgrConfigConf.getAuthMethod()));
        // getEnableCI is a nullable Boolean. Null leaves the row out entirely; true shows the
        // localized YES text and false the NO text.
        if (clusterInfo.getEnableCI() != null) {
            String enableCIStr = clusterInfo.getEnableCI() ? KConsoleResourceBundleUtils.getI18nStr(
                    "RW_CLUSTER_INFO.ENABLE_CI.YES") : KConsoleResourceBundleUtils.getI18nStr(
                    "RW_CLUSTER_INFO.ENABLE_CI.NO");
            dbInfoForm.item(KEY_ENABLE_CI, new KFormItemLabel(enableCIStr));
        }
        dbInfoForm.item(KEY_DATA_DIR, new KFormItemLabel(repmgrConfigConf.getDataPath()));
        dbInfoForm.item(KEY_WAL_KEEP_SEGMENTS, new KFormItemLabel(esRepConf.getWalKeepSegments()));
        dbInfoForm.item(KEY_MAX_WAL_SENDERS, new KFormItemLabel(esRepConf.getMaxWalSenders()));
        dbInfoForm.item(KEY_CONTROL_FILE_COPY, new KFormItemLabel(esRepConf.getControlFileCopy()));
        dbInfoForm.item(KEY_LOG_CHECKPOINTS, new KFormItemLabel(esRepConf.getLogCheckpoints()));
        dbInfoForm.item(KEY_LOG_REPLICATION_COMMANDS, new KFormItemLabel(esRepConf.getLogReplicationCommands()));
        dbInfoForm.item(KEY_HOST_STANDBY_FEEDBACK, new KFormItemLabel(esRepConf.getHotStandbyFeedback()));
        dbInfoForm.item(KEY_WAL_COMPRESSION, new KFormItemLabel(esRepConf.getWalCompression()));
        // A blank character set, meaning null, empty or only whitespace, is shown as
        // DbEncodeEnum.DEFAULT's value, so the row is never empty.
        String encoding = repmgrConfigConf.getECharacterSet();
        if (StringUtils.isBlank(encoding)) {
            encoding = DbEncodeEnum.DEFAULT.getValue();
        }
        dbInfoForm.item(KEY_ENCODING, new KFormItemLabel(encoding));
        // The same fallback applies to locale, using DbLocalEnum.DEFAULT.
        String local = repmgrConfigConf.getLocale();
        if (StringUtils.isBlank(local)) {
            local = DbLocalEnum.DEFAULT.getValue();
        }
        dbInfoForm.item(KEY_LOCALE, new KFormItemLabel(local));
    }

    /**
     * This tab uses KFormItemText items rather than the labels of the other tabs. Values come from
     * clusterInfo, repmgrConf, repmgrConfigConf and esRepConf, and the form is cleared before
     * refilling.
     */
    private void reloadRepmgrInfo(RWClusterConfigDetail detail) {
        PersistenceClusterInfo clusterInfo = detail.getClusterInfo();
        RepmgrConf repmgrConf = detail.getRepmgrConf();
        RepmgrConfigConf repmgrConfigConf = detail.getRepmgrConfigConf();
        EsRepConf esRepConf = detail.getEsRepConf();
        repmgrForm.clearAll();
        repmgrForm.item(KEY_IP_TYPE, new KFormItemText(clusterInfo.getIpType()));
        repmgrForm.item(KEY_TRUSTED_SERVERS, new KFormItemText(repmgrConf.getTrustedServers()));
        repmgrForm.item(KEY_VIRTUAL_IP, new KFormItemText(repmgrConf.getVirtualIP()));
        repmgrForm.item(KEY_PING_PATH, new KFormItemText(repmgrConfigConf.getCmpPing()));
        repmgrForm.item(KEY_IP_PATH, new KFormItemText(repmgrConfigConf.getCmpIp()));
        repmgrForm.item(KEY_FAILOVER, new KFormItemText(repmgrConf.getFailover()));
        repmgrForm.item(KEY_AUTO_CLUSTER_RECOVERY_LEVEL,
                new KFormItemText(repmgrConf.getAutoClusterRecoveryLevel()));
        repmgrForm.item(KEY_USE_CHECK_DISK, new KFormItemText(repmgrConf.getUseCheckDisk()));
        // The scmd options and connection info rows get item heights of 40 and 60, since these
        // values are long option strings.
        repmgrForm.item(KEY_SCMD_OPTIONS, new KFormItemText(repmgrConf.getScmdOptions()), new KFormItemOption().setItemHeight(40));
        repmgrForm.item(KEY_CONN_OPTIONS, new KFormItemText(repmgrConf.getConninfo()), new KFormItemOption().setItemHeight(60) );
        repmgrForm.item(KEY_WALDIR, new KFormItemText(repmgrConfigConf.getWaldir()));
        repmgrForm.item(KEY_RECONNECT_ATTEMPTS, new KFormItemText(repmgrConf.getReconnectAttempts()));
        repmgrForm.item(KEY_RECONNECT_INTERVAL, new KFormItemText(repmgrConf.getReconnectInterval()));
        repmgrForm.item(KEY_RECOVERY, new KFormItemText(repmgrConf.getRecovery()));
        repmgrForm.item(KEY_SYNCHRONOUS_COMMIT, new KFormItemText(esRepConf.getSynchronousCommit()));
    }

    /**
     * Keeps the nodes whose type string the enum constant accepts through isNodeType. Nodes
     * matching neither primary nor standby never reach the table.
     */
    private List<RWClusterNode> findNodesByType(List<RWClusterNode> allNodes, RWClusterNodeTypeEnum nodeType) {
        return allNodes.stream().filter(node -> nodeType.isNodeType(node.getNodeType())).collect(Collectors.toList());
    }

    /**
     * Builds one tree entry per persisted node, titled by its type and host, with children for
     * name, host and type. getNodeType must name an RWClusterNodeTypeEnum constant exactly, or
     * valueOf throws IllegalArgumentException.
     */
    private List<KTreeNodeData> toTreeNode(List<PersistenceClusterNode> nodes) {
        return nodes.stream().map(clusterNode -> {
            KTreeNodeData treeNode = new KTreeNodeData(
                    RWClusterNodeTypeEnum.valueOf(clusterNode.getNodeType()).getTitle(), clusterNode.getNodeHost());
            treeNode.addChild(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE.NAME"),
                    clusterNode.getNodeName()));
            treeNode.addChild(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE.HOST"),
                    clusterNode.getNodeHost()));
            treeNode.addChild(new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE.TYPE"),
                    clusterNode.getNodeType()));
            // The two network device children are added only when the device name is not blank.
            // The device IP is then added as it is, even when that value is blank.
            if (StringUtils.isNotBlank(clusterNode.getNetDevice())) {
                treeNode.addChild(new KTreeNodeData(
                        KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE.NET_DEVICE"),
                        clusterNode.getNetDevice()));
                treeNode.addChild(new KTreeNodeData(
                        KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE.NET_DEVICE_IP"),
                        clusterNode.getNetDeviceIP()));
            }
            return treeNode;
        }).collect(Collectors.toList());
    }

    /**
     * The rows of an earlier open() are cleared first. Filtering twice and adding primaries first
     * puts every primary row above every standby row, whatever order the input list has. For
     * example, nodes [standby 2, primary 1] appear as primary 1, then standby 2.
     */
    private void reloadNodes(RWClusterConfigDetail configDetail, List<RWClusterNode> nodes) {
        nodeTableList.setRecords(Collections.emptyList());
        PersistenceClusterInfo clusterInfo = configDetail.getClusterInfo();
        List<RWClusterNode> primaryNodes = findNodesByType(nodes, RWClusterNodeTypeEnum.primary);
        List<RWClusterNode> standbyNodes = findNodesByType(nodes, RWClusterNodeTypeEnum.standby);
        addClusterNodes(primaryNodes, clusterInfo.getClusterNodes());
        addClusterNodes(standbyNodes, clusterInfo.getClusterNodes());
    }

    /**
     * Appends rows in the order of repmgrNodes, pairing each one with the persisted node that has
     * the same id.
     */
    private void addClusterNodes(List<RWClusterNode> repmgrNodes, List<PersistenceClusterNode> clusterNodes) {
        for (RWClusterNode repmgrNode : repmgrNodes) {
            PersistenceClusterNode clusterNode = findClusterNodeById(repmgrNode.getNodeId(), clusterNodes);
            if (clusterNode == null) {
                continue;
            }
            ClusterNodeRecordData record = toClusterNodeRecordData(repmgrNode, clusterNode);
            nodeTableList.addRecord(record);
        }
    }

    /**
     * Matches with String.equals on the persisted node's id, so that id must be non-null. The
     * first match wins and null is returned when there is none.
     */
    private PersistenceClusterNode findClusterNodeById(String id, List<PersistenceClusterNode> nodes) {
        return nodes.stream().filter(node -> node.getNodeId().equals(id)).findFirst().orElse(null);
    }

    /**
     * The row's id and nodeId both take the persisted node id. Identity fields come from the
     * persisted node, while type, status, repmgrd, paused and pid come from repmgrNode and stay
     * unset when it is null.
     */
    private ClusterNodeRecordData toClusterNodeRecordData(RWClusterNode repmgrNode, PersistenceClusterNode node) {
        ClusterNodeRecordData record = new ClusterNodeRecordData();
        record.setId(node.getNodeId());
        record.setNodeId(node.getNodeId());
        record.setName(node.getNodeName());
        record.setHost(node.getNodeHost());
        if (repmgrNode != null) {
            // The raw type string is turned into the enum's display title, so the table shows the
            // localized title rather than the stored value.
            record.setType(RWClusterNodeTypeEnum.valueOf(repmgrNode.getNodeType()).getTitle());
            record.setNodeStatus(repmgrNode.getStatus());
            record.setRepmgrd(repmgrNode.getHamgrd());
            record.setPaused(repmgrNode.getPaused());
            record.setPid(repmgrNode.getPid());
        }
        return record;
    }

    /**
     * Fills the three forms before the node table. Each step reads only from its arguments, so the
     * order affects nothing else.
     */
    private void reloadData(RWClusterConfigDetail detail, List<RWClusterNode> nodes) {
        reloadBasicInfo(detail);
        reloadDBInfo(detail);
        reloadRepmgrInfo(detail);
        reloadNodes(detail, nodes);
    }

    /**
     * Fills every tab before openDialog so that the dialog first appears with current data.
     * Calling open() again refills the forms from the new arguments.
     */
    public void open(RWClusterConfigDetail configDetail, List<RWClusterNode> nodes) {
        reloadData(configDetail, nodes);
        super.openDialog();
    }
}
