/*
 * Paints a panel as a rounded rectangle with a one-pixel outline and a filled interior, using an
 * empty border as inner padding. The border colour can be changed later, which triggers a repaint.
 * The three-argument constructor uses 6 pixels of padding.
 */
package com.mirozo.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * 圆角JPanel
 */
public class RoundPanel extends JPanel {
    private int radius;
    private Color borderColor;
    private Color background;

    public RoundPanel(int radius, Color borderColor, Color background) {
        this(radius, 6, borderColor, background);
    }

    public RoundPanel(int radius, int padding, Color borderColor, Color background) {
        this.radius = radius;
        this.borderColor = borderColor;
        this.background = background;
        setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Both shapes are drawn first, on a copy of the graphics, so the normal UI paint runs on
        // top of them.
        if (ui != null) {
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                g2.setColor(borderColor);
                // Subtracting one from width and height keeps the outline inside the component;
                // the fill starts at 1 and is two pixels smaller, so it sits within the outline.
                g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, radius, radius);

                g2.setColor(background);
                g2.fillRoundRect(1, 1, getWidth() - 2, getHeight() - 2, radius, radius);

                ui.paint(g, this);
            } finally {
                g2.dispose();
            }
        }
    }

    public void changeBorderColor(Color borderColor) {
        this.borderColor = borderColor;
        repaint();
    }
}
