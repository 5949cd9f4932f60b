/*
 * Shows a read-only label as a form input. Its value is the label text, no change listener is ever
 * registered, and the only error styling is a thin border.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.form.KFormItemInput;

import java.awt.Color;
import java.awt.Dimension;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.apache.commons.lang3.StringUtils;

public class KFormItemLabel extends JLabel implements KFormItemInput {

    public KFormItemLabel() {
        this(new KFormItemLabelOptions().buildValue(""));
    }

    public KFormItemLabel(String value) {
        this(new KFormItemLabelOptions().buildValue(value));
    }

    /**
     * String.valueOf on a null Integer produces the text "null", not an empty label.
     */
    public KFormItemLabel(Integer value) {
        this(new KFormItemLabelOptions().buildValue(String.valueOf(value)));
    }

    public KFormItemLabel(KFormItemLabelOptions options) {
        // Fixes the preferred size at 100 by 30 pixels, whatever the text length.
        this.setPreferredSize(new Dimension(100, 30));
        this.setText(options.getValue());
        if (options.getFont() != null) {
            this.setFont(options.getFont());
        }
        if (options.getColor() != null) {
            this.setForeground(options.getColor());
        }
    }

    @Override
    public Object getValue() {
        return this.getText();
    }

    @Override
    public void setValue(Object value) {
        // A null value is ignored, so the label keeps its previous text.
        if (value != null) {
            this.setText(value.toString());
        }
    }

    @Override
    public void onChangeValue(Consumer<Object> consumer) {
    }

    @Override
    public void setInputEnable(boolean enable) {
        this.setEnabled(enable);
    }

    @Override
    public void focusInput() {

    }

    @Override
    public void setErrorStyle(boolean isError) {
        // Clearing the error puts back a light gray line instead of removing the border.
        Border border = isError ? new LineBorder(Color.red, 1) : new LineBorder(Color.lightGray, 1);
        this.setBorder(border);
    }

    @Override
    public boolean isEmpty() {
        // getValue returns the label text, so both null and "" count as empty.
        return StringUtils.isEmpty((CharSequence) this.getValue());
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

}
