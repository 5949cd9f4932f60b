/*
 * Describes one entry in a record's action column: a title, a click handler that receives the
 * record, and optional sub-actions. When sub-actions are present, TableRecordComp shows them in a
 * popup instead of calling onClick. moreAction builds such a group, using the localized "more"
 * text followed by ">" as its title and no handler of its own.
 */
package com.mirozo.console.cs.common.table.model;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;

/**
 * 数据单元记录 操作列配置
 **/
@Getter
@SuppressWarnings("all")
public class RecordAction {
    private String title;
    private Consumer<TableRecord> onClick;
    private List<RecordAction> subActions = new ArrayList<>();

    public RecordAction(String title, Consumer<TableRecord> onClick) {
        this.title = title;
        this.onClick = onClick;
    }

    public RecordAction(String title, Consumer<TableRecord> onClick,
            List<RecordAction> subActions) {
        this.title = title;
        this.onClick = onClick;
        this.subActions = subActions;
    }

    /**
     * 生成首级“更多”操作
     */
    public static RecordAction moreAction(List<RecordAction> subActions) {
        return new RecordAction(
                KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.MORE") + ">", null, subActions);
    }
}
