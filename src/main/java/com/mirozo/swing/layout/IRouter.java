package com.mirozo.swing.layout;

/**
 * <p>
 * Description: 路由基础类
 * </p>
 */
public interface IRouter {
    /**
     * 进行路由跳转。
     * @param key 目标页面的key
     * @param title 目标页面在导航中展示的名字
     * @param data 数据打包对象
     */
    void nav(String key, String title, Object data);

    /**
     * 进行路由的替换
     * @param index 目标页面在路由堆栈列表中的位置
     */
    void nav(int index);

    /**
     * 下一页
     */
    void next();

    /**
     * 上一页
     */
    void pre();

    /**
     * 刷新
     */
    void reload();

    /**
     * 获取退出对象
     * @return
     */
    Exiter getExiter();
}
