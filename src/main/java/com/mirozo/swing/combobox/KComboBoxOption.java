/*
 * One item of a KComboBox: its id (the value), the name shown in the list, whether it is selected
 * and an optional attached object. toString returns the name, which the combo box renders.
 */
package com.mirozo.swing.combobox;

import lombok.Data;

@Data
public class KComboBoxOption {

    private String id;

    private String name;

    private boolean selected;

    private Object object;

    public KComboBoxOption(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public KComboBoxOption(String id, String name, boolean selected) {
        this(id, name);
        this.selected = selected;
    }

    public KComboBoxOption(String id, String name, Object object) {
        this(id, name);
        this.object = object;
    }

    @Override
    public String toString() {
        return name;
    }
}
