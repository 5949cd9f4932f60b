/*
 * Prints a startup banner from an AppBannerInfo: a box top edge, padded info lines and a bottom
 * edge, all sized to one fixed width. It also runs a progress indicator on its own thread. That
 * thread prints dots until another thread calls setOpenedApp(true), then prints the opened
 * message.
 */
package com.mirozo.console.cs;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 启动横幅打印类
 */
public class AppBanner {

    private final static int BORDER_WIDTH = 35;
    private final static String BORDER_HORIZONTAL = "═";
    private final static String BORDER_PAD = "  ";
    private final static String BORDER_LEFT_TOP_CONNER = "╔";
    private final static String BORDER_RIGHT_TOP_CONNER = "╗";
    private final static String BORDER_LEFT_BOTTOM_CONNER = "╚";
    private final static String BORDER_RIGHT_BOTTOM_CONNER = "╝";
    /**
     * 启动信息
     */
    private AppBannerInfo bannerInfo;

    public AppBanner(AppBannerInfo bannerInfo) {
        this.bannerInfo = bannerInfo;
    }

    /**
     * The width counts both corners: the loop runs from 2 to 34, giving 33 horizontal bars, so the
     * edge is 35 characters wide.
     */
    private void printStartBorder() {
        System.out.print(BORDER_LEFT_TOP_CONNER);
        for (int i = 2; i < BORDER_WIDTH; i++) {
            System.out.print(BORDER_HORIZONTAL);
        }
        System.out.println(BORDER_RIGHT_TOP_CONNER);
    }


    private void printEndBorder() {
        System.out.print(BORDER_LEFT_BOTTOM_CONNER);
        for (int i = 2; i < BORDER_WIDTH; i++) {
            System.out.print(BORDER_HORIZONTAL);
        }
        System.out.println(BORDER_RIGHT_BOTTOM_CONNER);
    }

    private void printLine(String content) {
        // Pads each line to the border width. For example, "PID: 1234" has 9 characters, so 35 - 9
        // - 4 = 22 spaces follow it. Content longer than 31 characters gives a negative count and
        // gets no padding.
        int spaceWidth = BORDER_WIDTH - content.length() - 2 * BORDER_PAD.length();
        System.out.print(BORDER_PAD);
        System.out.print(content);
        for (int i = 0; i < spaceWidth; i++) {
            System.out.print(" ");
        }
        System.out.println(BORDER_PAD);
    }

    public void showInfo() {
        //打印方框边框
        printStartBorder();
        printLine(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.WELCOME"));
        printLine(String.format("JDK Version： %s", bannerInfo.getJavaVersion()));
        printLine(String.format("PID: %s", bannerInfo.getPid()));
        printLine(String.format("Local: %s", bannerInfo.getLocal()));
        String includeFeatures = bannerInfo.getFeature();
        // The features line is shown only when the feature string is non-blank.
        if (StringUtils.isNotBlank(includeFeatures)) {
            printLine(String.format("Features: %s", includeFeatures));
        }

        printEndBorder();
    }

    private volatile boolean isOpenedApp = false;

    public void printLoading() {
        System.out.print(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.OPENING_TIP"));
        // The loop rechecks the flag every two seconds, so the opened message can appear up to two
        // seconds after setOpenedApp(true). If the flag is already set, only the message prints.
        new Thread(() -> {
            //打印.
            while (!isOpenedApp) {
                System.out.print(".");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
            System.out.println(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.OPENED_TIP"));
        }).start();
    }

    public void setOpenedApp(boolean openedApp) {
        isOpenedApp = openedApp;
    }
}
