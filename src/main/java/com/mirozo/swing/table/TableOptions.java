/*
 * Holds the styling defaults for the tables; @Data provides the getters and setters, and the two
 * build methods return this for chaining. For example, new
 * TableOptions().buildCellAlignment(JLabel.CENTER) keeps the 1-pixel gray lines and 25-pixel rows
 * but centres the text and drops the 5-pixel left padding.
 */
package com.mirozo.swing.table;

import java.awt.Color;

import javax.swing.JLabel;

import lombok.Data;

/**
 * KAbstractTable 表格样式的配置项
 */
@Data
public class TableOptions {
    /**
     * 表格四周的边框的颜色，同时表格之间的网格围栏也使用的相同的配置
     */
    private Color tableBorderColor = Color.GRAY;

    /**
     * 表格四周和之间都使用相同的属性
     */
    private int tableBorderWidth = 1;

    /**
     * 表格的行高度
     */
    private int tableRowHeight = 25;


    /**
     * 表格单元格的水平对齐方式
     * 可选项：LEFT, RIGHT, CENTER
     * {@link javax.swing.SwingConstants#LEFT}
     * {@link javax.swing.SwingConstants#RIGHT}
     * {@link javax.swing.SwingConstants#CENTER}
     */
    private int cellHorizontalAlignment = JLabel.LEFT;

    /**
     * 是否启用行项目选择
     */
    private boolean rowSelectionAllowed = true;

    public TableOptions buildCellAlignment(int cellHorizontalAlignment) {
        this.cellHorizontalAlignment = cellHorizontalAlignment;
        return this;
    }

    /**
     * Read only once, when the table is created, so changing it afterwards does not affect an
     * existing table.
     */
    public TableOptions buildRowSelectionAllowed(boolean rowSelectionAllowed) {
        this.rowSelectionAllowed = rowSelectionAllowed;
        return this;
    }
}
