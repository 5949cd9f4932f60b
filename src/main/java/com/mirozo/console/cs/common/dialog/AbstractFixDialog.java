/*
 * Base dialog for repair actions: subclasses supply fix, and the dialog shows a log area that
 * collects the lines fix reports. Confirming runs fix with a consumer that appends each line to
 * the log, and cancelling clears the log. The log area only exists after initContentComponent has
 * run.
 */
package com.mirozo.console.cs.common.dialog;

import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.Component;
import java.awt.Dimension;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * 弹窗
 *
 */
public abstract class AbstractFixDialog extends KDialog {

    /**
     * 日志区域
     */
    private KAutoScrollTextArea logTextArea;

    public AbstractFixDialog() {
        super(KConsoleGUI.getCurrentFrame(), new FixDialogOptions());
    }

    public AbstractFixDialog(FixDialogOptions options) {
        super(KConsoleGUI.getCurrentFrame(), options);
    }

    /**
     * Implementations report progress by passing each message to logConsumer, and the text area
     * appends the messages in the order given.
     */
    protected abstract void fix(Consumer<String> logConsumer);

    @Override
    protected void onCancel(Object e) {
        logTextArea.clear();
    }

    @Override
    protected void onConfirm(Object e) {
        this.fix(log -> logTextArea.append(log));
    }

    @Override
    protected Component initContentComponent() {
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);
        container.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // 预留一部分顶部空间
        JPanel reservedPanel = new JPanel();
        reservedPanel.setPreferredSize(new Dimension(0, 0));
        logTextArea = new KAutoScrollTextArea();
        container.add(reservedPanel);
        container.add(logTextArea);
        SpringLayoutUtils.topFixedAndBottomAdapt(container, reservedPanel, logTextArea, 0);
        return container;
    }
}
