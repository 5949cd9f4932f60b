/*
 * Wraps a JTextArea in this scroll pane and forwards a few of its settings, so callers hold the
 * outer pane while text, editing, wrapping and color all live on the inner area. Line wrapping
 * starts on, and the area gets 5 pixels of padding on the left and right.
 */
package com.mirozo.swing.textarea;

import com.mirozo.swing.KScrollPane;

import java.awt.Color;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class KTextArea extends KScrollPane {

    private JTextArea textArea;

    public KTextArea(String text) {
        init(text);
    }

    private void init(String text) {
        textArea = new JTextArea();
        textArea.setText(text);
        textArea.setLineWrap(true);
        textArea.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        // The area has to be the viewport view to be shown and scrolled inside this pane.
        setViewportView(textArea);
    }

    public void setText(String text) {
        textArea.setText(text);
    }

    public String getText() {
        return textArea.getText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Forwards to the inner area, which is the component that takes input.
        textArea.setEnabled(enabled);
    }

    public void setEditable(boolean editable) {
        textArea.setEditable(editable);
    }

    public void setLineWrap(boolean lineWrap) {
        textArea.setLineWrap(lineWrap);
    }

    public void setWrapStyleWord(boolean word) {
        textArea.setWrapStyleWord(word);
    }

    public void setColor(Color color) {
        textArea.setForeground(color);
    }

    /**
     * Every call adds another listener, and each one receives the full current text after any
     * insert, removal or attribute change.
     */
    public void onChange(Consumer<String> consumer) {
        textArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                consumer.accept(textArea.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                consumer.accept(textArea.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                consumer.accept(textArea.getText());
            }
        });
    }
}
