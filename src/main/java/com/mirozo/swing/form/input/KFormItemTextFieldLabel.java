/*
 * Provides a form input made of a text field with an optional caption underneath, both inside a
 * transparent vertical panel. All settings come from one options object at construction. Value,
 * change, enable and error calls go to the text field, while getComponent hands out the panel so
 * the caption moves with it.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.form.KFormItemInput;
import com.mirozo.swing.textfield.KTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.apache.commons.lang3.StringUtils;

public class KFormItemTextFieldLabel implements KFormItemInput {

    private JPanel wrapper;

    private KTextField textField;

    /**
     * The options are final and read only in initUI, so changing them later does not update the
     * built controls.
     */
    private final KFormItemTextFieldLabelOptions options;

    public KFormItemTextFieldLabel() {
        this(new KFormItemTextFieldLabelOptions());
    }

    public KFormItemTextFieldLabel(String defaultValue, String labelText) {
        this(new KFormItemTextFieldLabelOptions()
                .buildLabelText(labelText)
                .buildDefaultValue(defaultValue));
    }

    public KFormItemTextFieldLabel(KFormItemTextFieldLabelOptions options) {
        this.options = options;
        initUI();
    }

    private void initUI() {
        wrapper = new JPanel();
        wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.Y_AXIS));
        wrapper.setOpaque(false);

        // The width and height from the options become the field's preferred size, and the enable
        // flag is applied at creation.
        textField = new KTextField(options.getDefaultValue(),options.getCharFilters());
        textField.setPreferredSize(new Dimension(options.getTextFieldWidth(), options.getTextFieldHeight()));
        textField.setEnabled(options.isEnable());
        wrapper.add(textField);

        // The caption and the 3-pixel strut above it are added only for non-blank text, so a blank
        // caption leaves just the field in the panel.
        if (StringUtils.isNotBlank(options.getLabelText())) {
            JLabel label = new JLabel(options.getLabelText());
            wrapper.add(Box.createVerticalStrut(3));
            wrapper.add(label);
        }
    }

    @Override
    public String getValue() {
        return textField.getText();
    }

    @Override
    public void setValue(Object value) {
        // A null value is ignored and the current text is kept, rather than being cleared.
        if (null != value) {
            textField.setText(value.toString());
        }
    }

    @Override
    public void onChangeValue(Consumer<Object> consumer) {
        // Each text change is forwarded to the consumer as it arrives from KTextField.
        textField.onChange(consumer::accept);
    }

    @Override
    public void setInputEnable(boolean enable) {
        textField.setEnabled(enable);
    }

    @Override
    public void focusInput() {

    }

    @Override
    public void setErrorStyle(boolean isError) {
        Border border = isError ? new LineBorder(Color.red, 1): new LineBorder(Color.LIGHT_GRAY, 1);
        // Light grey is the normal border and red marks an error, always with a width of 1 pixel.
        textField.setBorder(border);
    }

    @Override
    public boolean isEmpty() {
        // This uses isEmpty rather than isBlank, so text made only of spaces counts as filled
        // here.
        return StringUtils.isEmpty(this.getValue());
    }

    @Override
    public JComponent getComponent() {
        return wrapper;
    }
}
