/*
 * Lays out one check group's items as a vertical stack of CheckItemPanel rows and lets callers
 * collapse or restore the whole stack. The constructor copies the group's key and builds the rows
 * once. The preferred size measured right after that is kept, and showPanel restores it. hidePanel
 * shrinks the preferred size to zero, and isShow records which of the two was applied last.
 */
package com.mirozo.console.cs.common.check;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.swing.SpringLayoutUtils;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * 检查项包装面板
 *
 */
public class CheckItemsWrapperPanel extends JPanel {


    /**
     * 最初的size
     */
    private Dimension initSize;

    /**
     * key
     */
    private final String key;

    /**
     * 检查项分组
     */
    private final CheckGroup checkGroup;

    /**
     * 配置
     */
    private final CheckPanelOptions options;

    /**
     * panel是否展示
     */
    private boolean isShow = true;

    public CheckItemsWrapperPanel(CheckGroup checkGroup, CheckPanelOptions options) {
        this.key = checkGroup.getKey();
        this.checkGroup = checkGroup;
        this.options = options;
        init();
    }

    private void init() {
        this.setLayout(new SpringLayout());
        this.setOpaque(false);
        // Only the left edge is padded, so the item rows are indented by wrapperLeftPad, which is
        // 15 by default.
        this.setBorder(BorderFactory.createEmptyBorder(0, options.getWrapperLeftPad(), 0, 0));
        for (CheckItem checkItem : checkGroup.getCheckItems()) {
            CheckItemPanel checkItemPanel = new CheckItemPanel(checkGroup, checkItem, options);
            SpringLayoutUtils.addVerticalItem(this, checkItemPanel, options.getRowGap());
        }
        // This is measured after all rows are added, so it covers the full stack. showPanel reuses
        // it and never measures again.
        initSize = this.getPreferredSize();
    }


    /**
     * 隐藏panel
     */
    public void hidePanel() {
        // 设置是否隐藏
        isShow = false;
        // 设置大小
        this.setPreferredSize(new Dimension(0, 0));
        // revalidate makes the layout use the new zero size, and repaint redraws the area the rows
        // leave behind.
        this.revalidate();
        this.repaint();
    }

    /**
     * 显示panel
     */
    public void showPanel() {
        // 设置是否隐藏
        isShow = true;
        // 设置大小
        this.setPreferredSize(initSize);
        this.revalidate();
        this.repaint();
    }

    public Dimension getInitSize() {
        return initSize;
    }

    public String getKey() {
        return key;
    }

    public CheckGroup getCheckGroup() {
        return checkGroup;
    }

    public CheckPanelOptions getOptions() {
        return options;
    }

    public boolean isShow() {
        return isShow;
    }
}
