/*
 * Wraps a KTextField as a form input and configures it once from the options: default value,
 * character filters, preferred size and enable flag. The other constructors only build options and
 * delegate to the options constructor. Subclasses such as the number field change its behaviour by
 * passing different filter lists, and KFormItemTextFieldButton embeds one as its text part.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.textfield.KTextField;

import java.awt.Dimension;
import java.util.function.Consumer;

import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;

/**
 * 默认的文本框输入组件
 */
public class KFormItemTextField extends AbstractFormItemInput {

    private KTextField textField;
    private final KFormItemTextFieldOptions options;

    public KFormItemTextField() {
        this(new KFormItemTextFieldOptions());
    }

    public KFormItemTextField(String defaultValue) {
        this(new KFormItemTextFieldOptions().buildDefaultValue(defaultValue));
    }

    public KFormItemTextField(String defaultValue, boolean enable) {
        this(new KFormItemTextFieldOptions().buildDefaultValue(defaultValue).buildEnable(enable));
    }

    public KFormItemTextField(KFormItemTextFieldOptions options) {
        this.options = options;
        // initUI reads this.options, so it must run after the assignment.
        this.initUI();
    }

    private void initUI() {
        this.textField = new KTextField(options.getDefaultValue(), options.getCharFilters());
        // Sets only the preferred size. A parent layout such as the SpringLayout in
        // KFormItemTextFieldButton can still stretch the field.
        this.textField.setPreferredSize(new Dimension(options.getTextFieldWidth(), options.getTextFieldHeight()));
        this.textField.setEnabled(options.isEnable());
    }

    @Override
    public String getValue() {
        return this.textField.getText();
    }

    @Override
    public void setValue(Object value) {
        // A null value is ignored and the field keeps its text.
        if (value != null) {
            this.textField.setText(value.toString());
        }
    }

    @Override
    public void onChangeValue(Consumer<Object> consumer) {
        this.textField.onChange((value) -> consumer.accept(value));
    }

    @Override
    public void setInputEnable(boolean enable) {
        this.textField.setEnabled(enable);
    }

    @Override
    public void focusInput() {
        this.textField.requestFocus();
        this.textField.grabFocus();
    }

    @Override
    public boolean isEmpty() {
        // Both null and "" count as empty.
        return StringUtils.isEmpty(this.getValue());
    }

    @Override
    public JComponent getComponent() {
        return this.textField;
    }

}
