/*
 * Shows a warning-styled confirmation dialog. The static helper turns SimpleDialogOptions into
 * KDialogOptions for the base dialog; the constructor then adds a SpringLayout tree of an
 * icon-and-title row, scrolling read-only text and cancel/confirm buttons. The options object is
 * read throughout construction, and button clicks hand this dialog to the caller's callbacks.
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
import java.util.function.Consumer;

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

public class SimpleConfirmDialog extends KDialog {

    /**
     * Read by every build helper; a null value already fails in createDialogOptions, which calls
     * getSize() on it.
     */
    protected SimpleDialogOptions options;

    /**
     * Set by createTitlePanel and createContentComp during construction; package-visible, so
     * same-package code can reach them after the dialog is built.
     */
    JLabel textLabel;

    JTextArea textArea;

    KButton cancelBtn;

    KButton confirmBtn;

    /**
     * Static because it is evaluated as the super(...) argument before the instance exists; it
     * copies only width and height and turns off the base dialog's top and foot flags.
     */
    private static KDialogOptions createDialogOptions(SimpleDialogOptions options) {
        KDialogOptions dialogOptions = new KDialogOptions();
        dialogOptions.setShowTop(false);
        dialogOptions.setShowFoot(false);
        dialogOptions.setDialogWidth(options.getSize().width);
        dialogOptions.setDialogHeight(options.getSize().height);
        return dialogOptions;
    }

    public SimpleConfirmDialog(final JFrame parent) {
        this(parent, new SimpleDialogOptions());
    }

    public SimpleConfirmDialog(final JFrame parent, SimpleDialogOptions options) {
        super(parent, createDialogOptions(options));
        this.options = options;
        contentPanel.add(createContent());
    }

    /**
     * Inside a dialogGap border on every side, the title is pinned to the top and the buttons to
     * the bottom, and the text fills the height between them.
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
        // Tying the title's east edge to the button row, which is pinned to the panel's east edge,
        // stretches the title row to the full inner width.
        sl.putConstraint(SpringLayout.EAST, titlePanel, 0, SpringLayout.EAST, buttonPanel);
        sl.putConstraint(SpringLayout.NORTH, titlePanel, 0, SpringLayout.NORTH, mainPanel);
        sl.putConstraint(SpringLayout.WEST, buttonPanel, 0, SpringLayout.WEST, mainPanel);
        sl.putConstraint(SpringLayout.EAST, buttonPanel, 0, SpringLayout.EAST, mainPanel);
        sl.putConstraint(SpringLayout.SOUTH, buttonPanel, 0, SpringLayout.SOUTH, mainPanel);
        // contentGap indents only the text: with contentGap 30 it starts 30 px right of the border
        // while the icon sits at 0.
        sl.putConstraint(SpringLayout.WEST, content, options.getContentGap(), SpringLayout.WEST, mainPanel);
        sl.putConstraint(SpringLayout.EAST, content, 0, SpringLayout.EAST, mainPanel);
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
        textLabel = new JLabel(options.getTitle());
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
        // A subclass overriding this without assigning textArea leaves that field null. Lines
        // always wrap; wrapStyleWord picks word or character breaks, and KScrollPane makes long
        // text scroll.
        textArea = new JTextArea(options.getContent());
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
        // Always the warning icon, whatever dialogType says, and square: iconWidth is used for
        // both sides.
        ImageIcon icon = UIIcons.getStatusWarningIcon(options.getIconWidth(), options.getIconWidth());
        return new JLabel(icon);
    }

    /**
     * 构建按钮面板
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.setOpaque(false);
        //默认创建confirm和cancel两个按钮给使用者使用
        String cancelText = options.getCancelText();
        // Null, empty or whitespace-only cancelText falls back to the localized label; the confirm
        // label below follows the same rule.
        String cancelBtnText = StringUtils.isNotBlank(cancelText) ? cancelText : UIResourceBundleUtils.getI18nStr("BUTTON.TEXT.CANCEL");
        cancelBtn = new KButton(cancelBtnText);
        cancelBtn.setPreferredSize(new Dimension(options.getButtonWidth(), options.getButtonHeight()));
        // Closes first, then passes this dialog rather than the click event to the cancel
        // callback.
        cancelBtn.onClick(e -> {
            closeDialog();
            if (options.getCancelCallback() != null) {
                options.getCancelCallback().accept(this);
            }
        });
        String confirmText = options.getConfirmText();
        String confirmBtnText = StringUtils.isNotBlank(confirmText) ? confirmText : UIResourceBundleUtils.getI18nStr("BUTTON.TEXT.CONFIRM");
        confirmBtn = new KButton(confirmBtnText, KButtonType.PRIMARY);
        confirmBtn.setPreferredSize(new Dimension(options.getButtonWidth(), options.getButtonHeight()));
        // Confirm does not call closeDialog itself; it runs onConfirm with the event and then
        // hands this dialog to the confirm callback, so closing is up to onConfirm.
        confirmBtn.onClick(e -> {
            onConfirm(e);
            if (options.getConfirmCallback() != null) {
                options.getConfirmCallback().accept(this);
            }
        });
        panel.add(cancelBtn);
        panel.add(confirmBtn);
        return panel;
    }

    @Override
    public void setButtonsEnable(boolean enable) {
        confirmBtn.setEnabled(enable);
        cancelBtn.setEnabled(enable);
    }

    /**
     * Builds CONFIRM options with the localized warning title, the given text and only a confirm
     * callback, so cancel just closes; everything else keeps SimpleDialogOptions defaults.
     */
    public static void confirmAndWait(JFrame parent, String content, Consumer<Object> confirmCallback) {
        SimpleDialogOptions options = new SimpleDialogOptions()
                .buildTitle(UIResourceBundleUtils.getI18nStr("DIALOG.TITLE.WARNING"))
                .buildContent(content)
                .buildConfirmCallback(confirmCallback)
                .buildDialogType(SimpleDialogType.CONFIRM);
        SimpleConfirmDialog dialog = new SimpleConfirmDialog(parent, options);
        dialog.openDialog();
    }

}
