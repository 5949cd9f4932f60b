/*
 * A checkbox that works as a form input by being its own component, with its selected state as the
 * value. Each constructor passes on to the three-argument one, so the defaults are unchecked and
 * enabled.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.form.KFormItemInput;

import java.awt.Color;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class KFormItemCheckBox extends JCheckBox implements KFormItemInput {

    public KFormItemCheckBox(String label) {
        this(label, false);
    }

    public KFormItemCheckBox(String label, boolean defaultValue) {
        this(label, defaultValue, true);
    }

    public KFormItemCheckBox(String label, boolean defaultValue, boolean enable) {
        super(label);
        // Not opaque, so the background of the surrounding panel shows behind the box.
        this.setOpaque(false);
        this.setSelected(defaultValue);
        this.setEnabled(enable);
    }

    @Override
    public Object getValue() {
        // The value is a Boolean, and setValue expects a Boolean back.
        return this.isSelected();
    }

    @Override
    public void setValue(Object value) {
        this.setSelected((Boolean) value);
    }

    @Override
    public void onChangeValue(Consumer<Object> consumer) {
        // An item listener fires for user clicks and for setSelected calls alike, so setValue also
        // notifies the consumer when the state changes.
        this.addItemListener(e -> {
            JCheckBox box = (JCheckBox) e.getSource();
            consumer.accept(box.isSelected());
        });
    }

    @Override
    public void setInputEnable(boolean enable) {
        this.setEnabled(enable);
    }

    @Override
    public void focusInput() {
        this.requestFocus();
        this.grabFocus();
    }

    @Override
    public void setErrorStyle(boolean isError) {
        Border border = isError ? new LineBorder(Color.red, 1) : new LineBorder( Color.lightGray, 1);
        this.setBorder(border);
    }

    @Override
    public boolean isEmpty() {
        // A checkbox always holds true or false, so it never reports itself empty, even when
        // unticked.
        return false;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }
}
