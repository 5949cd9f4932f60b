/*
 * Read-only, line-wrapped text area in a scroll pane that keeps the end of the text in view as
 * lines are appended; used for process logs and error details.
 */
package com.mirozo.swing.textarea;

import com.mirozo.swing.KScrollPane;

import javax.swing.JTextArea;

public class KAutoScrollTextArea extends KScrollPane {

    private final JTextArea textArea;

    public KAutoScrollTextArea() {
        textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        setViewportView(textArea);
    }

    /**
     * 追加文本并滚动到末尾
     */
    public void append(String text) {
        textArea.append(text);
        textArea.setCaretPosition(textArea.getDocument().getLength());
    }

    public void clear() {
        textArea.setText("");
    }

    public void setText(String text) {
        textArea.setText(text);
        textArea.setCaretPosition(textArea.getDocument().getLength());
    }
}
