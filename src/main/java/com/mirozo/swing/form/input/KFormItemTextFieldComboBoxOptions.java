/*
 * Holds the settings for the combined text-field and drop-down input. It nests a text-field
 * options object and a list options object, and its builders write into one or both of them. It
 * also keeps the panel-level layout numbers. Because explicit constructors are declared, Lombok's
 * @Data adds no no-argument constructor, so an instance always starts from a text default, an item
 * array, or both.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.textfield.KTextFieldFilter;

import java.util.List;

import lombok.Data;

@Data
public class KFormItemTextFieldComboBoxOptions {

    /**
     * These act as codes for the list's side; KFormItemTextFieldComboBox compares them with ==.
     */
    public static int COMBO_BOX_POSITION_BEFORE = 1;

    public static int COMBO_BOX_POSITION_AFTER = 2;

    /**
     * These are pixel values: the list's width is 60 and the gap between the two controls is 5.
     */
    private int comboBoxWidth = 60;

    private int componentsMargin = 5;

    private int comboBoxPosition = COMBO_BOX_POSITION_AFTER;

    private KFormItemTextFieldOptions textFieldOptions = new KFormItemTextFieldOptions();

    private KFormItemComboBoxOptions comboBoxOptions = new KFormItemComboBoxOptions();


    public KFormItemTextFieldComboBoxOptions(String filedDefaultValue) {
        this.textFieldOptions.setDefaultValue(filedDefaultValue);
    }

    public KFormItemTextFieldComboBoxOptions(String filedDefaultValue, KComboBoxOption[] items) {
        this.textFieldOptions.setDefaultValue(filedDefaultValue);
        this.comboBoxOptions.setItems(items);
    }

    public KFormItemTextFieldComboBoxOptions(KComboBoxOption[] items) {
        this.comboBoxOptions.setItems(items);
    }

    /**
     * Splits one pair across the two nested option objects, so the list default and text default
     * stay in step; a null pair throws NullPointerException.
     */
    public KFormItemTextFieldComboBoxOptions buildDefaultValue(KFormItemTextFieldComboBoxValue defaultValue) {
        this.comboBoxOptions.setDefaultValue(defaultValue.getComboBoxValue());
        this.textFieldOptions.setDefaultValue(defaultValue.getTextFiledValue());
        return this;
    }

    public KFormItemTextFieldComboBoxOptions buildComboDefaultValue(String comboBoxDefaultValue) {
        this.comboBoxOptions.setDefaultValue(comboBoxDefaultValue);
        return this;
    }

    public KFormItemTextFieldComboBoxOptions buildComboBoxWidth(int comboBoxWidth) {
        this.comboBoxWidth = comboBoxWidth;
        return this;
    }

    public KFormItemTextFieldComboBoxOptions buildComboBoxPosition(int comboBoxPosition) {
        this.comboBoxPosition = comboBoxPosition;
        return this;
    }

    /**
     * Sets the same flag on both children, so the two parts are enabled or disabled together.
     */
    public KFormItemTextFieldComboBoxOptions buildEnable(boolean enable) {
        this.textFieldOptions.setEnable(enable);
        this.comboBoxOptions.setEnable(enable);
        return this;
    }

    /**
     * Character filters apply only to the text half, by delegating to the nested text options.
     */
    public KFormItemTextFieldComboBoxOptions buildCharFilters(List<KTextFieldFilter> charFilters) {
        textFieldOptions.buildCharFilters(charFilters);
        return this;
    }
}
