/*
 * Shows a list of typed records as a bordered Swing table inside this panel, and shows a
 * placeholder instead whenever the list is empty. Subclasses supply the columns and turn each
 * record into a row array. The records list and the table model are kept in step by index, so
 * every mutator changes both at the same position. After each change, updateTableView decides
 * whether the scroll pane or the placeholder is the panel's only child. Picking a row hands the
 * matching record to the callback set through setOnSelectedRecord.
 */
package com.mirozo.swing.table;

import com.mirozo.swing.KUIWidgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class KAbstractTable<T> extends JPanel {
    protected JTable table;
    private DefaultTableModel tableModel;
    private JScrollPane tableScrollPane;
    private Component emptyPanel;

    /**
     * 选中一行的消费者
     */
    private Consumer<T> onSelectedRecord;

    /**
     * Runs parallel to the table model's rows: index i here is row i in the model, and getRecord
     * and the selection listener rely on that.
     */
    private List<T> records = new ArrayList<>();

    public KAbstractTable() {
        this(new TableOptions());
    }

    public KAbstractTable(TableOptions options) {
        setLayout(new BorderLayout());
        // 将增加的组件透明化，避免显示组件边框和背景
        setOpaque(false);

        // createTable calls supplyTableColumns while this constructor is still running, so a
        // subclass's own instance fields are not yet initialized when that method runs.
        table = createTable(options);

        tableScrollPane = new JScrollPane(table);
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        tableScrollPane.setOpaque(false);
        tableScrollPane.getViewport().setOpaque(false);

        // Created after the table; the updateTableView call that follows shows it, because records
        // is still empty at this point.
        emptyPanel = KUIWidgets.empty(new Dimension(80, 60), "No Data");

        // 默认为空的界面
        updateTableView();
    }

    public T getRecord(int rowIndex) {
        return records.get(rowIndex);
    }

    public List<T> getRecords() {
        return records;
    }

    /**
     * A null or empty list returns at once and leaves the current records in place; otherwise the
     * old rows are cleared and each new record is appended through addRecord.
     */
    public void setRecords(List<T> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        removeRecords();
        records.forEach(this::addRecord);
    }


    protected abstract List<KTableColumn> supplyTableColumns(TableOptions tableOptions);

    protected abstract Object[] toTableRow(T record);


    /**
     * Records whether the placeholder was the last thing shown, so the scroll pane is re-added
     * only on the change from empty to non-empty and not on every added row.
     */
    private boolean isLastEmpty = true;

    /**
     * Swaps the panel's single child. Non-empty after empty puts the scroll pane back, and empty
     * always puts the placeholder. Non-empty after non-empty does nothing, because the table
     * already reflects the new row.
     */
    private void updateTableView() {
        boolean isNotEmpty = records != null && !records.isEmpty();
        if (isNotEmpty && isLastEmpty) {
            isLastEmpty = false;
            this.removeAll();
            add(tableScrollPane);
            this.revalidate();
            this.repaint();
        }

        if (isNotEmpty == false) {
            isLastEmpty = true;
            this.removeAll();
            this.add(emptyPanel);
            this.revalidate();
            this.repaint();
        }
    }

    public void addRecord(T record) {
        records.add(record);
        tableModel.addRow(toTableRow(record));
        updateTableView();
    }

    /**
     * index must lie in 0..size; the list and the model insert at the same spot so the later rows
     * shift together.
     */
    public void insertRecord(int index, T record) {
        records.add(index, record);
        tableModel.insertRow(index, toTableRow(record));
        updateTableView();
    }

    /**
     * Replaces the row by removing and reinserting it in both the model and the list; the row
     * count stays the same, so the view is not toggled here.
     */
    public void updateRecord(int rowIndex, T record) {
        tableModel.removeRow(rowIndex);
        tableModel.insertRow(rowIndex, toTableRow(record));
        records.remove(rowIndex);
        records.add(rowIndex, record);
        this.revalidate();
        this.repaint();
    }

    public void removeRecords() {
        records.clear();
        // Removing at i while i grows skips every other row, so the outer loop repeats until the
        // model is empty; with rows A, B, C and D, the first pass removes A and C, the next
        // removes B, and the last removes D.
        while (tableModel.getRowCount() > 0) {
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                tableModel.removeRow(i);
            }
        }
        updateTableView();
    }

    /**
     * A negative index, such as the -1 that JTable.getSelectedRow gives when nothing is selected,
     * removes nothing but still refreshes the view.
     */
    public void removeRecord(int rowIndex) {
        if (rowIndex > -1) {
            records.remove(rowIndex);
            tableModel.removeRow(rowIndex);
        }
        updateTableView();
    }


    private JTable createTable(TableOptions options) {
        JTable table = new JTable();

        table.setRowHeight(options.getTableRowHeight());
        table.setShowGrid(false);
        table.setRowSelectionAllowed(options.isRowSelectionAllowed());

        // One width and one colour serve the table's outer edge, the header and every cell line;
        // the table border keeps its top at 0 because the header's border draws the line above the
        // first row.
        int borderSize = options.getTableBorderWidth();
        Color borderColor = options.getTableBorderColor();

        // 表格四周的边框
        table.setBorder(BorderFactory.createMatteBorder(0, borderSize, borderSize, borderSize, borderColor));

        // 表头的样式
        JTableHeader tableHeader = table.getTableHeader();
        tableHeader.setBorder(BorderFactory.createMatteBorder(borderSize, borderSize, borderSize, borderSize, borderColor));
        tableHeader.setDefaultRenderer(new HeaderCellRenderer(options));

        // 子类定义表格的显示列
        List<KTableColumn> columns = this.supplyTableColumns(options);
        // The model and the renderer loop below both read this same list, so model column i always
        // matches columns.get(i).
        this.tableModel = new KTableModel(columns);
        table.setModel(tableModel);


        TableColumnModel columnModel = table.getColumnModel();
        // One TableColumn per entry exists in the same order, because setModel has just built the
        // column model from this model's column names.
        for (int i = 0; i < columns.size(); i++) {
            KTableColumn kTableColumn = columns.get(i);
            TableColumn tableColumn = columnModel.getColumn(i);
            tableColumn.setCellRenderer(new TableCellRenderer(kTableColumn, options));
            // 如果没有指定宽度，就按照自适应宽度
            if (kTableColumn.getWidth() != null) {
                // A null width leaves the column to JTable's default sizing.
                tableColumn.setPreferredWidth(kTableColumn.getWidth());
            }
        }

        // Only events that have finished adjusting reach the callback, so each selection change
        // notifies it once; a row index with no matching record, such as -1, is skipped.
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                int selectedRowIndex = table.getSelectedRow();
                if (selectedRowIndex < 0 || selectedRowIndex >= records.size()) {
                    return;
                }
                T record = records.get(selectedRowIndex);
                if (onSelectedRecord != null) {
                    onSelectedRecord.accept(record);
                }
            }
        });
        return table;
    }

    public void setOnSelectedRecord(Consumer<T> onSelectedRecord) {
        this.onSelectedRecord = onSelectedRecord;
    }


    /**
     * Column titles become the model's column identifiers, and editability is looked up for each
     * column in the same list.
     */
    static class KTableModel extends DefaultTableModel {
        List<KTableColumn> columns;

        public KTableModel(List<KTableColumn> columns) {
            this.columns = columns;
            for (KTableColumn column : columns) {
                this.addColumn(column.getTitle());
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // A cell is editable only when its column's flag is true; the row plays no part.
            KTableColumn tableColumn = columns.get(column);
            return tableColumn != null && tableColumn.isEditable();
        }
    }

    /**
     * Draws header cells in bold, with thin lines between columns and padding that depends on the
     * alignment.
     */
    static class HeaderCellRenderer extends DefaultTableCellRenderer {

        // 单元格上下和左侧的空白间隔
        private int gap = 5;

        private TableOptions tableOptions;

        public HeaderCellRenderer(TableOptions tableOptions) {
            this.tableOptions = tableOptions;
            setHorizontalAlignment(tableOptions.getCellHorizontalAlignment());
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Derives a bold 13-point font from the current one, so the font family is kept.
            component.setFont(component.getFont().deriveFont(Font.BOLD, 13.0F));

            // Only columns before the last get a right line, because the header border closes the
            // far edge; with 3 columns and width 1, columns 0 and 1 get 1 and column 2 gets 0.
            int rightBorderWidth = column + 1 < table.getColumnCount() ? tableOptions.getTableBorderWidth() : 0;
            // Left padding is added only for LEFT alignment; centred or right-aligned text gets
            // none.
            int leftGap = JLabel.LEFT == tableOptions.getCellHorizontalAlignment() ? gap : 0;

            ((JComponent) component).setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, rightBorderWidth, tableOptions.getTableBorderColor()), BorderFactory.createEmptyBorder(gap, leftGap, gap, 0)));
            return component;
        }
    }

    /**
     * Draws body cells with either the column's own renderer function or the default label, then
     * adds the inner grid lines, since setShowGrid is turned off.
     */
    static class TableCellRenderer extends DefaultTableCellRenderer {

        // 单元格上下和左侧的空白间隔
        private int gap = 5;

        private KTableColumn tableColumn;
        private TableOptions tableOptions;

        public TableCellRenderer(KTableColumn tableColumn, TableOptions tableOptions) {
            this.tableColumn = tableColumn;
            this.tableOptions = tableOptions;
            setHorizontalAlignment(tableOptions.getCellHorizontalAlignment());
        }


        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // A custom renderer receives only the value, not the selection or focus state, and the
            // component it returns must be a JComponent for the border cast below.
            Function<Object, Component> customCellRender = tableColumn.getCellRender();
            Component component = customCellRender != null ?
                    customCellRender.apply(value) :
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);


            int rightBorderWidth = column + 1 < table.getColumnCount() ? tableOptions.getTableBorderWidth() : 0;
            // The last row gets no bottom line because the table's matte border supplies it; with
            // 5 rows, rows 0 to 3 get the width and row 4 gets 0.
            int bottomBorderWidth = row + 1 < table.getRowCount() ? tableOptions.getTableBorderWidth() : 0;
            int leftGap = JLabel.LEFT == tableOptions.getCellHorizontalAlignment() ? gap : 0;

            ((JComponent) component).setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, bottomBorderWidth, rightBorderWidth, tableOptions.getTableBorderColor()), BorderFactory.createEmptyBorder(gap, leftGap, gap, 0)));
            return component;
        }

    }
}
