/*
 * Border for KButton that draws a one-pixel rounded outline in a colour chosen from the button's
 * KButtonModel state and type. The insets are fixed padding, so they also set the space between
 * the outline and the text. paintBorder casts the component's model to KButtonModel, so it only
 * works on buttons that use that model, as KButton does.
 */
package com.mirozo.swing.button;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.border.AbstractBorder;

/**
 * 按钮边框样式
 */
public class KButtonBorder extends AbstractBorder {

    /**
     * 圆角
     */
    private int radius = 10;
    /**
     * 控制是否显示焦点边框
     */
    private boolean foucus = false;

    public KButtonBorder(int radius) {
        this.radius = radius;
    }

    /**
     * @param radius  边框圆角半径
     * @param foucus  是否显示焦点边框
     *                - true: 启用的非主色调按钮显示蓝色边框 (52,152,252)
     *                - false: 启用的非主色调按钮显示浅灰色边框
     *                <p>
     *                主色调按钮始终显示深红色边框 (153,0,0)；
     *                禁用按钮无论 foucus 值如何，始终显示浅灰色边框。
     */
    public KButtonBorder(int radius, boolean foucus) {
        this.radius = radius;
        this.foucus = foucus;
    }

    /**
     * 获取边框颜色
     */
    private Color getBorderColor(KButtonModel model) {
        // 禁用时边框为浅灰色
        if (!model.isEnabled()) {
            return Color.LIGHT_GRAY;
        }
        // 检查按钮类型
        if (KButtonType.PRIMARY.equals(model.getType())) {
            return new Color(153, 0, 0);
        }
        if (foucus) {
            // 蓝色
            return new Color(52, 152, 252);
        }
        return Color.LIGHT_GRAY;
    }

    /**
     * 绘制边框
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        AbstractButton button = (AbstractButton) c;
        KButtonModel model = (KButtonModel) button.getModel();
        // 设置边框表示形状
        g.translate(x, y);
        g.setColor(getBorderColor(model));
        // width - 1 and height - 1 keep the right and bottom edges of the outline inside the
        // component's bounds.
        g.drawRoundRect(0, 0, width - 1, height - 1, radius, radius);
        g.translate(-x, -y);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Always returns 8 px top and bottom and 15 px left and right, ignoring the insets
        // argument.
        return new Insets(8, 15, 8, 15);
    }

}
