/*
 * Scroll pane of the widget library: transparent and without a border, so the wrapped view shows
 * on the background of the panel that holds it.
 */
package com.mirozo.swing;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class KScrollPane extends JScrollPane {

    public KScrollPane() {
        super();
        init();
    }

    public KScrollPane(Component view) {
        super(view);
        init();
    }

    private void init() {
        setOpaque(false);
        getViewport().setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
    }
}
