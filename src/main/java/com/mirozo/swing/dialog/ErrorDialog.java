/*
 * Shows an error with its code, its message and an optional link to a fuller detail text. The
 * static error method packs the three strings into ErrorDialogOptions and opens the dialog, while
 * the constructor adds a localized title, gaps, a 400 by 200 size and the ERROR type to those same
 * options. createContentComp reads the strings back and lays them out, and the detail link, when
 * present, opens an ErrorDetailDialog on the same frame.
 */
package com.mirozo.swing.dialog;

import com.mirozo.swing.UIResourceBundleUtils;
import com.mirozo.swing.button.KLinkButton;
import com.mirozo.swing.textarea.KTextArea;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * 异常信息弹窗
 *
 */
public class ErrorDialog extends SimpleDialog {

    public ErrorDialog(JFrame parent, ErrorDialogOptions options) {
        super(parent, options.buildTitle(UIResourceBundleUtils.getI18nStr("DIALOG.TITLE.ERROR"))
                .buildDialogGap(15)
                .buildContentGap(10)
                .buildDimension(new Dimension(400, 200))
                .buildDialogType(SimpleDialogType.ERROR));
    }

    @Data
    static class ErrorDialogOptions extends SimpleDialogOptions {

        private String errorCode;

        private String errorMsg;

        private String errorDetail;

        public ErrorDialogOptions(String errorCode, String errorMsg, String errorDetail) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
            this.errorDetail = errorDetail;
        }
    }

    @Override
    protected JComponent createContentComp() {

        // The cast holds only while the dialog's options are the ErrorDialogOptions given to the
        // constructor; any other options object here throws ClassCastException.
        ErrorDialogOptions dialogOptions = (ErrorDialogOptions) options;
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);

        JPanel errorCodePanel = createCodePanel(dialogOptions.getErrorCode());
        JPanel messageLabelPanel = createMessageLabelPanel(dialogOptions.getErrorDetail());
        KTextArea errorTextArea = new KTextArea(dialogOptions.getErrorMsg());
        errorTextArea.setEditable(false);
        errorTextArea.setFont(errorTextArea.getFont().deriveFont(options.getFontSize()));
        errorTextArea.setWrapStyleWord(options.isWrapStyleWord());

        container.add(errorCodePanel);
        container.add(messageLabelPanel);
        container.add(errorTextArea);

        // The code row spans the full width 8 pixels below the top, and the label column sits at
        // the left edge below it. The message area takes the rest, from the label column's right
        // edge to the container's right and bottom edges, so it grows with the dialog while the
        // label column keeps its preferred width.
        SpringLayout sl = (SpringLayout) container.getLayout();
        sl.putConstraint(SpringLayout.WEST, errorCodePanel, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.EAST, errorCodePanel, 0, SpringLayout.EAST, container);
        sl.putConstraint(SpringLayout.NORTH, errorCodePanel, 8, SpringLayout.NORTH, container);

        sl.putConstraint(SpringLayout.WEST, messageLabelPanel, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.NORTH, messageLabelPanel, 8, SpringLayout.SOUTH, errorCodePanel);

        sl.putConstraint(SpringLayout.NORTH, errorTextArea, 8, SpringLayout.SOUTH, errorCodePanel);
        sl.putConstraint(SpringLayout.WEST, errorTextArea, 0, SpringLayout.EAST, messageLabelPanel);
        sl.putConstraint(SpringLayout.EAST, errorTextArea, 0, SpringLayout.EAST, container);
        sl.putConstraint(SpringLayout.SOUTH, errorTextArea, 0, SpringLayout.SOUTH, container);

        return container;
    }

    private JPanel createCodePanel(String errorCode) {

        JPanel container = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        container.setOpaque(false);
        JLabel titleLabel = new JLabel(UIResourceBundleUtils.getI18nStr("LABEL.TEXT.ERROR_CODE") + ":");
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        JLabel errorCodeLabel = new JLabel(errorCode);

        container.add(titleLabel);
        container.add(Box.createHorizontalStrut(10));
        container.add(errorCodeLabel);

        return container;
    }

    private JPanel createMessageLabelPanel(String detail) {

        JPanel container = new JPanel();
        container.setOpaque(false);
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        JLabel titleLabel = new JLabel(UIResourceBundleUtils.getI18nStr("LABEL.TEXT.ERROR_MSG") + ":");
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        // Fixes the label column at 58 pixels wide, which sets where the message text area begins.
        titleLabel.setPreferredSize(new Dimension(58, 20));
        container.add(titleLabel);

        // The link appears only for non-blank detail, so null, empty or whitespace detail leaves
        // just the title label; each click opens a new ErrorDetailDialog parented to this dialog's
        // frame.
        if (StringUtils.isNotBlank(detail)) {
            KLinkButton detailButton = new KLinkButton(UIResourceBundleUtils.getI18nStr("BUTTON.TEXT.DETAIL"), e -> new ErrorDetailDialog(frame).openDialog(detail));
            container.add(Box.createVerticalStrut(5));
            container.add(detailButton);
        }
        return container;
    }

    /**
     * KDialog is modal, so openDialog blocks the calling thread until the dialog is hidden.
     */
    public static void error(JFrame parent, String code, String msg, String detail) {

        ErrorDialogOptions options = new ErrorDialogOptions(code, msg, detail);
        new ErrorDialog(parent, options).openDialog();
    }

}
