/*
 * Shows a status message dialog whose icon and buttons follow options.getDialogType(). Options are
 * converted to KDialogOptions for the base dialog, then the constructor adds a SpringLayout tree
 * of an icon-and-title row, scrolling read-only text and a button row. Only CONFIRM gets a cancel
 * button and callbacks, and every button closes the dialog before any callback runs. No component
 * is kept in a field, so nothing can be changed after construction.
 */
package com.mirozo.swing.dialog;

import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.UIIcons;
import com.mirozo.swing.UIResourceBundleUtils;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import org.apache.commons.lang3.StringUtils;

public class SimpleDialog extends KDialog {

    protected SimpleDialogOptions options;

    /**
     * Evaluated as the super(...) argument, hence static; it copies only width and height from
     * options.getSize() and disables the base dialog's top and foot flags.
     */
    private static KDialogOptions createDialogOptions(SimpleDialogOptions options) {
        KDialogOptions dialogOptions = new KDialogOptions();
        dialogOptions.setShowTop(false);
        dialogOptions.setShowFoot(false);
        dialogOptions.setDialogWidth(options.getSize().width);
        dialogOptions.setDialogHeight(options.getSize().height);
        return dialogOptions;
    }

    public SimpleDialog(final JFrame parent, SimpleDialogOptions options) {
        super(parent, createDialogOptions(options));
        this.options = options;
        contentPanel.add(createContent());
    }

    /**
     * Inside a dialogGap border on all sides, the title is pinned to the top and the buttons to
     * the bottom; the text takes the height between.
     */
    private Component createContent() {
        JPanel mainPanel = new JPanel(new SpringLayout());
        int gap = options.getDialogGap();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
        mainPanel.setOpaque(false);
        JPanel titlePanel = createTitlePanel();
        JComponent content = createContentComp();
        JPanel buttonPanel = createButtonPanel();
        mainPanel.add(titlePanel);
        mainPanel.add(content);
        mainPanel.add(buttonPanel);
        SpringLayout sl = (SpringLayout) mainPanel.getLayout();
        sl.putConstraint(SpringLayout.WEST, titlePanel, 0, SpringLayout.WEST, mainPanel);
        // Chained via the button row's east edge, itself pinned to the panel, so the title spans
        // the full inner width.
        sl.putConstraint(SpringLayout.EAST, titlePanel, 0, SpringLayout.EAST, buttonPanel);
        sl.putConstraint(SpringLayout.NORTH, titlePanel, 0, SpringLayout.NORTH, mainPanel);
        sl.putConstraint(SpringLayout.WEST, buttonPanel, 0, SpringLayout.WEST, mainPanel);
        sl.putConstraint(SpringLayout.EAST, buttonPanel, 0, SpringLayout.EAST, mainPanel);
        sl.putConstraint(SpringLayout.SOUTH, buttonPanel, 0, SpringLayout.SOUTH, mainPanel);
        // Only the text is indented: contentGap 30 puts its left edge 30 px right of the icon's.
        sl.putConstraint(SpringLayout.WEST, content, options.getContentGap(), SpringLayout.WEST, mainPanel);
        sl.putConstraint(SpringLayout.EAST, content, 0, SpringLayout.EAST, mainPanel);
        // Starting 5 px below the title and ending at the button row, the text area absorbs any
        // change in dialog height.
        sl.putConstraint(SpringLayout.NORTH, content, 5, SpringLayout.SOUTH, titlePanel);
        sl.putConstraint(SpringLayout.SOUTH, content, 0, SpringLayout.NORTH, buttonPanel);
        return mainPanel;
    }

    /**
     * 构建标题面板
     */
    private JPanel createTitlePanel() {
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.setOpaque(false);
        JLabel iconLabel = createIconLabel();
        JLabel textLabel = new JLabel(options.getTitle());
        textLabel.setFont(textLabel.getFont().deriveFont(Font.BOLD, options.getFontSize()));
        titlePanel.add(iconLabel);
        titlePanel.add(Box.createHorizontalStrut(options.getIconTitleGap()));
        titlePanel.add(textLabel);
        return titlePanel;
    }

    /**
     * 构建内容面板
     */
    protected JComponent createContentComp() {
        // Lines always wrap; wrapStyleWord chooses word or character breaks, and KScrollPane lets
        // long text scroll within the height the layout gives it.
        JTextArea textArea = new JTextArea(options.getContent());
        textArea.setFont(textArea.getFont().deriveFont(options.getFontSize()));
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(options.isWrapStyleWord());
        textArea.setOpaque(false);
        return new KScrollPane(textArea);
    }

    /**
     * 构建图标标签
     */
    private JLabel createIconLabel() {
        ImageIcon icon;
        // dialogType must be non-null: switching on a null enum throws NullPointerException
        // instead of reaching default. Each icon is square, with iconWidth on both sides.
        switch (options.getDialogType()) {
            case SUCCESS:
                icon = UIIcons.getStatusSuccessIcon(options.getIconWidth(), options.getIconWidth());
                break;
            case ERROR:
                icon = UIIcons.getStatusErrorIcon(options.getIconWidth(), options.getIconWidth());
                break;
            case WARNING:
            // WARNING falls through to share the warning icon with CONFIRM; every other type ends
            // in the info icon below.
            case CONFIRM:
                icon = UIIcons.getStatusWarningIcon(options.getIconWidth(), options.getIconWidth());
                break;
            default:
                icon = UIIcons.getStatusInfoIcon(options.getIconWidth(), options.getIconWidth());
        }
        return new JLabel(icon);
    }

    /**
     * 构建按钮面板
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.setOpaque(false);
        // Only CONFIRM gets two buttons and reads the custom labels and callbacks; blank labels
        // fall back to the localized defaults.
        if (SimpleDialogType.CONFIRM.equals(options.getDialogType())) {
            //默认创建confirm和cancel两个按钮给使用者使用
            String cancelText = options.getCancelText();
            String cancelBtnText = StringUtils.isNotBlank(cancelText) ? cancelText : UIResourceBundleUtils.getI18nStr("BUTTON.TEXT.CANCEL");
            KButton cancelBtn = new KButton(cancelBtnText);
            cancelBtn.setPreferredSize(new Dimension(options.getButtonWidth(), options.getButtonHeight()));
            // Closes first, then passes the click event, not the dialog, to the cancel callback if
            // one is set.
            cancelBtn.onClick(e -> {
                closeDialog();
                if (options.getCancelCallback() != null) {
                    options.getCancelCallback().accept(e);
                }
            });
            String confirmText = options.getConfirmText();
            String confirmBtnText = StringUtils.isNotBlank(confirmText) ? confirmText : UIResourceBundleUtils.getI18nStr("BUTTON.TEXT.CONFIRM");
            KButton confirmBtn = new KButton(confirmBtnText, KButtonType.PRIMARY);
            confirmBtn.setPreferredSize(new Dimension(options.getButtonWidth(), options.getButtonHeight()));
            // Confirm also calls closeDialog before its callback, unlike SimpleConfirmDialog,
            // which defers to onConfirm.
            confirmBtn.onClick(e -> {
                closeDialog();
                if (options.getConfirmCallback() != null) {
                    options.getConfirmCallback().accept(e);
                }
            });
            panel.add(cancelBtn);
            panel.add(confirmBtn);
        } else {
            // Other types show a single button with the localized default label; confirmText and
            // both callbacks are ignored here, and a click only closes the dialog.
            KButton confirmBtn = new KButton(UIResourceBundleUtils.getI18nStr("BUTTON.TEXT.CONFIRM"), KButtonType.PRIMARY);
            confirmBtn.setPreferredSize(new Dimension(options.getButtonWidth(), options.getButtonHeight()));
            confirmBtn.onClick(e -> {
                closeDialog();
            });
            panel.add(confirmBtn);
        }
        return panel;
    }

}
