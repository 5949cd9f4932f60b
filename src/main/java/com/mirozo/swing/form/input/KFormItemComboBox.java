/*
 * A form input that wraps a KComboBox and reads its value in one of two ways: the editor's typed
 * text when the box is editable, otherwise the id of the selected option. The options object sets
 * the starting enabled and editable state and the first items, and setOptions can replace the
 * items later. Change listening combines the combo's own change event with, for editable boxes, a
 * document listener on the editor text. isEmpty is built on getValue.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.combobox.KComboBox;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.form.KFormItemInput;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class KFormItemComboBox implements KFormItemInput {

    private KComboBox comboBox;

    private KFormItemComboBoxOptions options;

    public KFormItemComboBox(KFormItemComboBoxOptions options) {
        this.initUI(options);
    }


    public KFormItemComboBox(String defaultValue, KComboBoxOption... items) {
        // Both shortcut constructors leave enable, comboBoxEnable and editable at the option
        // defaults.
        this(new KFormItemComboBoxOptions().buildDefaultValue(defaultValue).buildItems(items));
    }

    public KFormItemComboBox(KComboBoxOption... items) {
        this(new KFormItemComboBoxOptions().buildItems(items));
    }

    protected void initUI(KFormItemComboBoxOptions options) {
        this.options = options;
        this.comboBox = new KComboBox();
        // Enabled only when both flags are true; enable true with comboBoxEnable false gives a
        // disabled box.
        this.comboBox.setEnabled(options.isEnable() && options.isComboBoxEnable());
        this.comboBox.setEditable(options.isEditable());
        // With no items the box starts empty, and the default value is not applied.
        if (options.getItems() != null) {
            this.comboBox.setOptions(options.getDefaultValue(), Arrays.asList(options.getItems()));
        }
    }

    public void setOptions(String defaultValue, List<KComboBoxOption> options) {
        this.comboBox.setOptions(defaultValue, options);
    }

    public void setOptions(String defaultValue, KComboBoxOption... options) {
        this.comboBox.setOptions(defaultValue, options);
    }

    public static KComboBoxOption option(String id, String name, boolean isSelected) {
        return new KComboBoxOption(id, name, isSelected);
    }

    public static KComboBoxOption option(String id, String name) {
        return option(id, name, false);
    }

    public void setEditable(boolean editable) {
        this.comboBox.setEditable(editable);
    }

    @Override
    public Object getValue() {
        // The mode is read at call time, so after setEditable(true) this method returns the typed
        // text instead of the option id.
        if (this.comboBox.isEditable()) {
            ComboBoxEditor comboBoxEditor = this.comboBox.getEditor();
            JTextField textField = (JTextField) comboBoxEditor.getEditorComponent();
            return textField.getText();
        } else {
            KComboBoxOption option = this.comboBox.getSelectedOption();
            return option != null ? option.getId() : null;
        }
    }

    @Override
    public void setValue(Object value) {
        // The value is cast to String and looked up as an option key; an unknown key leaves the
        // current selection as it was.
        KComboBoxOption selectOption = this.comboBox.getOptionByKey((String)value);
        if (selectOption != null) {
            this.comboBox.getModel().setSelectedItem(selectOption);
        }
    }

    @Override
    public void onChangeValue(Consumer<Object> consumer) {
        this.comboBox.onChange(consumer::accept);
        // Editability is checked only at this moment, so making the box editable after this call
        // adds no text listener.
        if (this.comboBox.isEditable()) {
            ComboBoxEditor comboBoxEditor = this.comboBox.getEditor();
            JTextField textField = (JTextField) comboBoxEditor.getEditorComponent();
            // 给JTextField设置监听器
            textField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    // Fires on every edit, so typing "ab" reports "a" and then "ab". Replacing the
                    // text may report the removal step first.
                    consumer.accept(textField.getText());
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    consumer.accept(textField.getText());
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    consumer.accept(textField.getText());
                }
            });
        }
    }

    @Override
    public void setInputEnable(boolean enable) {
        this.comboBox.setEnabled(enable);
    }

    @Override
    public void focusInput() {
        this.comboBox.requestFocus();
        this.comboBox.grabFocus();
    }

    @Override
    public void setErrorStyle(boolean isError) {
        Border border = isError ? new LineBorder(Color.red, 1) : new LineBorder( Color.lightGray, 1);
        this.comboBox.setBorder(border);
    }

    @Override
    public boolean isEmpty() {
        // Null and the empty string both count as empty. For example, a non-editable box with no
        // selected option gives null, and an editable box with no typed text gives "".
        Object value = this.getValue();
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return "".equals(value);
        }
        return false;
    }

    @Override
    public JComponent getComponent() {
        return this.comboBox;
    }
}
