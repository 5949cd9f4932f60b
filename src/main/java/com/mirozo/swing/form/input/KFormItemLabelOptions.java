/*
 * Settings read by KFormItemLabel: the text, and an optional font and color. buildValue sets the
 * text and returns this.
 */
package com.mirozo.swing.form.input;

import java.awt.Color;
import java.awt.Font;

import lombok.Data;

@Data
public class KFormItemLabelOptions {

    private String value;

    private Font font;

    private Color color;

    public KFormItemLabelOptions buildValue(String value) {
        this.value = value;
        return this;
    }
}
