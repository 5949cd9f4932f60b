/*
 * Rounded-corner Swing button. A KButtonModel carries the button type, and a KButtonBorder and a
 * KButtonUI both read that model and draw with the same corner radius. onClick adds an action
 * listener that drops clicks arriving too soon after the last one.
 */
package com.mirozo.swing.button;

import java.awt.Cursor;
import java.util.function.Consumer;

import javax.swing.JButton;

/**
 * 按钮
 */
public class KButton extends JButton {

    /**
     * 圆角
     */
    private int radius = 3;

    public KButton() {
        this("", KButtonType.DEFAULT);
    }

    public KButton(String text) {
        this(text, KButtonType.DEFAULT);
    }

    public KButton(String text, KButtonType type) {
        super(text);
        // The model must be a KButtonModel before the border and UI are installed, because both
        // cast getModel() to it when painting.
        setModel(new KButtonModel(type));
        setBorder(new KButtonBorder(radius));
        setUI(new KButtonUI(radius));
        // 设置手形鼠标
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private static final int MIN_CLICK_INTERVAL = 1000;

    /**
     * 点击（两次点击间隔小于 MIN_CLICK_INTERVAL 毫秒时忽略后一次）
     */
    public void onClick(Consumer<Object> clickCallback) {
        long[] lastAccepted = {0};
        this.addActionListener(e -> {
            if (clickCallback != null) {
                long currentTime = System.currentTimeMillis();
                // Each callback added here keeps its own last accepted click time. Example: after a
                // click accepted at 5000 ms, a click at 5600 ms gives 600 < 1000 and is dropped,
                // while one at 6000 ms runs.
                if (currentTime - lastAccepted[0] >= MIN_CLICK_INTERVAL) {
                    lastAccepted[0] = currentTime;
                    clickCallback.accept(e);
                }
            }
        });

    }


}
