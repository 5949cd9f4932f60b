/*
 * Vertical stack of row components in a SpringLayout panel. Each row is pinned to both side edges
 * and hangs from the bottom of the row above it. The preferred height tracks the sum of row
 * heights and the preferred width stays 0, so the containing scroll view sees the rows' total
 * height. setRecords rebuilds all rows, addRecord appends one, updateRecord rebuilds matching rows
 * in place, and removeRecord drops one row and re-chains the rest. When no rows exist, a centred
 * empty-data placeholder is shown instead.
 */
package com.mirozo.console.cs.common.table;

import com.mirozo.console.cs.common.table.model.TableRecord;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.KUIWidgets;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class TableBody extends JPanel {

    /**
     * Passed unchanged to every TableRecordComp created for a row.
     */
    private final TableListOptions options;

    /**
     * Running sum of the children's preferred heights; it is reset by setRecords and recomputed by
     * resizeHeight.
     */
    private int totalHeight = 0;

    public TableBody(TableListOptions options) {
        this.options = options;
        init();
    }

    private void init() {
        setLayout(new SpringLayout());
        setOpaque(false);
    }

    /**
     * 设置行
     * @param records 行数据
     */
    public void setRecords(List<TableRecord> records) {
        // records must not be null; an empty list produces the placeholder instead of rows.
        totalHeight = 0;
        // 移除原有内容，重新设置
        removeAll();

        // After removeAll there are no children, so the first addRow anchors its row to the body's
        // top edge.
        if (!records.isEmpty()) {
            for (TableRecord record : records) {
                addRow(record);
            }
        } else {
            showEmpty();
        }
        // 刷新UI
        repaint();
        revalidate();
    }

    /**
     * Appends under the last row; the empty-data placeholder, when shown, goes first.
     */
    public void addRecord(TableRecord record) {
        for (Component component : getComponents()) {
            if (!(component instanceof TableRecordComp)) {
                remove(component);
                resizeHeight();
            }
        }
        addRow(record);
        // 刷新UI
        repaint();
        revalidate();
    }

    /**
     * 更新单行数据
     * @param record 行数据
     */
    public void updateRecord(TableRecord record) {
        // The empty-data placeholder is skipped, and all rows sharing the id are rebuilt, not only
        // the first one.
        for (Component component : getComponents()) {
            if (!(component instanceof TableRecordComp)) {
                continue;
            }
            TableRecordComp recordComp = (TableRecordComp) component;
            if (record.getId().equals(recordComp.getId())) {
                recordComp.init(record);
            }
        }
        repaint();
        revalidate();
    }

    /**
     * 删除单行数据
     * @param recordId 数据id
     */
    public void removeRecord(String recordId) {
        for (Component component : getComponents()) {
            if (!(component instanceof TableRecordComp)) {
                continue;
            }
            TableRecordComp recordComp = (TableRecordComp) component;
            // Only the first row with this id is removed.
            if (recordId.equals(recordComp.getId())) {
                this.remove(recordComp);
                break;
            }
        }
        // 没有数据了
        if (getComponentCount() == 0) {
            showEmpty();
        }
        // The row below the removed one was anchored to it, so every child is re-chained to its
        // new predecessor, and then the height is recomputed from scratch.
        reLayout();
        resizeHeight();
        revalidate();
        repaint();
    }

    private void showEmpty() {
        JComponent empty = KUIWidgets.empty(
                new Dimension(60, 50),
                KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.EMPTY_DATA")
        );
        // The 100-pixel preferred height is what resizeHeight counts for the placeholder.
        empty.setPreferredSize(new Dimension(100, 100));
        add(empty);
        SpringLayout sl = (SpringLayout) this.getLayout();
        // Centred both vertically and horizontally within the body.
        sl.putConstraint(SpringLayout.VERTICAL_CENTER, empty, 0, SpringLayout.VERTICAL_CENTER, TableBody.this);
        sl.putConstraint(SpringLayout.HORIZONTAL_CENTER, empty, 0, SpringLayout.HORIZONTAL_CENTER, TableBody.this);
    }
    
    public void resizeHeight() {
        // Example: children 50, 50 and 40 pixels high give a preferred size of 0 by 140.
        totalHeight = 0;
        for (Component component : getComponents()) {
            totalHeight += component.getPreferredSize().height;
        }
        setPreferredSize(new Dimension(0, totalHeight));
    }

    private void reLayout() {
        Component[] subComps = getComponents();
        SpringLayout sl = (SpringLayout) getLayout();
        for (int i = 0; i < subComps.length; i++) {
            Component subComp = subComps[i];
            sl.putConstraint(SpringLayout.WEST, subComp, 0, SpringLayout.WEST, TableBody.this);
            sl.putConstraint(SpringLayout.EAST, subComp, 0, SpringLayout.EAST, TableBody.this);
            // The first child hangs from the body's top edge; each later child hangs from the
            // bottom edge of the one before it.
            if (i == 0) {
                sl.putConstraint(SpringLayout.NORTH, subComp, 0, SpringLayout.NORTH, TableBody.this);
            } else {
                Component lastComp = subComps[i-1];
                sl.putConstraint(SpringLayout.NORTH, subComp, 0, SpringLayout.SOUTH, lastComp);
            }
        }
    }

    private void addRow(TableRecord record) {
        // Children are captured before the add, so the last element is the previous row and the
        // new row is chained under it.
        Component[] subComps = getComponents();
        TableRecordComp recordComp = new TableRecordComp(this, options, record);
        add(recordComp);
        SpringLayout sl = (SpringLayout) getLayout();
        sl.putConstraint(SpringLayout.WEST, recordComp, 0, SpringLayout.WEST, TableBody.this);
        sl.putConstraint(SpringLayout.EAST, recordComp, 0, SpringLayout.EAST, TableBody.this);
        if (subComps.length > 0) {
            Component lastComp = subComps[subComps.length-1];
            sl.putConstraint(SpringLayout.NORTH, recordComp, 0, SpringLayout.SOUTH, lastComp);
        } else {
            sl.putConstraint(SpringLayout.NORTH, recordComp, 0, SpringLayout.NORTH, TableBody.this);
        }
        // Adds to the sum instead of recomputing it; after three rows 50 pixels high, the
        // preferred height is 150.
        totalHeight += recordComp.getPreferredSize().height;
        setPreferredSize(new Dimension(0, totalHeight));
    }


}
