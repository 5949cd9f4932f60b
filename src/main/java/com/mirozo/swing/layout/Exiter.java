/*
 * Pairs a router with exit callbacks. exit runs exitFun, which by default calls the optional
 * confirmExitFun and then ends the JVM with status 0. exitDirectly runs exitDirectlyFun if one is
 * set and otherwise does nothing.
 */
package com.mirozo.swing.layout;

import lombok.Data;

import java.util.function.Consumer;

/**
 * <p>
 * Description:退出类
 * </p>
 */
@Data
public class Exiter {
    /**
     * 页面路由对象
     */
    private IRouter router;

    /**
     * 退出函数，默认情况下退出时会执行确认函数，确认后退出
     */
    private Consumer<IRouter> exitFun;
    /**
     * 确认退出函数
     */
    private Consumer<IRouter> confirmExitFun;

    /**
     * 直接执行的退出函数
     */
    private Consumer<IRouter> exitDirectlyFun;

    /**
     * 退出
     */
    public void exit(){
        if (exitFun != null){
            exitFun.accept(router);
        }
    }

    /**
     * 直接退出
     */
    public void exitDirectly(){
        if (exitDirectlyFun != null){
            exitDirectlyFun.accept(router);
        }
    }

    public Exiter(IRouter router) {
        this.router = router;
        // The default passes its argument, the current router, to confirmation;
        // System.exit runs whatever confirmExitFun does, unless it throws.
        exitFun = r -> {
            if (confirmExitFun != null) {
                confirmExitFun.accept(r);
            }
            System.exit(0);
        };
    }
}
