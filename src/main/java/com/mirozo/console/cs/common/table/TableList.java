/*
 * Table widget that places a fixed header row above a scrollable TableBody, both stretched to full
 * width inside a light grey border. The header is built once, from the columns in the options. Row
 * data is not kept here; setRecords, addRecord, removeRecord and updateRecord forward it to
 * TableBody. Because only the body is inside the scroll pane, the header stays in place while the
 * rows scroll.
 */
package com.mirozo.console.cs.common.table;

import com.mirozo.console.cs.common.table.model.TableColumn;
import com.mirozo.console.cs.common.table.model.TableRecord;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.KScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;

public class TableList extends JPanel {

    /**
     * Read by createTableHeader to decide whether the action column header appears.
     */
    private final TableListOptions options;

    private final TableBody tableBody;

    public TableList(TableListOptions options) {
        this.options = options;
        setLayout(new BorderLayout());

        setBackground(new Color(242, 242, 243));
        setOpaque(false);

        JPanel tableContainer = new JPanel(new SpringLayout());
        tableContainer.setBorder(new LineBorder(Color.LIGHT_GRAY));

        tableContainer.setOpaque(false);
        tableContainer.setLayout(new SpringLayout());

        JPanel tableHeader = createTableHeader(options.getColumns());
        tableBody = new TableBody(options);
        KScrollPane scrollPane = new KScrollPane(tableBody);

        tableContainer.add(tableHeader);
        tableContainer.add(scrollPane);
        SpringLayout sl = (SpringLayout) tableContainer.getLayout();
        sl.putConstraint(SpringLayout.WEST, tableHeader, 0, SpringLayout.WEST, tableContainer);
        sl.putConstraint(SpringLayout.EAST, tableHeader, 0, SpringLayout.EAST, tableContainer);
        sl.putConstraint(SpringLayout.NORTH, tableHeader, 0, SpringLayout.NORTH, tableContainer);
        sl.putConstraint(SpringLayout.WEST, scrollPane, 0, SpringLayout.WEST, tableContainer);
        sl.putConstraint(SpringLayout.EAST, scrollPane, 0, SpringLayout.EAST, tableContainer);
        // The scroll pane starts right under the header and takes all of the remaining height.
        sl.putConstraint(SpringLayout.NORTH, scrollPane, 0, SpringLayout.SOUTH, tableHeader);
        sl.putConstraint(SpringLayout.SOUTH, scrollPane, 0, SpringLayout.SOUTH, tableContainer);
        add(tableContainer);
    }

    /**
     * 设置行数据
     *
     * @param records 数据
     */
    public void setRecords(List<TableRecord> records) {
        tableBody.setRecords(records);
    }

    /**
     * 新增数据
     *
     * @param record 数据
     */
    public void addRecord(TableRecord record) {
        tableBody.addRecord(record);
    }

    /**
     * 删除数据
     */
    public void removeRecord(String recordId) {
        tableBody.removeRecord(recordId);
    }

    /**
     * 更新数据
     *
     * @param record 数据
     */
    public void updateRecord(TableRecord record) {
        tableBody.updateRecord(record);
    }

    private JPanel createTableHeader(List<TableColumn> columns) {
        TableHeaderRow headerRow = new TableHeaderRow();
        // 左侧空余区域
        headerRow.addCell(new JLabel(), 20);
        for (TableColumn column : columns) {
            // Each title gets the width declared by its column, in list order.
            headerRow.addCell(createHeaderText(column.getTitle()), column.getWidth());
        }
        if (options.isShowActionCol()) {
            // The action column header uses the addCell overload without a width.
            headerRow.addCell(createHeaderText(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION")));
        }
        return headerRow;
    }

    private JLabel createHeaderText(String title) {
        JLabel titleLabel = new JLabel(title);
        titleLabel.setForeground(Color.DARK_GRAY);
        // Keeps the label's default font but resizes it to 13 points.
        titleLabel.setFont(titleLabel.getFont().deriveFont(13F));
        return titleLabel;
    }
}
