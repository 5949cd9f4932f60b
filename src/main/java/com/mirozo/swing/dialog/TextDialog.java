/*
 * A read-only text message dialog built on KDialog. Its constructors pass a TextDialogOptions up,
 * and initContentComponent reads the text back to build the body.
 */
package com.mirozo.swing.dialog;

import com.mirozo.swing.textarea.KTextArea;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 信息提示弹出框
 */
public class TextDialog extends KDialog {

    private KTextArea textArea;

    public TextDialog(JFrame frame, String text) {
        super(frame, new TextDialogOptions(text));
    }

    public TextDialog(JFrame frame, TextDialogOptions options) {
        super(frame, options);
    }

    @Override
    protected Component initContentComponent() {
        JPanel container = new JPanel(new BorderLayout());
        container.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        container.setOpaque(false);

        // This cast holds because both constructors give KDialog a TextDialogOptions.
        TextDialogOptions dialogOptions = (TextDialogOptions) this.options;
        textArea = new KTextArea(dialogOptions.getText());
        textArea.setEditable(false);

        // With no constraint given, BorderLayout centres the area so it fills the padded panel.
        container.add(textArea);
        return container;
    }

}
