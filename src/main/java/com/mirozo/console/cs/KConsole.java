/*
 * Starts the console. It parses arguments, records the JDK version and process id, and guards
 * against a second instance through a pid file. It then sets the locale, prints an optional
 * banner, and opens either the command-line or the Swing interface.
 */
package com.mirozo.console.cs;

import com.mirozo.console.cbb.common.AppArgs;
import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.features.FeaturesController;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cli.KConsoleCLI;
import com.mirozo.swing.UIResourceBundleUtils;

/**
 * 启动类
 */
public class KConsole {

    public static void main(String[] args) {

        //初始化应用参数
        AppArgs appArgs = AppArgs.buildFromMainArgs(args);

        //检测JDK版本
        String javaVersion = SystemUtils.checkJDKVersion();

        //获取Console的PID
        String pid = SystemUtils.getPid();

        //检查是否重复启动
        if (!appArgs.isAllowMultipleProcess()) {
            // The existing pid file is checked before this process writes its own. Under the same
            // flag, a shutdown hook removes the file on exit.
            AppConfig.checkPid();
            AppConfig.savePidFile(pid);
        }

        //初始化国际化
        ResourceBundleUtils.setLocal(appArgs.getLocal());
        // The locale must be set before the banner is built, since the banner reads localized text
        // and the resulting locale value.
        UIResourceBundleUtils.setLocal(appArgs.getLocal());

        AppBannerInfo bannerInfo = new AppBannerInfo();
        bannerInfo.setPid(pid);
        bannerInfo.setJavaVersion(javaVersion);
        bannerInfo.setLocal(ResourceBundleUtils.localValue);
        bannerInfo.setFeature(FeaturesController.getIncludeFeaturesStr());

        AppBanner banner = new AppBanner(bannerInfo);
        //是否启用Banner
        if (appArgs.isShowBanner()) {
            banner.showInfo();
        }

        //程序关闭，回收资源
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!appArgs.isAllowMultipleProcess()) {
                AppConfig.deletePidFile();
            }
        }));

        //根据入参打开CLI或者GUI界面
        if (appArgs.isCli()) {
            KConsoleCLI.getInstance(appArgs).show();
        } else {
            banner.printLoading();
            // show queues its work on the event thread and returns at once. So the loading flag is
            // set as soon as the GUI work is queued.
            KConsoleGUI.getInstance().show();
            banner.setOpenedApp(true);
        }

    }
}
