/*
 * Shows a borderless, non-modal dialog at a given screen point that acts as a pop-up menu. Items
 * are stacked top to bottom, and the dialog grows by each item's reported height as it is added.
 * Losing focus closes and disposes the dialog. Callers build the menu with items, then call open.
 */
package com.mirozo.swing.popmenu;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class KPopupMenu extends JDialog {
    private int width = 130;
    private int pad = 5;
    private final JPanel container;
    private int totalHeight = 0;

    private WindowFocusListener focusListener;

    public KPopupMenu(Point point) {
        setUndecorated(true);
        setLocation(point);
        setModal(false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        container.setBackground(Color.WHITE);
        // The empty border adds pad pixels on every side, which is why addItem adds 2 * pad to the
        // height.
        container.setBorder(BorderFactory.createCompoundBorder(
                new LineBorder(Color.LIGHT_GRAY),
                new EmptyBorder(pad, pad, pad, pad)
        ));

        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                close();
            }
        });

        add(container);
    }

    public void addItem(KPopupMenuItem menuItem) {
        container.add(menuItem);
        totalHeight += menuItem.getHeight();
        // The width stays fixed. With two 30-pixel items the size becomes 130 x (60 + 10) = 130 x
        // 70.
        setSize(width, totalHeight + 2 * pad);
    }

    public void open() {
        setVisible(true);
    }

    public void close() {
        setVisible(false);
        dispose();
    }
}
