/*
 * Adds a caption to the inherited text-field settings. Its overrides assign the inherited fields
 * directly and return this class, so a chain such as buildLabelText then buildDefaultValue keeps
 * the subtype and can still reach buildLabelText afterwards.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.textfield.KTextFieldFilter;

import java.util.List;

import lombok.Data;

@Data
public class KFormItemTextFieldLabelOptions extends KFormItemTextFieldOptions {

    /**
     * A null or blank caption makes KFormItemTextFieldLabel leave the caption out altogether.
     */
    private String labelText;

    public KFormItemTextFieldLabelOptions buildLabelText(String labelText) {
        this.labelText = labelText;
        return this;
    }

    @Override
    public KFormItemTextFieldLabelOptions buildDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    @Override
    public KFormItemTextFieldLabelOptions buildEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    @Override
    public KFormItemTextFieldLabelOptions buildCharFilters(List<KTextFieldFilter> charFilters) {
        this.charFilters = charFilters;
        return this;
    }
}
