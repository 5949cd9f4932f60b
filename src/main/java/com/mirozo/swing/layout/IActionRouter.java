package com.mirozo.swing.layout;

import java.util.List;

import javax.swing.JComponent;

/**
 * <p>
 * Description: 带底部Action的路由
 * </p>
 */
public interface IActionRouter extends IRouter{
    /**
     * 底部Action的jComponent列表
     * @return
     */
    List<JComponent> getFooterItems();
}
