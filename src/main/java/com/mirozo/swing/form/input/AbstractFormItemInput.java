/*
 * Base for form inputs that gives them a shared error style: setErrorStyle puts a one-pixel red or
 * light gray border on whatever component getComponent returns.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.form.KFormItemInput;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public abstract class AbstractFormItemInput implements KFormItemInput {

    @Override
    public void setErrorStyle(boolean isError) {
        Border border = isError ? new LineBorder(Color.red, 1) : new LineBorder( Color.LIGHT_GRAY, 1);
        this.getComponent().setBorder(border);
    }

    @Override
    public void focusInput() {

    }
}
