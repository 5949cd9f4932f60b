/*
 * Base class for pages shown by a router: a transparent BorderLayout panel with a 10-pixel empty
 * margin that gives neutral defaults for the page contract (empty key and title, verification
 * always passes, menu shown, no footer actions). Its onActive drives a two-stage lifecycle, in
 * which the initUI hooks are overridden for one-time setup and the initData hooks for work
 * repeated on every activation. setRouter stores the router so subclasses can navigate with it.
 */
package com.mirozo.swing.layout;

import com.mirozo.swing.layout.foot.FooterAction;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <p>
 * Description:抽象类，辅助每个Page的页面的生命周期，路由，数据初始化等问题
 * </p>
 */
public abstract class AbstractPage extends JPanel implements IPage {

    private static final int PAGE_GAP = 10;
    /**
     * 是否第一次展示该页面
     */
    protected boolean isFirstActive = false;
    /**
     * 路由对象
     */
    protected IRouter router;

    public AbstractPage() {
        super();
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(PAGE_GAP, PAGE_GAP, PAGE_GAP, PAGE_GAP));

        // 透明化
        setOpaque(false);
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public boolean verification() {
        return true;
    }

    @Override
    public boolean isHideMenu() {
        return false;
    }

    /**
     * UI初始化
     * 子类实现此方法可以对页面的UI进行初始化。
     * 在页面生命周期中，只会执行一次。
     * 除了initUI，还支持
     * {@link AbstractPage#initUI(Object)}
     */
    protected void initUI() {
    }

    /**
     * 数据初始化
     * 子类可以重写此方法，主要用于当前页面的数据初始化，页面每次切换到当前页面的时候都会执行。
     * 除了重载initData方法，也可以使用
     * {@link AbstractPage#initData(Object)}
     */
    protected void initData() {
    }

    /**
     * UI初始化
     * 子类实现此方法可以对页面的UI进行初始化。
     * 在页面生命周期中，只会执行一次。
     *
     * @param data  外界传递的参数
     */
    protected void initUI(Object data) {
    }

    /**
     * 数据初始化
     * 子类可以重写此方法，主要用于当前页面的数据初始化，页面每次切换到当前页面的时候都会执行。
     *
     * @param data  外界传递的参数
     */
    protected void initData(Object data) {
    }


    @Override
    public void onActive(Object data) {
        // The flag is false until the first activation ends, so UI setup runs once per instance,
        // no-argument overload before the data overload.
        if (!isFirstActive){
            initUI();
            initUI(data);
            isFirstActive = true;
        }
        // Data hooks run on every activation and, the first time, after UI setup, so they can use
        // components built in initUI.
        initData();
        initData(data);
    }

    @Override
    public void savePageData() {

    }

    @Override
    public void reload() {

    }

    @Override
    public List<FooterAction> getActions() {
        return Collections.emptyList();
    }

    @Override
    public void setRouter(IRouter router) {
        this.router = router;
    }

}
