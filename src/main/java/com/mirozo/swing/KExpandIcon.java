/*
 * Shows a clickable triangle icon that toggles between expanded and collapsed on each mouse click.
 * Each click swaps between the up and down triangle images and reports the new state to an
 * optional callback. Hovering switches the cursor to a hand, and leaving restores the default
 * cursor.
 */
package com.mirozo.swing;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class KExpandIcon extends JLabel {
    private final Dimension iconSize;
    /**
     * Starts collapsed, so the first icon shown is the down triangle and the first click reports
     * true.
     */
    private boolean isExpanded = false;
    private Consumer<Boolean> onClick;

    public KExpandIcon(Dimension iconSize) {
        this.iconSize = iconSize;
        changeIcon();
        final KExpandIcon me = this;

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The flag flips before the icon refresh and the callback, so both see the new
                // state.
                isExpanded = !isExpanded;
                changeIcon();
                if (onClick != null) {
                    onClick.accept(isExpanded);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                me.setCursor(Cursor.getDefaultCursor());
                me.repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                me.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                me.repaint();
            }
        });
    }

    private void changeIcon() {
        int iconWidth = iconSize.width, iconHeight = iconSize.height;
        ImageIcon icon;
        if (isExpanded) {
            icon = UIIcons.getTriangleUpIcon(iconWidth, iconHeight);
        } else {
            icon = UIIcons.getTriangleDownIcon(iconWidth, iconHeight);
        }

        setIcon(icon);
    }

    /**
     * Replaces any earlier callback; passing null stops reporting.
     */
    public void setOnClick(Consumer<Boolean> onClick) {
        this.onClick = onClick;
    }
}
