/*
 * Shows a long error text in a modal dialog without a button bar: the options fix a 500 by 300
 * size and a localized title, and openDialog loads the text into the area before making the window
 * visible.
 */
package com.mirozo.swing.dialog;

import com.mirozo.swing.UIResourceBundleUtils;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 异常详情弹窗
 *
 */
public class ErrorDetailDialog extends KDialog {

    /**
     * Assigned in initContentComponent while the superclass constructor runs, so it must keep no
     * initializer, or that initializer would run afterwards and reset the field to null.
     */
    private KAutoScrollTextArea textArea;

    public ErrorDetailDialog(JFrame parent) {
        super(parent, crateOptions());
    }

    private static KDialogOptions crateOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(UIResourceBundleUtils.getI18nStr("DIALOG.TITLE.ERROR_DETAIL"));
        options.setDialogWidth(500);
        options.setDialogHeight(300);
        options.setShowFoot(false);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        JPanel container = new JPanel(new BorderLayout());
        container.setOpaque(false);
        container.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        textArea = new KAutoScrollTextArea();
        container.add(textArea);
        return container;
    }

    public void openDialog(String detail) {
        textArea.setText(detail);
        super.openDialog();
    }
}
