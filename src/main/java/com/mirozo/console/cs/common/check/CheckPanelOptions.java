package com.mirozo.console.cs.common.check;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;

import java.util.function.BiConsumer;

import lombok.Data;

/**
 * 检查项看板项
 *
 */
@Data
public class CheckPanelOptions {

    /**
     * 行间距
     */
    private int rowGap = 5;

    /**
     * 检查项行高
     */
    private int itemHeight = 20;

    /**
     * 检查项长度
     */
    private int itemLabelWidth = 150;

    /**
     * 检查项icon宽度
     */
    private int itemIconWidth = 16;

    /**
     * 检查项icon高度
     */
    private int itemIconHeight = 16;

    /**
     * 修复检查项逻辑
     */
    private BiConsumer<CheckGroup, CheckItem> onFixItem;

    /**
     * 检查项左边距
     */
    private int wrapperLeftPad = 15;

    /**
     * 检查项组行高
     */
    private int groupHeight = 20;

    /**
     * 检查项组长度
     */
    private int groupLabelWidth = 130;

    /**
     * 检查项组icon宽度
     */
    private int groupIconWidth = 20;

    /**
     * 检查项组icon高度
     */
    private int groupIconHeight = 20;

}
