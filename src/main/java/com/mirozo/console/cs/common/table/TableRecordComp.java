/*
 * Builds one expandable table record. The top row comes from the record itself, and one hidden row
 * per child sits below it, each row pinned under the previous one with SpringLayout. A row is
 * either the record's own renderer output or is assembled from three parts: a 20-pixel icon cell,
 * one cell per configured column, and an optional action cell that fills the rest of the row.
 * Clicking the plus/minus icon flips subRowsVisible, swaps the icon and sets the preferred height
 * to the collapsed or expanded value. It then asks the owning TableBody to resize and finally
 * shows or hides the child rows.
 */
package com.mirozo.console.cs.common.table;

import com.mirozo.console.cs.common.table.model.RecordAction;
import com.mirozo.console.cs.common.table.model.TableColumn;
import com.mirozo.console.cs.common.table.model.TableRecord;
import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.swing.button.KIconButton;
import com.mirozo.swing.button.KLinkButton;
import com.mirozo.swing.popmenu.KPopupMenu;
import com.mirozo.swing.popmenu.KPopupMenuItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * 表格数据行（TableRecord）左列: 树形展开/折叠按钮 中列: 数据展示单元格 右列: 操作, 操作按钮/下拉按钮
 **/
@SuppressWarnings({ "resource", "java:S2096" })
public class TableRecordComp extends JPanel {
    // Taken from the record once, at construction; calling init with another record does not
    // change it.
    private String id;
    private final TableListOptions options;
    private final List<TableRow> subRows = new ArrayList<>();
    // Shared toggle read by getIcon, changeHeight and showSubRows; init sets it to false, so every
    // rebuild starts collapsed.
    private boolean subRowsVisible = false;
    // Preferred height while collapsed; holds only the first row's height.
    private int firstRowHeight = 0;
    // Sum of every added row's height, used while expanded; with default 40-pixel rows and two
    // children this is 40 + 40 + 40 = 120, against 40 collapsed.
    private int totalRowHeight = 0;
    private final TableBody tableBody;

    public TableRecordComp(TableBody tableBody, TableListOptions options, TableRecord record) {
        this.tableBody = tableBody;
        this.options = options;
        this.id = record.getId();
        setLayout(new SpringLayout());
        setOpaque(false);
        init(record);
    }

    /**
     * 初始化
     */
    public void init(TableRecord record) {
        this.subRowsVisible = false;
        // Existing rows are removed first so that addRow, which chains each row to the last child
        // component, starts again from the top edge.
        removeAll();
        this.subRows.clear();
        this.firstRowHeight = 0;
        // Both heights go back to zero before addRow starts accumulating them again.
        this.totalRowHeight = 0;
        // 展示第一行
        TableRow firstRow = toTableRow(record);
        addRow(firstRow);
        this.firstRowHeight = firstRow.getRowHeight();
        // 展示下级
        for (Object subRecord : record.getChildren()) {
            // Children are cast to TableRecord, so a child of any other type fails here with a
            // ClassCastException.
            TableRow tableRow = toTableRow((TableRecord) subRecord);
            // Child rows start hidden because subRowsVisible was just set to false.
            tableRow.setVisible(subRowsVisible);
            this.subRows.add(tableRow);
            addRow(tableRow);
        }

        // Only the first row's height is claimed, so the child rows lie below the visible area
        // until the record is expanded.
        this.setPreferredSize(new Dimension(0, this.firstRowHeight));
    }

    /**
     * 添加一行
     * @param row 数据行
     */
    private void addRow(TableRow row) {
        // The snapshot is taken before adding, so its last element is the previous row rather than
        // the new one.
        Component[] subComps = getComponents();
        add(row);
        SpringLayout sl = (SpringLayout) getLayout();
        sl.putConstraint(SpringLayout.WEST, row, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, row, 0, SpringLayout.EAST, this);
        if (subComps.length > 0) {
            Component lastComp = subComps[subComps.length - 1];
            // Each row's top is tied to the previous row's bottom; the panel's own height comes
            // from its preferred size, not from these constraints.
            sl.putConstraint(SpringLayout.NORTH, row, 0, SpringLayout.SOUTH, lastComp);
        } else {
            sl.putConstraint(SpringLayout.NORTH, row, 0, SpringLayout.NORTH, this);
        }
        // Adds the row's declared height, not its laid-out size.
        this.totalRowHeight += row.getRowHeight();
    }

    private TableRow toTableRow(TableRecord record) {
        if (record.getRecordRender() != null) {
            // A record-level renderer replaces the whole row and must return a TableRow, or the
            // cast fails.
            return (TableRow) record.getRecordRender().apply(record);
        }
        TableRow row = new TableRow();
        // 添加左列
        JLabel iconCell = record.getChildren().isEmpty() ? new JLabel() : createIconCell(record);
        row.addCell(iconCell, 20);
        // 添加中列
        for (TableColumn column : this.options.getColumns()) {
            // 数据单元
            if (column.getRender() != null) {
                // A column renderer's result must be a JComponent; it is given the column's
                // configured width.
                row.addCell((JComponent) column.getRender().apply(record), column.getWidth());
            } else {
                String value = getValueByName(column, record);
                row.addCell(textCellRender(value), column.getWidth());
            }
        }
        // 添加右列
        if (this.options.isShowActionCol()) {
            // Added without a width, so it is pinned to the row's right edge and takes the
            // remaining space; the icon cell added earlier satisfies that overload's need for a
            // previous cell.
            row.addCell(createActionCell(record));
        }
        return row;
    }

    private String getValueByName(TableColumn column, TableRecord record) {
        String value = "";
        Class<?> clazz = record.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(column.getName());
                // Needed so that private fields of the record can be read.
                field.setAccessible(true);
                Object val = field.get(record);
                if (val instanceof String) {
                    value = (String) field.get(record);
                }
                break;
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // ignore
            }
            clazz = clazz.getSuperclass();
        }
        return value;
    }

    private JLabel textCellRender(String text) {
        JLabel textLabel = new JLabel(text);
        textLabel.setForeground(Color.DARK_GRAY);
        textLabel.setFont(textLabel.getFont().deriveFont(13f));
        return textLabel;
    }

    /**
     * 获取当前树形展开/收起图标
     */
    private Icon getIcon() {
        // The tree toggle icon is always 13 by 13 pixels.
        int iconWidth = 13;
        // Minus while expanded, plus while collapsed, so this must be called after the flag has
        // been flipped.
        return this.subRowsVisible ? Icons.getMinus(iconWidth, iconWidth)
                : Icons.getPlus(iconWidth, iconWidth);
    }

    /**
     * 切换树形 展开/收起
     */
    private void showSubRows() {
        for (TableRow row : this.subRows) {
            row.setVisible(this.subRowsVisible);
        }
    }

    /**
     * 更改表格体组件的尺寸
     */
    private void changeHeight() {
        // Expanded uses the sum of all rows and collapsed only the first row.
        int height = this.subRowsVisible ? this.totalRowHeight : this.firstRowHeight;
        setPreferredSize(new Dimension(0, height));
        // Lets the containing body recompute its height after this record's preferred height has
        // changed.
        this.tableBody.resizeHeight();
    }

    /**
     * 创建左列树形展开折叠组件
     */
    private JLabel createIconCell(TableRecord record) {
        JLabel iconLabel;
        if (!record.getChildren().isEmpty()) {
            iconLabel = new KIconButton(getIcon(), e -> {
                // 切换显示标识
                this.subRowsVisible = !this.subRowsVisible;
                // 改变图标图案
                KIconButton label = ((KIconButton) e.getSource());
                // getIcon now reads the already flipped flag, so the icon matches the new state.
                label.setIcon(getIcon());
                // 显示或者隐藏子列表
                changeHeight();
                // Runs after the height change, so rows become visible once the space for them has
                // been requested.
                showSubRows();
            });
        } else {
            iconLabel = new JLabel();
        }
        return iconLabel;
    }

    /**
     * 创建右列操作按钮组
     * @return 操作组面板, 按钮之间有间距
     */
    private JPanel createActionCell(TableRecord record) {
        // Holds one link button per top-level action, laid out left to right by addComp.
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);
        // 添加顶级操作
        for (RecordAction recordAction : record.getActions()) {
            // An action with no sub-actions runs its own onClick with this record. An action with
            // sub-actions ignores onClick and opens a popup instead; this is how the result of
            // RecordAction.moreAction, which has a null handler, is used.
            addComp(container, new KLinkButton(recordAction.getTitle(), e -> {
                if (recordAction.getSubActions().isEmpty()) {
                    recordAction.getOnClick().accept(record);
                } else {
                    KLinkButton button = (KLinkButton) e.getSource();
                    Point point = button.getLocationOnScreen();
                    // The popup is placed 20 pixels left of and 20 pixels below the button's
                    // top-left corner on screen; for a button at (300, 100), that is (280, 120).
                    Point popupPoint = new Point(point.x - 20, point.y + 20);
                    KPopupMenu popupMenu = new KPopupMenu(popupPoint);

                    // 添加子操作
                    for (RecordAction subAction : recordAction.getSubActions()) {
                        KPopupMenuItem menuItem = new KPopupMenuItem(subAction.getTitle(), o -> {
                            // The menu is closed before the sub-action runs, so it is already gone
                            // while the handler works.
                            popupMenu.close();
                            subAction.getOnClick().accept(record);
                        });
                        popupMenu.addItem(menuItem);
                    }
                    popupMenu.open();
                }
            }));
        }
        return container;
    }

    private void addComp(JPanel parentComp, JComponent comp) {
        Component[] subComps = parentComp.getComponents();
        parentComp.add(comp);
        SpringLayout sl = (SpringLayout) parentComp.getLayout();
        // Every button is centred vertically in the cell; each one after the first starts 8 pixels
        // right of the previous button.
        sl.putConstraint(SpringLayout.VERTICAL_CENTER, comp, 0, SpringLayout.VERTICAL_CENTER,
                parentComp);
        if (subComps.length > 0) {
            Component lastComp = subComps[subComps.length - 1];
            sl.putConstraint(SpringLayout.WEST, comp, 8, SpringLayout.EAST, lastComp);
        } else {
            sl.putConstraint(SpringLayout.WEST, comp, 0, SpringLayout.WEST, parentComp);
        }
    }

    public String getId() {
        return this.id;
    }
}
