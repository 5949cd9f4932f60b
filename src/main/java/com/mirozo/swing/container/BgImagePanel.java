/*
 * A panel that paints a solid color, then an image, then an optional outline, all taken from a
 * BgImagePanelOptions, and finally its own look-and-feel content. Paint sizes come from the
 * options, not from the panel's actual bounds. The constructor reserves an empty border one pixel
 * wider than the outline so child components sit inside it.
 */
package com.mirozo.swing.container;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class BgImagePanel extends JPanel {
    private BgImagePanelOptions options;

    public BgImagePanel(BgImagePanelOptions options) {
        this.options = options;

        // Example: a border width of 2 gives a 3-pixel inset on every side.
        int gap = options.getBorderWidth() + 1;
        setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
    }

    public BgImagePanel(Image image, int width, int height, int radius) {
        this(new BgImagePanelOptions(image, width, height, radius));
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (ui != null) {
            // Works on a copy of the graphics, so the hints, colors and clip set here are dropped
            // by dispose in the finally block.
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                int radius = options.getRadius();
                int width = options.getWidth();
                int height = options.getHeight();

                g2.clearRect(0, 0, options.getWidth(), options.getHeight());
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                //bg color
                g2.setColor(options.getBgColor());
                g2.fillRect(0, 0, width, height);

                //bg image
                g2.drawImage(options.getImage(), 0, 0, this);

                RoundRectangle2D roundRect =   new RoundRectangle2D.Double(   0, 0, width, height, 0, 0);
                g2.setClip(roundRect);

                //border
                if(options.getBorderWidth() > 0) {
                    g2.setColor(options.getBorderColor());
                    // Width and height are reduced by one because drawRoundRect covers one extra
                    // pixel on the right and bottom edges.
                    g2.drawRoundRect(0, 0, width - 1, height - 1, radius, radius);
                }

                ui.paint(g, this);
            } finally {
                g2.dispose();
            }
        }
    }
}
