/*
 * A radio button drawn with its own selected and unselected images, scaled to a given size (18 x
 * 18 by default). It can carry an arbitrary user object that KRadio uses to link the button to its
 * data item.
 */
package com.mirozo.swing.radio;

import com.mirozo.swing.ImageUtils;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JRadioButton;

public class KRadioButton extends JRadioButton {
    private static int DEFAULT_RADIO_WIDTH = 18;

    private Object userObject;

    public KRadioButton(Dimension size) {
        this("", size);
    }

    public KRadioButton(String text) {
        this(text, new Dimension(DEFAULT_RADIO_WIDTH, DEFAULT_RADIO_WIDTH));
    }

    /**
     * The selection is applied after the delegated constructor has set both icons.
     */
    public KRadioButton(String text, boolean isSelected) {
        this(text, new Dimension(DEFAULT_RADIO_WIDTH, DEFAULT_RADIO_WIDTH));

        setSelected(isSelected);
    }

    /**
     * The unselected image serves as the normal icon and the selected image as the selected icon,
     * both scaled to size.width x size.height.
     */
    public KRadioButton(String text, Dimension size) {
        setOpaque(false);
        setText(text);
        setIcon(getUnSelectIcon(size));
        setSelectedIcon(getSelectIcon(size));
    }

    private ImageIcon getUnSelectIcon(Dimension size) {
        return ImageUtils.getImageIcon("/images/radio_unselect.png", size.width, size.height);
    }

    private ImageIcon getSelectIcon(Dimension size) {
        return ImageUtils.getImageIcon("/images/radio_select.png", size.width, size.height);
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }
}
