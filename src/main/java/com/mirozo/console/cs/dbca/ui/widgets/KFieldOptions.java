/*
 * Converts arrays of EnumOption into arrays of combo box options or radio items. Each entry keeps
 * its value and title.
 */
package com.mirozo.console.cs.dbca.ui.widgets;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.form.input.KFormItemComboBox;
import com.mirozo.swing.radio.KRadioItem;

import java.util.Arrays;
import java.util.stream.Collectors;

public class KFieldOptions {
    public static KComboBoxOption[] toComboBoxOptions(EnumOption[] enumOptions) {
        // Keeps the input order, and an empty array gives an empty array. A null array throws from
        // Arrays.stream.
        return Arrays.stream(enumOptions).map(item -> KFormItemComboBox.option(item.getValue(), item.getTitle()))
                .collect(Collectors.toList()).toArray(new KComboBoxOption[0]);
    }

    public static KRadioItem[] toRadioOptions(EnumOption[] enumOptions) {
        return Arrays.stream(enumOptions).map(item -> new KRadioItem(item.getValue(), item.getTitle()))
                .collect(Collectors.toList()).toArray(new KRadioItem[0]);
    }

}
