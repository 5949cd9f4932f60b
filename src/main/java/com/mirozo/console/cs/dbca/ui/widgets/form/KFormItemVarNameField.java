/*
 * Text field restricted by the var-name character filter. Its constructors create an empty field,
 * a field with a default value, or a field with a default value and an initial enabled state.
 */
package com.mirozo.console.cs.dbca.ui.widgets.form;

import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.form.input.KFormItemTextFieldOptions;
import com.mirozo.swing.textfield.KTextFieldFilter;

import java.util.Collections;

/**
 * @Description: 变量名输入框
 */
public class KFormItemVarNameField extends KFormItemTextField {
    /**
     * 构造方法
     */
    public KFormItemVarNameField() {
        super(new KFormItemTextFieldOptions().buildCharFilters(Collections.singletonList(KTextFieldFilter.varNameFilter())));
    }

    /**
     * 构造方法
     *
     * @param value value
     */

    public KFormItemVarNameField(String value) {
        super(new KFormItemTextFieldOptions().buildDefaultValue(value).buildCharFilters(Collections.singletonList(KTextFieldFilter.varNameFilter())));
    }

    /**
     * 构造方法
     *
     * @param value  value
     * @param enable enable
     */
    public KFormItemVarNameField(String value, boolean enable) {
        // Passing enable as false builds the field disabled from the start. All three constructors
        // attach the same single filter.
        super(new KFormItemTextFieldOptions().buildDefaultValue(value).buildEnable(enable).buildCharFilters(Collections.singletonList(KTextFieldFilter.varNameFilter())));
    }
}
