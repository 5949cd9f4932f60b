package com.mirozo.swing.layout;

import com.mirozo.swing.layout.foot.FooterAction;

import java.util.List;

import javax.swing.JComponent;

/**
 * <p>
 * Description:页面需要实现的基础接口类
 * </p>
 */
public interface IPage {
    /**
     * 页面的key，唯一值
     * @return
     */
    String getKey();

    /**
     * 页面的标题，用来菜单展示
     * @return
     */
    String getTitle();

    /**
     * 当前页面激活时执行
     */
    void onActive(Object data);

    /**
     * 执行保存数据的时候进行验证操作
     * @return 是否通过验证
     */
    boolean verification();

    /**
     * 是否隐藏菜单
     * @return 是否隐藏菜单
     */
    boolean isHideMenu();

    /**
     * 页面保存数据
     */
    void savePageData();

    /**
     * 页面重新刷新
     */
    void reload();

    /**
     * 需要展示在页面上的组件
     *
     * @return
     */
    JComponent getComponent();

    /**
     * 需要展示在页面底部控制区域的Action,左->中->右
     * @return
     */
    List<FooterAction> getActions();

    /**
     * 设置页面路由
     * @param router
     */
    void setRouter(IRouter router);
}
