/*
 * A transparent, borderless check box with a hand cursor that shows its state with two square
 * image icons instead of the look-and-feel box, and that can carry any caller-supplied object.
 * Every constructor leads to the two-argument one, which installs the icons, styling and text.
 * onChange wraps an item listener so that callers receive the check box itself.
 */
package com.mirozo.swing.checkbox;

import com.mirozo.swing.ImageUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.util.function.Consumer;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

public class KCheckbox extends JCheckBox {
    /**
     * Side length in pixels of both state icons, used for their width and their height.
     */
    private static int DEFAULT_ICON_WIDTH = 15;

    private Object userObject;

    public KCheckbox() {
        this("");
    }
    public KCheckbox(Object userObject) {
        this("", userObject);
    }

    public KCheckbox(String text) {
        this(text, null);
    }

    public KCheckbox(String text, Object userObject) {
        // The unchecked image becomes the default icon and setSelectedIcon supplies the checked
        // one, so Swing swaps the images on selection with no custom painting.
        super(getUnCheckedIcon(new Dimension(DEFAULT_ICON_WIDTH, DEFAULT_ICON_WIDTH)));
        setSelectedIcon(getCheckedIcon(new Dimension(DEFAULT_ICON_WIDTH, DEFAULT_ICON_WIDTH)));
        setOpaque(false);
        setBorderPainted(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setText(text);

        this.userObject = userObject;
    }

    /**
     * Each call adds another listener. The consumer runs on every item state change, whether
     * selecting or deselecting, and receives the event source cast back to KCheckbox.
     */
    public void onChange(Consumer<KCheckbox> consumer) {
        this.addItemListener(e -> {
            KCheckbox checkBox = (KCheckbox) e.getSource();
            consumer.accept(checkBox);
        });
    }

    private static ImageIcon getUnCheckedIcon(Dimension size) {
        return ImageUtils.getImageIcon("/images/checkbox_unchecked.png", size.width, size.height);
    }
    private static ImageIcon getCheckedIcon(Dimension size) {
        return ImageUtils.getImageIcon("/images/checkbox_checked.png", size.width, size.height);
    }

    public Object getUserObject() {
        return userObject;
    }
}
