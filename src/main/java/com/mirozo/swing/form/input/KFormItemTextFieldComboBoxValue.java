/*
 * Holds the text and drop-down values together; the generated constructor takes them in that
 * order.
 */
package com.mirozo.swing.form.input;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class KFormItemTextFieldComboBoxValue {

    private String textFiledValue;

    private String comboBoxValue;

}
