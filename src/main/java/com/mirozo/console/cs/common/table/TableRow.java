/*
 * A row panel that places cells left to right with SpringLayout, each stretched to the full row
 * height. It has a fixed preferred height, a 1-pixel light-gray bottom line and 8 pixels of
 * padding on each side. Entering and leaving the row with the mouse switches its background
 * between the highlight and the normal colour. Fixed-width cells are wrapped in TableCell, while
 * the dynamic cell is pinned to the right edge and takes whatever width is left.
 */
package com.mirozo.console.cs.common.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * 表格体/行控件
 **/
@SuppressWarnings("java:S2096")
public class TableRow extends JPanel {
    public static final int DEFAULT_HEIGHT = 40;
    public static final Color DEFAULT_BG_COLOR = Color.WHITE;
    public static final Color DEFAULT_HIGHLIGHT_COLOR = new Color(245, 247, 250);
    /**
     * Set once in the constructor; TableRecordComp adds these values to work out collapsed and
     * expanded heights.
     */
    private int rowHeight;

    public TableRow(int rowHeight, Color bgColor, Color highlightColor) {
        this.rowHeight = rowHeight;
        setLayout(new SpringLayout());
        setBackground(bgColor);
        setPreferredSize(new Dimension(0, rowHeight));
        // The empty inner border keeps cell content 8 pixels from the left and right edges; the
        // outer matte draws only the bottom separator.
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(0, 8, 0, 8)));

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                setBackground(highlightColor);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setBackground(bgColor);
            }
        });
    }

    public TableRow() {
        this(DEFAULT_HEIGHT, DEFAULT_BG_COLOR, DEFAULT_HIGHLIGHT_COLOR);
    }

    /**
     * 添加指定宽度的单元格
     * @param comp 单元格组件
     * @param width 宽度
     */
    public void addCell(JComponent comp, int width) {
        // The snapshot is taken before adding, so its last element is the cell to the left of the
        // new one.
        Component[] subComps = getComponents();
        // 新建单元格
        TableCell cell = new TableCell(width, comp);
        add(cell);
        SpringLayout sl = (SpringLayout) getLayout();
        sl.putConstraint(SpringLayout.NORTH, cell, 0, SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.SOUTH, cell, 0, SpringLayout.SOUTH, this);
        if (subComps.length > 0) {
            Component lastComp = subComps[subComps.length - 1];
            // The new cell starts exactly where the previous one ends, with no gap.
            sl.putConstraint(SpringLayout.WEST, cell, 0, SpringLayout.EAST, lastComp);
        } else {
            sl.putConstraint(SpringLayout.WEST, cell, 0, SpringLayout.WEST, this);
        }
    }

    /**
     * 添加动态宽度的单元格
     * @param comp 单元格组件
     */
    public void addCell(JComponent comp) {
        // Requires at least one earlier cell: with none, subComps is empty and indexing its last
        // element throws ArrayIndexOutOfBoundsException.
        Component[] subComps = getComponents();
        add(comp);
        SpringLayout sl = (SpringLayout) getLayout();
        sl.putConstraint(SpringLayout.NORTH, comp, 0, SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.SOUTH, comp, 0, SpringLayout.SOUTH, this);
        // Pinning both the right edge and the left edge makes this cell stretch across the space
        // left after the fixed-width cells.
        sl.putConstraint(SpringLayout.EAST, comp, 0, SpringLayout.EAST, this);
        Component lastComp = subComps[subComps.length - 1];
        sl.putConstraint(SpringLayout.WEST, comp, 0, SpringLayout.EAST, lastComp);
    }

    public int getRowHeight() {
        return rowHeight;
    }
}
