/*
 * Shows read-write clusters as a table page. Each cluster becomes a parent row with one child row
 * per node, and every row carries an action menu that opens dialogs or sub-frames or starts
 * background workers. loadRecords starts a worker whose cluster list passes through
 * addRWClusterRecords and toRecordData into the base class's addRecords. Actions that change one
 * cluster hand its new info to updateRWClusterRecord, which rebuilds that row the same way and
 * passes it to updateRecord. Workers report progress through the shared changeLoading, and the
 * column renderers tell node rows from cluster rows by each row's user object.
 */
package com.mirozo.console.cs.rwcluster;

import com.mirozo.console.cbb.common.model.InstanceTypeEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.DBInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterConfigDetail;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNodeDetail;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.MainFrame;
import com.mirozo.console.cs.common.page.AbstractRecordList;
import com.mirozo.console.cs.common.table.model.RecordAction;
import com.mirozo.console.cs.common.table.model.TableColumn;
import com.mirozo.console.cs.common.table.model.TableRecord;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.enums.DbcaFrameParams;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterPageEnum;
import com.mirozo.console.cs.dbca.ui.rwcluster.RWClusterFrame;
import com.mirozo.console.cs.instance.InstanceRecordData;
import com.mirozo.console.cs.rwcluster.dialog.RWClusterChangeParamsDialog;
import com.mirozo.console.cs.rwcluster.dialog.RWClusterChangePasswordDialog;
import com.mirozo.console.cs.rwcluster.dialog.RWClusterDetailDialog;
import com.mirozo.console.cs.rwcluster.dialog.RWClusterNodeDetailDialog;
import com.mirozo.console.cs.rwcluster.dialog.RWClusterNodeLogDialog;
import com.mirozo.console.cs.rwcluster.dialog.RWClusterOneCheckDialog;
import com.mirozo.console.cs.rwcluster.dialog.RWClusterPauseAndRecoveryDialog;
import com.mirozo.console.cs.rwcluster.dialog.RWClusterStartAndStopDialog;
import com.mirozo.console.cs.rwcluster.dialog.RWClusterSwitchoverDialog;
import com.mirozo.console.cs.rwcluster.worker.RWClusterRecordsWorker;
import com.mirozo.console.cs.rwcluster.worker.RWClusterRemoveActionWorker;
import com.mirozo.console.cs.rwcluster.worker.RWClusterStartAndStopActionWorker;
import com.mirozo.console.cs.rwcluster.worker.RWClusterViewConfigWorker;
import com.mirozo.console.cs.rwcluster.worker.RWClusterViewNodeDetailWorker;
import com.mirozo.console.cs.sysrman.SysrmanMainPage;
import com.mirozo.console.cs.sysrman.backup.BackupInstance;
import com.mirozo.console.cs.sysrman.backup.dialog.ConfirmRecoveryDialog;
import com.mirozo.console.cs.sysrman.worker.GetBackupListWorker;
import com.mirozo.swing.KStyles;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;
import com.mirozo.swing.dialog.KDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Fills in the AbstractRecordList page by overriding its column, button and loading hooks.
 */
public class RWClusterRecordList extends AbstractRecordList {

    @Override
    protected List<TableColumn> supplyTableColumns() {
        // The second argument of each column names the record property it shows. Only the name and
        // status columns take custom renderers, and both branch on whether the row belongs to a
        // node or to a cluster.
        return Arrays.asList(
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.CLUSTER_NAME"), "name", 120, this::clusterNameRender),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NODE_ADDRESS"), "host", 120),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_PORT"), "dbPort", 90),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.PARAMS.STATUS"), "status", 90, this::clusterStatusRender)
        );
    }

    /**
     * A node row gets its name plus a filled badge holding the node type title. A cluster row gets
     * only the plain text cell.
     */
    private JComponent clusterNameRender(TableRecord tableRecord) {
        InstanceRecordData record = (InstanceRecordData) tableRecord;
        Object userObject = record.getUserObject();
        if (userObject instanceof RWClusterNode) {
            // Zero gaps in the FlowLayout leave the 5-pixel strut as the only space between the
            // name and the badge.
            JPanel container = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            container.setOpaque(false);
            JLabel nameLabel = createTextCell(record.getName());
            JPanel typeBox = new JPanel(new BorderLayout());
            // Pads the badge 3 pixels top and bottom and 5 pixels left and right around the type
            // title.
            typeBox.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
            typeBox.setBackground(KStyles.PRIMARY_COLOR);
            // getNodeType returns the title that toRecordData set from RWClusterNodeTypeEnum, not
            // the node's raw type string.
            JLabel typeLabel = new JLabel(record.getNodeType());
            typeLabel.setForeground(Color.WHITE);
            typeBox.add(typeLabel);
            container.add(nameLabel);
            container.add(Box.createHorizontalStrut(5));
            container.add(typeBox);
            return container;
        }
        return createTextCell(record.getName());
    }

    private JLabel createTextCell(String text) {
        JLabel textLabel = new JLabel(text);
        textLabel.setForeground(Color.DARK_GRAY);
        // deriveFont(13.0F) keeps the label's font family and style and only sets the size to 13
        // points.
        textLabel.setFont(textLabel.getFont().deriveFont(13.0F));
        return textLabel;
    }

    /**
     * A node row's status is shown as read-only text coloured by getStatusColor. A cluster row
     * falls back to the base class's statusColumnRender.
     */
    private JComponent clusterStatusRender(TableRecord tableRecord) {
        InstanceRecordData record = (InstanceRecordData) tableRecord;
        Object userObject = record.getUserObject();
        if (userObject instanceof RWClusterNode) {
            // A JTextArea with line wrap lets a long node status wrap inside the 90-pixel status
            // column instead of being cut off.
            JTextArea statusText = new JTextArea(record.getClusterNodeStatus());
            statusText.setOpaque(false);
            statusText.setEditable(false);
            statusText.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            statusText.setLineWrap(true);
            statusText.setForeground(getStatusColor(record.getClusterNodeStatus()));
            return statusText;
        }
        return statusColumnRender(record);
    }

    // Any node status that is neither a success nor a warning state is shown as an error.
    private Color getStatusColor(String status) {
        // List.contains matches exactly and is case-sensitive. For example, "! running as standby"
        // gives the warning colour, while "Running", "running " or a null status all end in the
        // error colour.
        String[] successStatus = new String[]{"* running", "running"};
        String[] warnStatus = new String[]{"! running", "! running as standby", "! running as primary"};
        if (Arrays.asList(successStatus).contains(status)) {
            return KStyles.getSuccessColor();
        }
        if (Arrays.asList(warnStatus).contains(status)) {
            return KStyles.getWarnColor();
        }
        return KStyles.getErrorColor();
    }

    @Override
    protected List<KButton> supplyButtons() {
        // Both toolbar buttons open a RWClusterFrame sub-frame, one in deploy mode and one in
        // register mode.
        KButton deployButton =
                createButton(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.DEPLOY_CLUSTER"));
        deployButton.onClick(e -> handleDeployCluster());
        KButton registerButton =
                createButton(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.REGISTER_CLUSTER"));
        registerButton.onClick(e -> handleRegisterCluster());
        return Arrays.asList(deployButton, registerButton);
    }

    @Override
    public void loadRecords() {
        // The first callback takes loading updates from the worker and reposts each one with
        // invokeLater, so changeLoading runs on the event dispatch thread. The second callback
        // takes the fetched cluster list.
        RWClusterRecordsWorker worker = new RWClusterRecordsWorker(
                loadingData -> SwingUtilities.invokeLater(() -> changeLoading(loadingData)), this::addRWClusterRecords);
        worker.start();
    }

    /**
     * Only hides the loading indicator; rows appear only after loadRecords runs.
     */
    public void init() {
        hideLoading();
    }

    private static KButton createButton(String text) {
        KButton button = new KButton(text, KButtonType.PRIMARY);
        // Fixes both toolbar buttons at 78 by 28 pixels.
        button.setPreferredSize(new Dimension(78, 28));
        return button;
    }

    private void addRWClusterRecords(List<RWClusterInfo> clusters) {
        // A null list is treated as empty, so addRecords is still called, with no rows.
        if (clusters == null) {
            clusters = Collections.emptyList();
        }
        List<InstanceRecordData> records =
                clusters.stream().map(this::toRecordData).collect(Collectors.toList());
        addRecords(records);
    }

    /**
     * Each setter registers the callback for one menu action, and build turns them into the row's
     * actions. Callbacks that change cluster state get updateRWClusterRecord, so only this
     * cluster's row is rebuilt from the info they hand back.
     */
    private List<RecordAction> createRecordActions(RWClusterInfo clusterInfo) {
        RWClusterActionBuilder actionBuilder = new RWClusterActionBuilder(clusterInfo);
        actionBuilder.setOnRefresh(this::updateRWClusterRecord);
        actionBuilder.setOnDetail(cluster -> {
            // Fetches the cluster configuration in the background, then opens the detail dialog
            // with that configuration and the node list of the cluster passed to the action.
            RWClusterViewConfigWorker worker = new RWClusterViewConfigWorker(cluster);
            worker.setChangeLoading(this::changeLoading);
            worker.setSuccessCallback(result -> {
                // The callback receives an untyped result. Only the raw ManagerDataResult type is
                // checked by this cast at runtime, not its generic parameter.
                ManagerDataResult<RWClusterConfigDetail> dataResult = (ManagerDataResult<RWClusterConfigDetail>) result;
                new RWClusterDetailDialog().open(dataResult.getData(), cluster.getClusterNodes());
            });
            worker.execute();
        });
        // Expand mode needs the cluster id so the sub-frame knows which existing cluster to
        // extend.
        actionBuilder.setOnExpand(cluster -> KConsoleGUI.openSubFrame(new RWClusterFrame(
                new DbcaFrameParams(RWClusterPageEnum.EXPAND_RW_CLUSTER, cluster.getClusterId()))));
        // Uses the clusterInfo captured when the actions were built, not the lambda argument.
        actionBuilder.setOnBackup(cluster -> navBackup(clusterInfo));
        // The monitor action opens the start and stop dialog, which refreshes this row on success.
        actionBuilder.setOnMonitor(cluster -> {
            RWClusterStartAndStopDialog dialog = new RWClusterStartAndStopDialog(cluster);
            dialog.setOnSuccess(this::updateRWClusterRecord);
            dialog.openDialog();
        });
        actionBuilder.setOnAuto(cluster -> new RWClusterPauseAndRecoveryDialog(this::updateRWClusterRecord).open(cluster));
        actionBuilder.setOnSwitchOver(cluster -> new RWClusterSwitchoverDialog(this::updateRWClusterRecord).open(cluster));
        actionBuilder.setOnChangePassword(cluster -> new RWClusterChangePasswordDialog().open(cluster));
        actionBuilder.setOnChangeParams(cluster -> new RWClusterChangeParamsDialog(this::updateRWClusterRecord).open(cluster));
        actionBuilder.setOnOneCheck(cluster -> {
            RWClusterOneCheckDialog dialog = new RWClusterOneCheckDialog(cluster);
            dialog.openDialog();
        });
        actionBuilder.setOnRemove(this::onRemoveWithBackupTips);

        // After a confirmed recovery the whole list is reloaded with loadRecords rather than one
        // row being updated. The success message is shown on the current frame, not on the main
        // frame.
        actionBuilder.setOnConfirmRecover(cluster -> {
            ConfirmRecoveryDialog dialog = new ConfirmRecoveryDialog(cluster.getClusterId(), InstanceTypeEnum.RW_CLUSTER);
            dialog.setOnSuccess(result -> {
                loadRecords();
                KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
            });
            dialog.openDialog();
        });

        // Shows a confirmation first. Only when the user confirms does it run
        // RWClusterStartAndStopActionWorker on the cluster, then move to the cluster's backup page
        // on success.
        actionBuilder.setOnRedoRecovery(cluster -> KDialog.confirm(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.REDO_RECOVER_TIP"),
                e -> {
                    RWClusterStartAndStopActionWorker worker = new RWClusterStartAndStopActionWorker(cluster);
                    worker.setChangeLoading(this::changeLoading);
                    worker.setSuccessCallback(result -> navBackup(cluster));
                    worker.execute();
                }));

        return actionBuilder.build();
    }

    // Removal is refused while the cluster still has backups.
    public void onRemoveWithBackupTips(RWClusterInfo clusterInfo) {
        // Runs three steps in order: query the cluster's backups in the background; show an error
        // if any exist, otherwise ask for confirmation; after confirmation, run the remove worker.
        // No loading callback is set on the backup query, so only the remove worker drives the
        // loading indicator.
        BackupInstance backupInstance = BackupInstance.buildByRwCluster(clusterInfo);
        GetBackupListWorker getBackupListWorker = new GetBackupListWorker(backupInstance);
        getBackupListWorker.setSuccessCallback(result -> {
            ManagerDataResult<List<BackupPersistenceObject>> dataResult = (ManagerDataResult<List<BackupPersistenceObject>>) result;
            List<BackupPersistenceObject> cacheBackupList = dataResult.getData();
            // Even one backup blocks removal.
            if (cacheBackupList.size() > 0) {
                KDialog.error(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.REMOVE_WITH_BACKUP_TASK_TIPS"));
            } else {
                KDialog.confirm(KConsoleGUI.mainFrame,
                        KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.RW_CLUSTER_REMOVE_CONFIRM"),
                        KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.REMOVE_TIPS"),
                        e -> {
                            RWClusterRemoveActionWorker worker = new RWClusterRemoveActionWorker(clusterInfo);
                            worker.setChangeLoading(this::changeLoading);
                            worker.setSuccessCallback(res -> {
                                // Removes the row by cluster id, the same id toRecordData gives
                                // the parent row.
                                removeRecord(clusterInfo.getClusterId());
                                KDialog.success(KConsoleGUI.mainFrame, "",
                                        KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
                            });
                            worker.execute();
                        });
            }
        });
        getBackupListWorker.execute();
    }

    private void navBackup(RWClusterInfo clusterInfo) {
        // Opens the backup management page under its page key, titled with the backup label and
        // handed a BackupInstance built from the cluster.
        MainFrame.navPage(SysrmanMainPage.PAGE_KEY, KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.RW_CLUSTER_BACKUP"), BackupInstance.buildByRwCluster(clusterInfo));
    }


    /**
     * A node row offers two actions, viewing its parameters and viewing its log, and both need the
     * parent cluster as well as the node.
     */
    private List<RecordAction> createSubRecordActions(RWClusterInfo clusterInfo, RWClusterNode clusterNode) {
        RWClusterNodeActionBuilder actionBuilder =
                new RWClusterNodeActionBuilder(clusterInfo, clusterNode);

        actionBuilder.setOnViewParams(node -> {
            // The worker uses the clusterInfo and clusterNode captured when the actions were
            // built, not the lambda's node argument.
            RWClusterViewNodeDetailWorker worker = new RWClusterViewNodeDetailWorker(clusterInfo, clusterNode);
            worker.setChangeLoading(this::changeLoading);
            worker.setSuccessCallback(result -> {
                ManagerDataResult<RWClusterNodeDetail> dataResult = (ManagerDataResult<RWClusterNodeDetail>) result;
                RWClusterNodeDetail nodeDetail = dataResult.getData();
                // Copies the node's type onto the fetched DBInfo before the dialog shows it. The
                // null checks only skip that copy; the dialog opens even when nodeDetail is null.
                if (nodeDetail != null) {
                    DBInfo dbInfo = nodeDetail.getDbInfo();
                    if (dbInfo != null) {
                        dbInfo.setNodeType(clusterNode.getNodeType());
                    }
                }
                new RWClusterNodeDetailDialog().open(nodeDetail);
            });
            worker.execute();
        });
        actionBuilder.setOnViewLog(node -> {
            // Unlike the parameter view, the log dialog takes the lambda's node argument.
            new RWClusterNodeLogDialog().open(clusterInfo, node);
        });

        return actionBuilder.build();
    }

    /**
     * Builds the cluster's parent row and one child row per node. The parent's host comes from the
     * primary node and stays unset when getPrimaryNode returns null.
     */
    private InstanceRecordData toRecordData(RWClusterInfo clusterInfo) {
        RWClusterNode primaryNode = clusterInfo.getPrimaryNode();
        InstanceRecordData recordData = new InstanceRecordData();
        recordData.setId(clusterInfo.getClusterId());
        recordData.setName(clusterInfo.getClusterName());
        recordData.setAutoStatus(clusterInfo.getAutoStatus());
        recordData.setStatus(clusterInfo.getClusterStatus());
        recordData.setDbPort(clusterInfo.getDbPort());
        // The user object is the RWClusterInfo on a parent row and the RWClusterNode on a child
        // row, which is what the renderers test with instanceof.
        recordData.setUserObject(clusterInfo);
        if (primaryNode != null) {
            recordData.setHost(primaryNode.getNodeHost());
        }
        // Actions are built anew on every call, so a refreshed row's callbacks capture the latest
        // cluster info.
        recordData.setActions(createRecordActions(clusterInfo));

        List<InstanceRecordData> subRecords = new ArrayList<>();
        // A cluster with an empty node list still produces a parent row, with no children.
        for (RWClusterNode clusterNode : clusterInfo.getClusterNodes()) {
            InstanceRecordData subRecord = new InstanceRecordData();
            subRecord.setId(clusterNode.getNodeId());
            // The parent id links each node row to its cluster's row. Every child reuses the
            // cluster's database port.
            subRecord.setParentId(clusterInfo.getClusterId());
            subRecord.setName(clusterNode.getNodeName());
            subRecord.setDbPort(clusterInfo.getDbPort());
            subRecord.setHost(clusterNode.getNodeHost());
            // valueOf needs the node type to match an enum constant name exactly. An unknown name
            // throws IllegalArgumentException, which stops the mapping in addRWClusterRecords for
            // the whole list.
            subRecord.setNodeType(RWClusterNodeTypeEnum
                    .valueOf(clusterNode.getNodeType()).getTitle());
            subRecord.setClusterNodeStatus(clusterNode.getStatus());
            subRecord.setUserObject(clusterNode);
            subRecord.setActions(createSubRecordActions(clusterInfo, clusterNode));
            subRecords.add(subRecord);
        }
        recordData.setChildren(subRecords);
        return recordData;
    }

    private void handleDeployCluster() {
        KConsoleGUI.openSubFrame(new RWClusterFrame(new DbcaFrameParams(RWClusterPageEnum.DEPLOY_RW_CLUSTER)));
    }

    private void handleRegisterCluster() {
        KConsoleGUI.openSubFrame(new RWClusterFrame(new DbcaFrameParams(RWClusterPageEnum.REGISTER_RW_CLUSTER)));
    }

    /**
     * The rebuilt row carries the same cluster id as the row it replaces, along with fresh
     * children and fresh actions.
     */
    private void updateRWClusterRecord(RWClusterInfo clusterInfo) {
        InstanceRecordData recordData = toRecordData(clusterInfo);
        super.updateRecord(recordData);
    }
}
