/*
 * JLabel styled as a text link. Its text, colour, optional width and click callback come from a
 * KLinkButtonOptions, which the convenience constructors build in a chain. A mouse listener
 * switches to the hand cursor while the pointer is over the label and passes clicks to the
 * callback.
 */
package com.mirozo.swing.button;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JLabel;

/**
 * link button
 */
public class KLinkButton extends JLabel {

    public KLinkButton(String text, Consumer<MouseEvent> onClick) {
        // The chained build methods return the options object, so each step adds one setting and
        // the result goes to the main constructor.
        this(new KLinkButtonOptions().buildText(text).buildOnClick(onClick));
    }

    public KLinkButton(String text, int width, Consumer<MouseEvent> onClick) {
        this(new KLinkButtonOptions().buildText(text).buildWidth(width).buildOnClick(onClick));
    }

    public KLinkButton(KLinkButtonOptions options) {
        setText(options.getText());
        setForeground(options.getColor());
        // A width of 0 or less keeps the label's natural size. Example: width 120 gives a minimum
        // of 120×0 and a preferred size of 120×15.
        if (options.getWidth() > 0) {
            setMinimumSize(new Dimension(options.getWidth(), 0));
            setPreferredSize(new Dimension(options.getWidth(), 15));
        }
        // The callback is read once here, so later changes to the options object do not affect
        // this label.
        Consumer<MouseEvent> onClick = options.getOnClick();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A null callback is allowed, and then a click does nothing beyond the cursor
                // changes.
                if (onClick != null) {
                    onClick.accept(e);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                KLinkButton.this.setCursor(Cursor.getDefaultCursor());
                KLinkButton.this.repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                KLinkButton.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                KLinkButton.this.repaint();
            }
        });
    }

}
