/*
 * A BasicComboBoxUI that replaces the arrow button with a flat white button showing a 10-pixel
 * image, and that paints the current-value area itself. paint fills that area orange when enabled
 * or light gray when disabled, then lets the basic renderer draw the selected value on top.
 */
package com.mirozo.swing.combobox;

import com.mirozo.swing.ImageUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class KComboBoxUI extends BasicComboBoxUI {
    private int radius = 0;
    @Override
    protected JButton createArrowButton() {
        JButton button = new JButton();
        button.setUI(new BasicButtonUI());
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setBackground(Color.WHITE);
        button.setIcon(ImageUtils.getImageIcon("/images/combobox_icon.png", 10, 10));
        return button;
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // Forces a white component background on every update and skips the default background
        // fill by going straight to paint.
        c.setBackground(Color.WHITE);
        paint(g, c);
    }

    public void paintCurrentValueBg(Graphics g, Rectangle bounds, boolean isEnable) {
        // The caller's color is saved and restored so that the fill color does not carry into
        // later painting.
        Color t = g.getColor();
        Color color = isEnable ? Color.ORANGE : new Color(240, 240, 240);
        g.setColor(color);

        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

        g.setColor(t);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // Refreshes the inherited focus flag so the value passed to paintCurrentValue reflects the
        // current focus state.
        this.hasFocus = comboBox.hasFocus();

        JComboBox component = (JComboBox) c;
        Rectangle r = rectangleForCurrentValue();

        paintCurrentValueBg(g, r, component.isEnabled());

        paintCurrentValue(g, r, hasFocus);
    }
}
