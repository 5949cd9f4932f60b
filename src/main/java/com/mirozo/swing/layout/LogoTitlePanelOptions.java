/*
 * Plain settings for LogoTitlePanel: logo size, an optional icon that replaces the default logo
 * when set, the title text, its font size and left padding, and the layout mode, vertical by
 * default.
 */
package com.mirozo.swing.layout;

import lombok.Data;

import javax.swing.ImageIcon;

/**
 * <p>
 * Description:Logo、文字展示组件
 * </p>
 */
@Data
public class LogoTitlePanelOptions {
    /**
     * LogoTitlePanel tests only for the value 1; every other value, this one's neighbour 2
     * included, gives the horizontal flow.
     */
    public static final int LAYOUT_MODE_VERTICAL = 1;
    public static final int LAYOUT_MODE_HORIZONTAL = 2;
    /**
     * logo默认图宽
     */
    private int logoImgWidth = 160;
    /**
     * logo默认图高
     */
    private int logoImgHeight = 35;
    /**
     * 字体大小
     */
    private float logoTitleFontSize = 16f;
    /**
     * logo图标题
     */
    private String logoTitle;
    /**
     * 与logo图的距离
     */
    private int logoTitleLeftPad = 8;
    /**
     * 头图
     */
    private ImageIcon imageIcon;
    /**
     * 布局方式
     */
    private int layoutMode = LAYOUT_MODE_VERTICAL;
}
