/*
 * Shows a read-write cluster's nodes in a table, lets the user pick one standby node and request a
 * switchover to it, and streams the operation's log into a text area. open loads the node list
 * into MainPanel before showing the dialog; confirm builds the request from the loaded cluster id,
 * the selected node and the dry-run checkbox, then hands it to a background worker. The worker's
 * callbacks lock and unlock the dialog buttons, reload the table from the cluster info it returns,
 * and pass that info to the caller's onSuccess consumer. The confirm button stays disabled until a
 * standby row is selected.
 */
package com.mirozo.console.cs.rwcluster.dialog;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterSwitchoverParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.rwcluster.worker.RWClusterSwitchOverWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.KStyles;
import com.mirozo.swing.checkbox.KCheckbox;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SpringLayout;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class RWClusterSwitchoverDialog extends KDialog {

    private MainPanel mainPanel;
    /**
     * Receives the refreshed cluster info after each successful switchover; may be null, in which
     * case only the table is refreshed.
     */
    private final Consumer<RWClusterInfo> onSuccess;

    public RWClusterSwitchoverDialog(Consumer<RWClusterInfo> onSuccess) {
        super(KConsoleGUI.mainFrame, crateOptions());
        this.onSuccess = onSuccess;
    }

    private static KDialogOptions crateOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_SWITCHOVER.DIALOG_TITLE"));
        options.setDialogWidth(800);
        options.setDialogHeight(600);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        // Kept in a field because onCancel, onConfirm and open all delegate to this panel.
        MainPanel mainPanel = new MainPanel();
        this.mainPanel = mainPanel;
        return mainPanel;
    }

    @Override
    protected void onCancel(Object e) {
        // Cancel only disables confirm and empties the log area; the loaded cluster and the table
        // rows stay as they are.
        mainPanel.clear();
    }

    @Override
    protected void onConfirm(Object e) {
        mainPanel.confirm();
    }

    class MainPanel extends KLoadingPanel{

        private ClusterNodeTable nodeTable;
        private KCheckbox checkBox;
        private KAutoScrollTextArea textArea;

        /**
         * Set by loadTableData and read by confirm for the cluster id, so open must be called
         * before a switchover can be confirmed.
         */
        private RWClusterInfo clusterInfo;

        @Override
        protected JComponent createMainComp() {
            // Stacks the node table (fixed 150 px tall), the dry-run option row (30 px) and the
            // log box vertically; only the log box's south edge is tied to the container, so it
            // takes all remaining height.
            final int padding = 8;
            JPanel container = new JPanel(new SpringLayout());
            container.setOpaque(false);
            container.setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));


            JPanel tableBox = new JPanel(new SpringLayout());
            tableBox.setOpaque(false);
            // A preferred width of 0 is enough because the east constraints below stretch the box
            // to the container width.
            tableBox.setPreferredSize(new Dimension(0, 150));

            JLabel titleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_SWITCHOVER.SELECT_TABLE_TITLE"));
            titleLabel.setFont(KStyles.getFont().deriveFont(13f));

            nodeTable = new ClusterNodeTable(new ClusterNodeTableModel());
            nodeTable.setRowHeight(25);
            JScrollPane scrollPane = new JScrollPane(nodeTable);
            scrollPane.setBorder(null);
            scrollPane.setOpaque(false);
            scrollPane.getViewport().setOpaque(false);

            tableBox.add(titleLabel);
            tableBox.add(scrollPane);
            SpringLayout tsl = (SpringLayout) tableBox.getLayout();
            tsl.putConstraint(SpringLayout.WEST, titleLabel, 0, SpringLayout.WEST, tableBox);
            tsl.putConstraint(SpringLayout.NORTH, titleLabel, 0, SpringLayout.NORTH, tableBox);
            tsl.putConstraint(SpringLayout.WEST, scrollPane, 0, SpringLayout.WEST, tableBox);
            tsl.putConstraint(SpringLayout.NORTH, scrollPane, padding, SpringLayout.SOUTH, titleLabel);
            tsl.putConstraint(SpringLayout.EAST, scrollPane, 0, SpringLayout.EAST, tableBox);
            tsl.putConstraint(SpringLayout.SOUTH, scrollPane, 0, SpringLayout.SOUTH, tableBox);


            JPanel optionBox = new JPanel(new FlowLayout(FlowLayout.LEFT));
            optionBox.setOpaque(false);
            optionBox.setPreferredSize(new Dimension(0, 30));
            checkBox = new KCheckbox(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_SWITCHOVER.DRY_RUN_CHECKBOX_TEXT"));
            optionBox.add(checkBox);

            JPanel textBox = new JPanel(new BorderLayout());
            textBox.setOpaque(false);
            textBox.setBorder(BorderFactory.createTitledBorder(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_SWITCHOVER.TEXTAREA_TITLE")));

            textArea  = new KAutoScrollTextArea();
            textBox.add(textArea);

            // Starts with confirm disabled, since no row is selected yet.
            resetButtons();

            container.add(tableBox);
            container.add(optionBox);
            container.add(textBox);
            SpringLayout sl = (SpringLayout) container.getLayout();
            sl.putConstraint(SpringLayout.WEST, tableBox, 0, SpringLayout.WEST, container);
            sl.putConstraint(SpringLayout.NORTH, tableBox, 0, SpringLayout.NORTH, container);
            sl.putConstraint(SpringLayout.EAST, tableBox, 0, SpringLayout.EAST, container);

            sl.putConstraint(SpringLayout.WEST, optionBox, 0, SpringLayout.WEST, container);
            sl.putConstraint(SpringLayout.NORTH, optionBox, 0, SpringLayout.SOUTH, tableBox);
            sl.putConstraint(SpringLayout.EAST, optionBox, 0, SpringLayout.EAST, container);

            sl.putConstraint(SpringLayout.WEST, textBox, 0, SpringLayout.WEST, container);
            sl.putConstraint(SpringLayout.NORTH, textBox, 0, SpringLayout.SOUTH, optionBox);
            sl.putConstraint(SpringLayout.EAST, textBox, 0, SpringLayout.EAST, container);
            sl.putConstraint(SpringLayout.SOUTH, textBox, 0, SpringLayout.SOUTH, container);


            return container;
        }

        /**
         * The confirm button is enabled only through toggleSelect(true), after a standby row is
         * selected, so getSelectedClusterNode is expected to find a selection here.
         */
        public void confirm(){
            RWClusterSwitchoverParams params = new RWClusterSwitchoverParams();
            params.setClusterId(clusterInfo.getClusterId());
            RWClusterNode clusterNode = nodeTable.getSelectedClusterNode();
            params.setNodeId(clusterNode.getNodeId());
            params.setDryRun(checkBox.isSelected());

            RWClusterSwitchOverWorker worker = new RWClusterSwitchOverWorker(params);

            // While the worker runs, the close button and footer buttons are disabled so the
            // dialog cannot be dismissed or confirmed twice.
            worker.setChangeLoading((loadings) -> {
                disableCloseButton();
                setButtonsEnable(false);
            });
            worker.setLogConsumer((s) -> textArea.append(s));
            // On success the buttons return to the initial state (confirm off, cancel on), and the
            // table is rebuilt from the returned cluster info, which also drops the old selection;
            // the caller is notified last.
            worker.setSuccessCallback((response) -> {
                ManagerDataResult<RWClusterInfo> dataResult = (ManagerDataResult<RWClusterInfo>)response;
                enableCloseButton();
                resetButtons();
                KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"), "");
                loadTableData(dataResult.getData());

                if(onSuccess != null){
                    onSuccess.accept(dataResult.getData());
                }

            });

            // On failure only the controls are restored; the table keeps its previous rows and any
            // log text stays visible.
            worker.setErrorCallback((response) -> {
                enableCloseButton();
                resetButtons();
            });

            worker.execute();
        }

        /**
         * The null checks let this run from createMainComp as well as from the worker callbacks.
         */
        private void resetButtons(){
            if(confirmButton != null){
                confirmButton.setEnabled(false);
            }
            if(cancelButton != null){
                cancelButton.setEnabled(true);
            }
        }

        /**
         * Called by the table whenever the selection changes, so confirm is enabled exactly while
         * a standby node is selected.
         */
        private void toggleSelect(boolean isSelected){
            if(confirmButton != null){
                confirmButton.setEnabled(isSelected);
            }
        }

        public void clear(){
            confirmButton.setEnabled(false);
            textArea.setText("");
        }

        /**
         * Replaces all rows; the nodes are added in the order the cluster info lists them, which
         * fixes the row-to-node mapping used by the table.
         */
        public void loadTableData(RWClusterInfo clusterInfo){
            this.clusterInfo = clusterInfo;
            nodeTable.clearData();

            for (RWClusterNode clusterNode : clusterInfo.getClusterNodes()) {
                nodeTable.addTableData(clusterNode);
            }
        }

        /**
         * Five columns in the same order as the values addTableData puts into each row: id, name,
         * type, status, pid.
         */
        class ClusterNodeTableModel extends DefaultTableModel{
            public ClusterNodeTableModel(){
                addColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE.ID"));
                addColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE.NAME"));
                addColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE.TYPE"));
                addColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE.STATUS"));
                addColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE.PID"));
            }
        }
        class ClusterNodeTable extends JTable{
            public ClusterNodeTable(TableModel dm) {
                super(dm);
            }

            /**
             * Parallel to the model rows: index i holds the node shown in row i. addTableData and
             * clearData change both together to keep that true.
             */
            private List<RWClusterNode> clusterNodes = new ArrayList<>();

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
                // only standby nodes can be selected; clicking a selected row deselects it
                if (!isRowSelected(rowIndex)){
                    // The row index is used directly as a list index, which holds because both are
                    // filled in the same order and the table is not sorted.
                    RWClusterNode clusterNode = clusterNodes.get(rowIndex);
                    if (clusterNode != null && clusterNode.isNodeType(RWClusterNodeTypeEnum.standby)) {
                        super.changeSelection(rowIndex, columnIndex, toggle, extend);
                        toggleSelect(true);
                    }
                }else {
                    clearSelection();
                    toggleSelect(false);
                }
            }

            /**
             * getSelectedRow returns -1 when nothing is selected, so callers must ensure a row is
             * selected first.
             */
            public RWClusterNode getSelectedClusterNode(){
                return clusterNodes.get(getSelectedRow());
            }

            public void addTableData(RWClusterNode clusterNode){
                DefaultTableModel tableModel = (DefaultTableModel) getModel();
                clusterNodes.add(clusterNode);
                tableModel.addRow(new Object[]{clusterNode.getNodeId(), clusterNode.getNodeName(), clusterNode.getNodeType(), clusterNode.getStatus(), clusterNode.getPid()});
            }

            public void clearData(){
                DefaultTableModel tableModel = (DefaultTableModel) getModel();
                tableModel.setRowCount(0);
                clusterNodes.clear();
            }
        }


    }

    /**
     * Loads the data before the dialog is shown, relying on initContentComponent having already
     * set mainPanel.
     */
    public void open(RWClusterInfo clusterInfo){
        mainPanel.loadTableData(clusterInfo);
        super.openDialog();
    }

}
