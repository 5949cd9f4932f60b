package com.mirozo.swing.button;

/**
 * 按钮类型
 */
public enum KButtonType {

    /**
     * 默认
     */
    DEFAULT,
    /**
     * 主色调
     */
    PRIMARY,
}
