/*
 * Builds a panel with an "add node" button above a ClusterNodeTable, laid out with SpringLayout.
 * The add click and edit actions go to caller callbacks. The panel wraps the table's record
 * operations, finding updated records by id.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.button.KButton;

import java.awt.Dimension;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import lombok.Getter;

@Getter
public class ClusterNodeTablePanel extends JPanel {

    /**
     * 节点表格
     */
    private final ClusterNodeTable nodeTable;

    /**
     * addCallback receives the button's click event object; either callback may be null.
     */
    public ClusterNodeTablePanel(boolean isVIP, boolean isCustomSync, Consumer<Object> addCallback,Consumer<ClusterNodeFormData> onEdit) {
        setLayout(new SpringLayout());
        this.setOpaque(false);
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        KButton addBtn = new KButton(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.ADD_NODE"));
        addBtn.setPreferredSize(new Dimension(80, 25));
        // The null check lets callers pass no add handler, in which case the button does nothing.
        addBtn.onClick(e -> {
            if (addCallback != null) {
                addCallback.accept(e);
            }
        });

        this.nodeTable = new ClusterNodeTable(isVIP, isCustomSync, onEdit);
        add(addBtn);
        add(nodeTable);
        // The layout pins the button to the top-left corner. The table starts 8 pixels below the
        // button and stretches to the panel's left, right and bottom edges, so it takes all
        // remaining space.
        SpringLayout icSl = (SpringLayout) getLayout();
        icSl.putConstraint(SpringLayout.WEST, addBtn, 0, SpringLayout.WEST, this);
        icSl.putConstraint(SpringLayout.NORTH, addBtn, 0, SpringLayout.NORTH, this);

        icSl.putConstraint(SpringLayout.WEST, nodeTable, 0, SpringLayout.WEST, this);
        icSl.putConstraint(SpringLayout.NORTH, nodeTable, 8, SpringLayout.SOUTH, addBtn);
        icSl.putConstraint(SpringLayout.EAST, nodeTable, 0, SpringLayout.EAST, this);
        icSl.putConstraint(SpringLayout.SOUTH, nodeTable, 0, SpringLayout.SOUTH, this);
    }


    /**
     * 添加节点到表格中
     * @param formData
     */
    public void addRecord(ClusterNodeFormData formData){
        nodeTable.addRecord(formData);
    }

    /**
     * 更新表格中的节点
     * @param formData
     */
    public void updateRecord(ClusterNodeFormData formData){
        // Searches linearly for the first record whose id equals formData's id. With duplicate
        // ids, for example two records left at the default empty id, only the first is replaced.
        List<ClusterNodeFormData> records = nodeTable.getRecords();
        int rowIndex = -1;
        for (int i = 0; i < records.size(); i++) {
            ClusterNodeFormData record = records.get(i);
            if (record.getId().equals(formData.getId())){
                rowIndex = i;
                break;
            }
        }

        // When no id matches, the update is silently ignored rather than added.
        if (rowIndex >= 0){
            nodeTable.updateRecord(rowIndex,formData);
        }
    }

    /**
     * 初始化列表数据
     * @param tableData
     */
    public void initTableData(List<ClusterNodeFormData> tableData){
        // Replaces the table's current records with the given list.
        nodeTable.setRecords(tableData);
    }

    /**
     * 获取节点列表数据
     * @return
     */
    public List<ClusterNodeFormData> getClusterNodes(){
        // Returns the table's record list, including any edits and deletes made through the action
        // column.
        return nodeTable.getRecords();
    }
}
