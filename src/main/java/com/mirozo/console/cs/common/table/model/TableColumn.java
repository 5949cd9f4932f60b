/*
 * One column of a TableList: header title, the name of the record field it shows, its width and
 * an optional renderer that returns the cell component instead.
 */
package com.mirozo.console.cs.common.table.model;

import java.util.function.Function;

import lombok.Data;

@Data
public class TableColumn {

    private String title;

    /**
     * 记录类中声明的字段名
     */
    private String name;

    private int width;

    /**
     * 单元格渲染，返回 JComponent
     */
    private Function<TableRecord, Object> render;

    public TableColumn(String title, String name, int width) {
        this.title = title;
        this.name = name;
        this.width = width;
    }

    public TableColumn(String title, String name, int width, Function<TableRecord, Object> render) {
        this(title, name, width);
        this.render = render;
    }
}
