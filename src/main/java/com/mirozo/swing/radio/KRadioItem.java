/*
 * One choice of a KRadio: the value it stands for and the name shown on its button.
 */
package com.mirozo.swing.radio;

import lombok.Data;

@Data
public class KRadioItem {

    private String value;

    private String name;

    public KRadioItem(String value, String name) {
        this.value = value;
        this.name = name;
    }
}
