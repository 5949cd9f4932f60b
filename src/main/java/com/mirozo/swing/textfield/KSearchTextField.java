/*
 * Draws a search box as a white panel holding a fixed search icon and a borderless KTextField. The
 * panel owns the line border, and the inner field's focus-driven border is turned off so that no
 * second frame appears. onChange and setText pass straight through to the inner field.
 */
package com.mirozo.swing.textfield;

import com.mirozo.swing.KStyles;
import com.mirozo.swing.UIIcons;

import java.awt.Color;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class KSearchTextField extends JPanel {

    private final KTextField textField;

    public KSearchTextField() {
        setBackground(Color.WHITE);
        setLayout(new SpringLayout());
        setBorder(createDefaultBorder());
        textField = new KTextField();
        textField.setBorder(BorderFactory.createEmptyBorder());
        // Without this, the inner field would put its line border back on every focus change,
        // undoing the empty border set above.
        textField.removeBorderFocusListener();
        JLabel iconLabel = new JLabel();
        iconLabel.setIcon(UIIcons.getSearch(12, 12));
        add(iconLabel);
        add(textField);
        SpringLayout sl = (SpringLayout) this.getLayout();
        // The icon sits 5 pixels from the left at full height. The text field starts 8 pixels past
        // the icon and stretches to the right edge.
        sl.putConstraint(SpringLayout.WEST, iconLabel, 5, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.NORTH, iconLabel, 0, SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.SOUTH, iconLabel, 0, SpringLayout.SOUTH, this);
        sl.putConstraint(SpringLayout.WEST, textField, 8, SpringLayout.EAST, iconLabel);
        sl.putConstraint(SpringLayout.EAST, textField, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.NORTH, textField, 0, SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.SOUTH, textField, 0, SpringLayout.SOUTH, this);
    }

    public Border createDefaultBorder() {
        return new LineBorder(KStyles.BORDER_DEFAULT_COLOR, 1);
    }

    public Border createFocusBorder() {
        return new LineBorder(KStyles.BORDER_FOCUS_COLOR, 1);
    }

    public void onChange(Consumer<String> consumer) {
        this.textField.onChange(consumer);
    }

    public void setText(String text) {
        this.textField.setText(text);
    }
}
