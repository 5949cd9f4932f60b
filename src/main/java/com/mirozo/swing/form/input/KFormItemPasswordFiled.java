/*
 * Wraps a KPasswordField as a form input and configures it from text-field options: default value,
 * character filters and enable flag. Unlike the plain text field, no preferred size is applied.
 * Value, change, enable and emptiness calls go straight to the password field.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.textfield.KPasswordField;

import java.util.function.Consumer;

import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;

public class KFormItemPasswordFiled extends AbstractFormItemInput {

    private KPasswordField passwordField;
    private final KFormItemTextFieldOptions options;

    public KFormItemPasswordFiled(KFormItemTextFieldOptions options) {
        this.options = options;
        // initUI reads this.options, so it must run after the assignment above.
        this.initUI();
    }

    public KFormItemPasswordFiled() {
        this(new KFormItemTextFieldOptions());
    }

    public KFormItemPasswordFiled(String value) {
        this(new KFormItemTextFieldOptions().buildDefaultValue(value));
    }

    public KFormItemPasswordFiled(String value, boolean enabled) {
        this(new KFormItemTextFieldOptions().buildDefaultValue(value).buildEnable(enabled));
    }

    private void initUI() {
        passwordField = new KPasswordField(options.getDefaultValue(), options.getCharFilters());
        passwordField.setEnabled(options.isEnable());
    }

    @Override
    public String getValue() {
        return this.passwordField.getText();
    }

    @Override
    public void setValue(Object value) {
        // The value must be a String or null. Any other type throws ClassCastException, and null
        // is passed through to setText unchanged.
        this.passwordField.setText((String) value);
    }

    @Override
    public void onChangeValue(Consumer<Object> consumer) {
        passwordField.onChangeValue(consumer);
    }

    @Override
    public void setInputEnable(boolean enable) {
        this.passwordField.setEnabled(enable);
    }

    @Override
    public boolean isEmpty() {
        // Both null and "" count as empty.
        return StringUtils.isEmpty(this.getValue());
    }

    @Override
    public JComponent getComponent() {
        return this.passwordField;
    }

}
