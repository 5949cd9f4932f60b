/*
 * Plain text field with a no-space character filter, created either empty or with a default value.
 */
package com.mirozo.console.cs.dbca.ui.widgets.form;

import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.form.input.KFormItemTextFieldOptions;
import com.mirozo.swing.textfield.KTextFieldFilter;

import java.util.Collections;

/**
 * @Description: 基础输入框控件
 */
public class KFormItemGeneralField extends KFormItemTextField {

    /**
     * 构造方法
     */
    public KFormItemGeneralField() {
        super(createCommonOptions());
    }

    /**
     * 构造方法
     *
     * @param defaultValue defaultValue
     */
    public KFormItemGeneralField(String defaultValue) {
        super(createCommonOptions().buildDefaultValue(defaultValue));
    }

    /**
     * Both constructors share these options, so the filter is always attached, and the default
     * value is only layered on top when one is given.
     */
    private static KFormItemTextFieldOptions createCommonOptions() {
        return new KFormItemTextFieldOptions().buildCharFilters(Collections.singletonList(KTextFieldFilter.notSpaceFilter()));
    }
}
