/*
 * File field whose chooser only allows directories to be picked, starting from the given default
 * value.
 */
package com.mirozo.console.cs.dbca.ui.widgets.form;

import com.mirozo.swing.form.input.KFormItemFileField;
import com.mirozo.swing.form.input.KFormItemFileFieldOptions;

import javax.swing.JFileChooser;

/**
 * @Description: 选择文件夹控件
 */
public class KFormItemDirFileField extends KFormItemFileField {
    /**
     * 构造方法
     *
     * @param defaultValue defaultValue
     */

    public KFormItemDirFileField(String defaultValue) {
        // DIRECTORIES_ONLY is the standard JFileChooser mode that excludes plain files.
        super(new KFormItemFileFieldOptions().buildDefaultValue(defaultValue).buildSelectionMode(JFileChooser.DIRECTORIES_ONLY));
    }
}
