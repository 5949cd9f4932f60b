/*
 * Describes one column for the tables: its header title, an optional preferred width, editability,
 * an optional cell renderer function and any action items; @Data generates the getters the tables
 * read.
 */
package com.mirozo.swing.table;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import lombok.Data;

@Data
public class KTableColumn {
    private String title;
    /**
     * null leaves the width to JTable's default sizing.
     */
    private Integer width;

    /**
     * 当前表格column是否可以编辑
     */
    private boolean editable = false;

    /**
     * 自定义单元格的渲染器
     */
    private Function<Object, Component> cellRender;


    /**
     * A non-empty list makes KActionTable treat this column as an action column.
     */
    private List<ActionColumnItem> actionColumnItems = new ArrayList<>();

    public KTableColumn(String title) {
        this.title = title;
    }

    public KTableColumn(String title, Integer width) {
        this.title = title;
        this.width = width;
    }

    public KTableColumn(String title, boolean editable) {
        this.title = title;
        this.editable = editable;
    }

    /**
     * Returns this so the width and renderer can be chained after a constructor.
     */
    public KTableColumn buildWidth(Integer width) {
        this.width = width;
        return this;
    }

    public KTableColumn buildCellRender(Function<Object, Component> cellRender) {
        this.cellRender = cellRender;
        return this;
    }
}
