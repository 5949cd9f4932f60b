/*
 * Dialog settings for TextDialog: the common dialog settings plus the text it shows.
 */
package com.mirozo.swing.dialog;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class TextDialogOptions extends KDialogOptions {

    private String text;

    public TextDialogOptions() {
        super();
    }

    public TextDialogOptions(String text) {
        super();
        this.text = text;
    }
}
