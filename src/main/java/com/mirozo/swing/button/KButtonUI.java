/*
 * Look-and-feel delegate for KButton. It paints a rounded background whose colour depends on the
 * model's enabled state and type, then lets BasicButtonUI paint the icon and text. paintText sets
 * the foreground just before the text is drawn. Both paths cast the model to KButtonModel.
 */
package com.mirozo.swing.button;

import com.mirozo.swing.KStyles;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * 按钮样式实现
 */
public class KButtonUI extends BasicButtonUI {

    /**
     * 圆角
     */
    private int radius;

    public KButtonUI(int radius) {
        this.radius = radius;
    }

    /**
     * 获取背景色
     */
    private Color getBgColor(KButtonModel model) {
        // Disabled buttons fall back to white even when their type is PRIMARY.
        if (!model.isEnabled()) {
            return Color.WHITE;
        }

        if (KButtonType.PRIMARY.equals(model.getType())) {
            return KStyles.PRIMARY_COLOR;
        }

        return Color.WHITE;
    }

    /**
     * 先绘制圆角背景，再绘制按钮内容
     */
    @Override
    public void update(Graphics g, JComponent c) {
        AbstractButton button = (AbstractButton) c;
        KButtonModel model = (KButtonModel) button.getModel();

        Color bgColor = getBgColor(model);
        g.setColor(bgColor);
        // The background uses the same radius as the border, so the fill sits inside the outline
        // that KButtonBorder draws afterwards.
        g.drawRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, radius, radius);
        g.fillRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, radius, radius);

        // paint is called instead of super.update, so BasicButtonUI does not fill the opaque
        // rectangular background and the rounded shape stays visible.
        super.paint(g, c);
    }

    /**
     * 获取文字颜色
     */
    private Color getTextColor(KButtonModel model) {
        if (!model.isEnabled()) {
            return Color.LIGHT_GRAY;
        }
        if (KButtonType.PRIMARY.equals(model.getType())) {
            return Color.WHITE;
        }
        return Color.BLACK;
    }

    /**
     * 绘制文字
     */
    @Override
    protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text) {
        AbstractButton button = (AbstractButton) c;
        KButtonModel model = (KButtonModel) button.getModel();
        // Setting the foreground here makes the text colour follow the enabled state on every
        // repaint. A colour set on the button from outside is overwritten at the next text paint.
        button.setForeground(getTextColor(model));

        super.paintText(g, c, textRect, text);
    }
}
