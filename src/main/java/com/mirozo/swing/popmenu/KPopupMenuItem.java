package com.mirozo.swing.popmenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KPopupMenuItem extends JPanel {
    private static Color TEXT_DEFAULT_COLOR = Color.BLACK;
    private static Color TEXT_MOUSE_ENTER_COLOR = new Color(163, 59, 53);
    private static Color ITEM_DEFAULT_COLOR = Color.WHITE;
    private static Color ITEM_MOUSE_ENTER_COLOR = new Color(254, 240, 240);

    /**
     * Fixed height reported through getHeight, and therefore the step that KPopupMenu adds per
     * item.
     */
    private int height = 30;

    /**
     * Builds one pop-up menu row, a padded label on a panel, that runs a caller-supplied action on
     * click and switches to hover colours while the pointer is over it. KPopupMenu sizes itself by
     * summing the getHeight values of its items, so this class reports a fixed 30 instead of its
     * laid-out height. Colours are shared statics, so every item looks the same.
     */
    public KPopupMenuItem(String text, Consumer<MouseEvent> onClick) {
        setLayout(new BorderLayout());
        setBackground(ITEM_DEFAULT_COLOR);
        setMinimumSize(new Dimension(0, height));
        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

        JLabel textLabel = new JLabel(text);
        textLabel.setForeground(TEXT_DEFAULT_COLOR);
        add(textLabel);

        // The listener sits on the panel, so the row's background and padding take the click and
        // hover events.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                onClick.accept(event);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                textLabel.setForeground(TEXT_MOUSE_ENTER_COLOR);
                setBackground(ITEM_MOUSE_ENTER_COLOR);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setCursor(Cursor.getDefaultCursor());
                textLabel.setForeground(TEXT_DEFAULT_COLOR);
                setBackground(ITEM_DEFAULT_COLOR);
            }
        });
    }

    /**
     * Always returns 30, whatever the panel's real bounds are. KPopupMenu depends on this because
     * items have not been laid out when they are added.
     */
    @Override
    public int getHeight() {
        return height;
    }
}
