/*
 * Lays out a fixed-height, transparent row of footer components aligned to the right edge with
 * SpringLayout. renderButtons replaces the whole row each time, and keeps the added components in
 * footerItems in reverse order. getButtons undoes that reversal and returns them in the order they
 * were passed in.
 */
package com.mirozo.swing.layout.foot;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class FooterPanel extends JPanel {
    private static final int FOOT_PANEL_HEIGHT = 50;
    private static final int FOOTER_BUTTON_MARGIN = 14;

    private List<JComponent> footerItems = new ArrayList<>();

    public FooterPanel() {
        setLayout(new SpringLayout());
        setOpaque(false);
        // Width 0 requests no particular width; only the 50-pixel height is asked of the parent.
        setPreferredSize(new Dimension(0, FOOT_PANEL_HEIGHT));
    }

    /**
     * 渲染按钮
     *
     * @param buttons
     */
    public void renderButtons(List<JComponent> buttons) {
        // A null list leaves the current row untouched, while an empty list clears it.
        if (buttons != null) {
            cleanFooter();
            SpringLayout sl = (SpringLayout) getLayout();
            JComponent lastButton = null;
            // Walking from the end right-aligns the row: for [A, B, C], C ends 10 px from the
            // right edge, B ends 14 px left of C, and A ends 14 px left of B, so the row reads A B
            // C from left to right.
            for (int i = buttons.size() - 1; i >= 0; i--) {
                JComponent button = buttons.get(i);
                add(button);
                // footerItems is filled last-to-first here, so for [A, B, C] it holds [C, B, A].
                footerItems.add(button);

                if (i == buttons.size() - 1) {
                    sl.putConstraint(SpringLayout.EAST, button, -10,
                            SpringLayout.EAST, this);
                } else {
                    sl.putConstraint(SpringLayout.EAST, button, -FOOTER_BUTTON_MARGIN,
                            SpringLayout.WEST, lastButton);
                }
                sl.putConstraint(SpringLayout.VERTICAL_CENTER, button, 0,
                        SpringLayout.VERTICAL_CENTER, this);
                lastButton = button;
            }
            // Validating after the removal and re-adding applies the new constraints before the
            // repaint.
            validate();
            repaint();
        }

    }

    public List<JComponent> getButtons() {
        // A fresh copy is reversed, so callers changing the result never alter footerItems.
        List<JComponent> footButtons = new ArrayList<>(footerItems);
        Collections.reverse(footButtons);
        return footButtons;
    }

    private void cleanFooter() {
        footerItems.clear();
        removeAll();
    }
}
