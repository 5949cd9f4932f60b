/*
 * Holds a dialog's size, corner radius, button labels and widths, and top/foot visibility flags;
 * Lombok @Data generates the accessors, and the constructor loads both button labels from the i18n
 * bundle.
 */
package com.mirozo.swing.dialog;

import com.mirozo.swing.UIResourceBundleUtils;

import lombok.Data;

@Data
public class KDialogOptions {
    private String dialogTitle;
    private String confirmButtonText;
    private int confirmButtonWidth = 80;
    private String cancelButtonText;
    private int cancelButtonWidth = 80;
    private boolean isShowTop = true;
    private boolean isShowFoot = true;
    private int dialogWidth = 400;
    private int dialogHeight = 300;
    private int dialogRadius = 5;

    public KDialogOptions() {
        this.confirmButtonText = UIResourceBundleUtils.getI18nStr("BUTTON.TEXT.CONFIRM");
        this.cancelButtonText = UIResourceBundleUtils.getI18nStr("BUTTON.TEXT.CANCEL");
    }
}
