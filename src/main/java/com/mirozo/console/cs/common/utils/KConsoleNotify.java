/*
 * Holds one static router set by build; notifyRefresh reloads it and does nothing until build has
 * been called.
 */
package com.mirozo.console.cs.common.utils;

import com.mirozo.swing.layout.IRouter;

/**
 * KES Console全局通知类
 **/
public class KConsoleNotify {
    private static IRouter consoleRouter;

    public static void build(IRouter router) {
        consoleRouter = router;
    }

    /**
     * Console刷新
     */
    public static void notifyRefresh() {
        if (consoleRouter != null) {
            consoleRouter.reload();
        }
    }
}
