/*
 * Sets up a JTable for one node's deployment steps: 25-pixel rows, header columns that cannot be
 * dragged into a new order, the given model, and one renderer for every cell.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets;

import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterDeploy.IconTextNotBoldDeployTableCellRender;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
* 节点部署文件时该节点的列表
 * |---------------------------|
 * |IP：主机名
 * |创建目录              成功|
 * |解压缩文件              ||
 * |...                  ||
 * |---------------------------|
*/

public class DeployStepTable extends JTable {

    public DeployStepTable(DefaultTableModel tableModel) {
        super();
        this.setRowHeight(25); // 设置步骤列表的行高
        JTableHeader jTableHeader = this.getTableHeader();
        // 设置表格标题不可拖动(单独一个表格设置比较好)
        jTableHeader.setReorderingAllowed(false);
        jTableHeader.repaint();

        // 向日志表格中添加表头
        this.setModel(tableModel);
        // Registering the renderer for Object.class covers all columns, because DefaultTableModel
        // reports Object as the class of every column.
        this.setDefaultRenderer(Object.class, new IconTextNotBoldDeployTableCellRender());
    }
}
