/*
 * Pairs a router with exit callbacks. exit runs exitFun, which by default asks the optional
 * confirmExitFun and ends the JVM with status 0 unless it declines. exitDirectly runs
 * exitDirectlyFun if one is set and otherwise does nothing.
 */
package com.mirozo.swing.layout;

import lombok.Data;

import java.util.function.Consumer;
import java.util.function.Predicate;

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
     * 确认退出函数，返回 false 时不退出
     */
    private Predicate<IRouter> confirmExitFun;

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
        // The default passes its argument, the current router, to confirmation, and exits only
        // when there is no confirmation or it agrees.
        exitFun = r -> {
            if (confirmExitFun == null || confirmExitFun.test(r)) {
                System.exit(0);
            }
        };
    }
}
