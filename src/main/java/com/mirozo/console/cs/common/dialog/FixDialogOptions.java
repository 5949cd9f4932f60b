/*
 * Default settings for repair dialogs: a 500 by 400 window with the localized auto-fix title and a
 * confirm button labelled with the localized fix text.
 */
package com.mirozo.console.cs.common.dialog;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialogOptions;

/**
 * 修复弹窗配置
 *
 */
public class FixDialogOptions extends KDialogOptions {

    public FixDialogOptions() {
        this.setDialogWidth(500);
        this.setDialogHeight(400);
        this.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.AUTO_FIX"));
        this.setConfirmButtonText(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.FIX"));
    }

}
