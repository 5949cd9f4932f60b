/*
 * Transparent zero-size entry that fills the slot of a hidden page, so component positions still
 * match page indices.
 */
package com.mirozo.swing.layout.menu;

import java.awt.Dimension;

public class EmptyMenuItem extends MenuItem {

    public EmptyMenuItem() {
        Dimension size = new Dimension(0, 0);
        setOpaque(false);
        setMaximumSize(size);
        setMinimumSize(size);
        setPreferredSize(size);
    }
}
