/*
 * Adds clickable action items to the columns whose definitions list them, on top of the base
 * table. The constructor asks for the columns again and replaces the renderer of each such column
 * with an ActionTableCellRenderer. Mouse moves and clicks are mapped to a cell, turned into an
 * offset inside that cell, and tested against the components the renderer gives for that row. A
 * hit changes the cursor to a hand while hovering, and a click dispatches an ActionClickEvent to
 * the component that was hit.
 */
package com.mirozo.swing.table;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.TableColumnModel;

public abstract class KActionTable<T> extends KAbstractTable<T> {

    public KActionTable(TableOptions tableOptions) {
        super(tableOptions);

        // 子类定义表格的显示列
        List<KTableColumn> tableColumns = supplyTableColumns(tableOptions);

        // 为操作列设置渲染器
        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < tableColumns.size(); i++) {
            KTableColumn column = tableColumns.get(i);
            if (column.getActionColumnItems().isEmpty() == false) {
                // Replaces the renderer the base class set for this column.
                columnModel.getColumn(i).setCellRenderer(new ActionTableCellRenderer(column.getActionColumnItems()));
            }
        }

        table.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                int rowIndex = table.rowAtPoint(e.getPoint());
                int columnIndex = table.columnAtPoint(e.getPoint());
                // The hand cursor shows only while the pointer is over an action item; any other
                // position, including another column, restores the default cursor.
                if (isActionColumn(tableColumns, columnIndex)) {
                    int[] cellOffset = getOffsetOfCell(e);
                    List<JComponent> components = getActionComponents(rowIndex, columnIndex);
                    if (isInComponents(components, cellOffset[0], cellOffset[1])) {
                        table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

                    } else {
                        table.setCursor(Cursor.getDefaultCursor());
                    }
                } else {
                    table.setCursor(Cursor.getDefaultCursor());
                }
            }
        });

        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                int rowIndex = table.rowAtPoint(e.getPoint());
                int columnIndex = table.columnAtPoint(e.getPoint());
                if (isActionColumn(tableColumns, columnIndex)) {
                    int[] cellOffset = getOffsetOfCell(e);

                    for (JComponent component : getActionComponents(rowIndex, columnIndex)) {
                        if (isInComponent(component, cellOffset[0], cellOffset[1])) {
                            int row = table.rowAtPoint(e.getPoint());
                            // row is computed again from the same point, so it equals rowIndex;
                            // the event goes to the component itself, not to the table.
                            component.dispatchEvent(ActionClickEvent.build(component, e, row));
                        }
                    }
                }
            }
        });
    }

    /**
     * The list is indexed by the view column index that columnAtPoint returns, so the two match
     * only while the columns keep their model order.
     */
    private boolean isActionColumn(List<KTableColumn> tableColumns, int columnIndex) {
        KTableColumn column = tableColumns.get(columnIndex);
        return column != null && column.getActionColumnItems().isEmpty() == false;
    }

    /**
     * Gives the pointer position relative to the top-left corner of the cell under it; a pointer
     * at (130, 60) over a cell whose rectangle starts at (100, 50) gives {30, 10}.
     */
    private int[] getOffsetOfCell(MouseEvent e) {
        int column = table.columnAtPoint(e.getPoint());
        int row = table.rowAtPoint(e.getPoint());

        // 当前鼠标在Table中的坐标
        int tableX = e.getX();
        int tableY = e.getY();

        // 获取单元格在Table中的坐标
        Rectangle cellRect = table.getCellRect(row, column, true);
        int cellX = cellRect.x;
        int cellY = cellRect.y;

        // 鼠标在cell中的偏移量
        int offsetX = tableX - cellX;
        int offsetY = tableY - cellY;
        return new int[]{offsetX, offsetY};
    }

    private List<JComponent> getActionComponents(int rowIndex, int actionColumnIndex) {
        // The cast holds only for action columns, which is why callers check isActionColumn first.
        ActionTableCellRenderer cellRenderer = (ActionTableCellRenderer) table.getColumnModel().getColumn(actionColumnIndex).getCellRenderer();
        return cellRenderer.getActionComponents(rowIndex);
    }

    private boolean isInComponents(List<JComponent> components, int offsetX, int offsetY) {
        return components.stream().anyMatch(comp -> isInComponent(comp, offsetX, offsetY));
    }

    /**
     * The component's bounds are read relative to the cell, and the edges are inclusive; with x =
     * 10 and width = 20, offsets 10 through 30 count as inside.
     */
    private boolean isInComponent(JComponent component, int offsetX, int offsetY) {
        if (component == null) {
            return false;
        }
        int x = component.getX();
        int y = component.getY();
        int width = component.getWidth();
        int height = component.getHeight();
        boolean inX = offsetX >= x && offsetX <= x + width;
        boolean inY = offsetY >= y && offsetY <= y + height;
        return inX && inY;
    }
}
