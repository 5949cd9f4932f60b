/*
 * Shows a license check result when some items are disabled. Each disabled item becomes a gray tag
 * with bold white text in a left-aligned row, and the check message sits in a read-only text area
 * below that row. The options object carries the result into the base dialog, and
 * initContentComponent reads it back by casting options.
 */
package com.mirozo.console.cs.license.dialog;

import com.mirozo.console.cbb.common.kes.model.CheckLicenseResult;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.textarea.KTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import lombok.Data;

public class LicenseCheckWarnDialog extends KDialog {

    public LicenseCheckWarnDialog(CheckLicenseResult licenseResult) {
        super(KConsoleGUI.getCurrentFrame(), new DialogOptions(licenseResult));
    }

    @Data
    static class DialogOptions extends KDialogOptions {
        private CheckLicenseResult licenseResult;

        public DialogOptions(CheckLicenseResult licenseResult) {
            this.licenseResult = licenseResult;
            this.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_SUCCESS"));
            this.setDialogWidth(450);
            this.setDialogHeight(200);
            this.setShowFoot(false);
        }
    }

    /**
     * The 2-pixel empty border shows as a gray margin around the label, because the container's
     * gray background fills it.
     */
    private JPanel createItemPanel(String item) {
        JPanel container = new JPanel(new BorderLayout());
        container.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        container.setBackground(Color.GRAY);
        JLabel itemLabel = new JLabel(item);
        itemLabel.setForeground(Color.WHITE);
        itemLabel.setFont(itemLabel.getFont().deriveFont(Font.BOLD));
        container.add(itemLabel);
        return container;
    }

    @Override
    protected Component initContentComponent() {
        DialogOptions dialogOptions = (DialogOptions) options;
        CheckLicenseResult licenseResult = dialogOptions.getLicenseResult();

        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);
        container.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JPanel itemsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        itemsPanel.setOpaque(false);
        // A width of 0 leaves the width to the layout, and the preferred height is fixed at 40 for
        // the tag row.
        itemsPanel.setPreferredSize(new Dimension(0, 40));
        licenseResult.getDisabledItems().forEach(item -> itemsPanel.add(createItemPanel(item)));

        KTextArea textArea = new KTextArea(licenseResult.getMessage());
        textArea.setEditable(false);
        textArea.setWrapStyleWord(true);
        textArea.setBorder(BorderFactory.createEmptyBorder());

        // itemsPanel is passed as the top component and textArea as the bottom one, so the tag row
        // stays above the message.
        SpringLayoutUtils.topFixedAndBottomAdapt(container, itemsPanel, textArea, 5);
        return container;
    }

}
