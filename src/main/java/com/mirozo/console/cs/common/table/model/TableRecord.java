/*
 * Base of a record shown by TableList: its id, running status, row actions and an optional
 * renderer that builds the whole row. Subclasses with child rows override getChildren.
 */
package com.mirozo.console.cs.common.table.model;

import com.mirozo.console.cbb.common.model.InstanceStatusEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import lombok.Data;

@Data
public class TableRecord {

    private String id;

    private InstanceStatusEnum status;

    private List<RecordAction> actions = new ArrayList<>();

    /**
     * 整行渲染，返回 TableRow
     */
    private Function<TableRecord, Object> recordRender;

    /**
     * 子记录，默认没有
     */
    public List<? extends TableRecord> getChildren() {
        return Collections.emptyList();
    }
}
