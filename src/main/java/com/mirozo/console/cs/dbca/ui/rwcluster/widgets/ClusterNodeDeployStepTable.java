/*
 * Builds a Swing panel for one cluster node's deployment progress: a host label with an icon above
 * a three-column table of step name, status and used time. The constructor lays both out with
 * SpringLayout, fills rows through initTableStep and sets the panel height from the row count. The
 * actionLogs list is the row map shared by resetSteps and changeStatus: position i in the list is
 * row i in the model, so steps must be loaded before either is called.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.action.ActionStatus;
import com.mirozo.console.cbb.common.action.IActionEnum;
import com.mirozo.console.cbb.common.utils.TimeUtils;
import com.mirozo.console.cbb.rwcluster.manage.enums.ActionEnum;
import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * @description: 节点部署日志表格面板，可以理解为日志总面板中的某一行(带 IP、主机名)，继承自JPanel，
 * ---------------------------|
 * -IP：主机名                 |
 * -创建目录              成功|
 * -解压缩文件              ||
 * -...                  ||
 * ---------------------------
 */
public class ClusterNodeDeployStepTable extends JPanel {
    private String key;

    // 向日志表格中添加表头
    private NodeStepTableModel tableModel;
    // 该节点的部署信息
    private JLabel nodeMessageLable;
    // 该节点的部署日志
    private DeployStepTable nodeStepTable;

    /**
     * Starts empty, so resetSteps and changeStatus do nothing before steps are loaded;
     * initTableStep replaces it with the caller's list itself.
     */
    List<ActionLog> actionLogs = new ArrayList<>();


    /**
     * @param nodeHost 节点的 IP 和主机名
     * @param nodeActions 该节点的部署日志
     */
    public ClusterNodeDeployStepTable(String nodeHost, List<ActionLog> nodeActions) {
        key = nodeHost;
        SpringLayout layout = new SpringLayout();
        this.setLayout(layout);
        this.setOpaque(false);
        // 初始化单节点的部署日志表格
        this.tableModel = new NodeStepTableModel();
        nodeStepTable = new DeployStepTable(tableModel);
        // 日志表格的滚动面板
        JScrollPane nodeStepScrollPanel = new JScrollPane(nodeStepTable);
        nodeStepScrollPanel.setBorder(null);
        // Vertical scrolling is off, so the panel's own preferred height, computed from the row
        // count below, decides how much of the table shows.
        nodeStepScrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER); // 不显示垂直滚动条
        ImageIcon icon = Icons.getInstanceIcon(18, 20);
        // 初始化节点信息标签
        nodeMessageLable = new JLabel(nodeHost);
        nodeMessageLable.setIcon(icon);
        this.add(nodeMessageLable);
        this.add(nodeStepScrollPanel);
        // nodeMessageLable 位置
        SpringLayout springLayout = (SpringLayout) this.getLayout();
        springLayout.putConstraint(SpringLayout.WEST, nodeMessageLable, 5, SpringLayout.WEST, this);
        springLayout.putConstraint(SpringLayout.NORTH, nodeMessageLable, 5, SpringLayout.NORTH, this);
        // nodeStepTabel 位置
        springLayout.putConstraint(SpringLayout.NORTH, nodeStepScrollPanel, 5, SpringLayout.SOUTH, nodeMessageLable);
        // Pinning the scroll pane to both the label above and the panel bottom makes it stretch to
        // whatever height the panel is given.
        springLayout.putConstraint(SpringLayout.SOUTH, nodeStepScrollPanel, -5, SpringLayout.SOUTH, this);
        springLayout.putConstraint(SpringLayout.EAST, nodeStepScrollPanel, -5, SpringLayout.EAST, this);
        springLayout.putConstraint(SpringLayout.WEST, nodeStepScrollPanel, 5, SpringLayout.WEST, this);

        // 初始化该节点的部署表格中的 步骤
        if (null != nodeActions) {
            this.initTableStep(nodeHost, nodeActions);
        }

        // 初始化该 panel 的大小
        this.setPreferredSize(new Dimension(0, (nodeMessageLable.getPreferredSize().height + nodeStepTable.getRowHeight() * ((nodeStepTable.getRowCount() + 1)) + 20)));

    }

    public String getKey() {
        return key;
    }

    /**
     * Overwrites the label text, appends one row per log in list order, then keeps the list so its
     * indices line up with the rows.
     */
    public void initTableStep(String nodeMessage, List<ActionLog> nodeActions) {
        nodeMessageLable.setText(nodeMessage);
        nodeActions.forEach((ActionLog step) -> {
            tableModel.addStep(step);
        });
        actionLogs = nodeActions;
    }

    // 重置部署过程错误节点
    public void resetSteps(ActionEnum fromActionEnum) {
        for (int i = 0; i < actionLogs.size(); i++) {
            IActionEnum actionEnum = actionLogs.get(i).getActionEnum();
            if (actionEnum.getOrder() >= fromActionEnum.getOrder()) {
                tableModel.changeTableCell(i, 1, ActionStatus.UN_START);
                tableModel.changeTableCell(i, 2, "");
            }
        }
    }

    /**
     * Updates every row whose action enum equals the incoming one, writing its status and
     * humanized used time; an action not in the list changes nothing. The model update is queued
     * onto the Swing event thread through invokeLater.
     */
    public void changeStatus(ActionLog action) {
        int i = -1;
        for (ActionLog actionLog : actionLogs) {
            i++;
            if (action.getActionEnum().equals(actionLog.getActionEnum())) {
                // Copy of the counter, since the lambda can capture only an effectively final
                // variable.
                int finalI = i;
                SwingUtilities.invokeLater(() -> {
                    tableModel.changeTableCell(finalI, 1, action.getStatus());
                    tableModel.changeTableCell(finalI, 2, TimeUtils.humanize(action.getUsedTime()));
                });
            }
        }
    }

    /**
     * @description: 创建单节点部署列表的模型
     **/
    public static class NodeStepTableModel extends DefaultTableModel {
        /**
         * The column order here fixes the indices used elsewhere: 0 is step, 1 is status, 2 is
         * used time.
         */
        public NodeStepTableModel() {
            this.addColumn(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.STEP"));
            this.addColumn(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.STATUS"));
            this.addColumn(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.USE_TIME"));
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // No cell can be edited by the user; all changes go through addStep and
            // changeTableCell.
            return false;
        }

        public void addStep(ActionLog actionLog) {
            this.addRow(new Object[]{actionLog.getActionEnum().getName(), actionLog.getStatus(), TimeUtils.humanize(actionLog.getUsedTime())});
        }

        public void changeTableCell(int row, int col, Object value) {
            this.setValueAt(value, row, col);
        }
    }

}
