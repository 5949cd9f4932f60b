/*
 * Mutable settings for TableList and TableBody: the columns, whether an action column appears, and
 * a single-select flag. Chaining build methods set them, and Lombok's @Data generates the
 * accessors.
 */
package com.mirozo.console.cs.common.table;

import com.mirozo.console.cs.common.table.model.TableColumn;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class TableListOptions {

    private List<TableColumn> columns = new ArrayList<>();

    private boolean showActionCol = true;

    private boolean isSingleSelect = false;

    public TableListOptions buildColumns(List<TableColumn> columns) {
        // Keeps the caller's list reference itself, without copying it.
        this.columns = columns;
        return this;
    }

    public TableListOptions buildShowActionCol(boolean showActionCol) {
        this.showActionCol = showActionCol;
        return this;
    }
}
