/*
 * Wraps an editable KTextArea with a light gray border as a form input. Changes reach the consumer
 * through KTextArea.onChange.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.textarea.KTextArea;

import java.awt.Color;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.border.LineBorder;

import org.apache.commons.lang3.StringUtils;

public class KFormItemTextArea extends AbstractFormItemInput {

    private final KTextArea textArea;

    public KFormItemTextArea() {
        this("");
    }

    public KFormItemTextArea(String value) {
        this.textArea = new KTextArea(value);
        this.textArea.setBorder(new LineBorder(Color.LIGHT_GRAY, 1));
    }

    @Override
    public Object getValue() {
        return this.textArea.getText();
    }

    @Override
    public void setValue(Object value) {
        // A null value is ignored and the current text stays.
        if (value != null) {
            this.textArea.setText(value.toString());
        }
    }

    @Override
    public void onChangeValue(Consumer<Object> consumer) {
        // The lambda forwards each changed value to the form's consumer.
        this.textArea.onChange((value) -> consumer.accept(value));
    }

    @Override
    public void setInputEnable(boolean enable) {
        this.textArea.setEnabled(enable);
    }

    @Override
    public boolean isEmpty() {
        // Both null and "" count as empty.
        return StringUtils.isEmpty((CharSequence) this.getValue());
    }

    @Override
    public JComponent getComponent() {
        return this.textArea;
    }

}
