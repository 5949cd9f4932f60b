/*
 * Settings for KFormItemComboBox and KFormItemComBoxAndButton, set through build* methods that
 * return the same instance for chaining, alongside the setters and getters Lombok's @Data
 * generates. By default the input and the combo are enabled, the combo is not editable, and items
 * is null, in which case the combo starts with no options. buttonText and clickCallback are used
 * by the button variant, whose callback receives the composite panel.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.combobox.KComboBoxOption;

import java.util.function.Consumer;

import lombok.Data;

@Data
public class KFormItemComboBoxOptions {

    private String defaultValue;

    private boolean enable = true;

    private boolean comboBoxEnable = true;

    private boolean editable = false;

    private KComboBoxOption[] items;

    // 按钮文案
    private String buttonText;

    private Consumer<KFormItemComBoxAndButton> clickCallback;

    public KFormItemComboBoxOptions buildDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public KFormItemComboBoxOptions buildEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public KFormItemComboBoxOptions buildComboBoxEnable(boolean enable) {
        this.comboBoxEnable = enable;
        return this;
    }

    public KFormItemComboBoxOptions buildEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    public KFormItemComboBoxOptions buildItems(KComboBoxOption[] items) {
        this.items = items;
        return this;
    }

    public KFormItemComboBoxOptions buildButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public KFormItemComboBoxOptions buildClickCallback(Consumer<KFormItemComBoxAndButton> clickCallback) {
        this.clickCallback = clickCallback;
        return this;
    }

}
