/*
 * A form change event payload: the key of the form item that changed and its new value.
 */
package com.mirozo.swing.form;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class KFormItemValue {

    private String key;

    private Object value;
}
