/*
 * JLabel that acts as a clickable icon. A single mouse listener switches to the hand cursor on
 * hover and runs the callback on click. Disabling removes that listener so clicks and hover
 * effects stop, and enabling adds it back.
 */
package com.mirozo.swing.button;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * 图标按钮(默认带光标形状切换功能)
 */
public class KIconButton extends JLabel {

    /**
     * 鼠标监听
     */
    private final MouseListener enableListener;

    /**
     * 点击回调
     */
    private final Consumer<MouseEvent> onClick;

    public KIconButton(Icon icon, Consumer<MouseEvent> onClick) {
        setIcon(icon);
        this.onClick = onClick;
        this.enableListener = createEnableMouseListener();
        addMouseListener(enableListener);
    }

    /**
     * 创建启用状态下的鼠标监听
     */
    private MouseListener createEnableMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                KIconButton.this.setCursor(Cursor.getDefaultCursor());
                KIconButton.this.repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                KIconButton.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                KIconButton.this.repaint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // A null callback is allowed, and then clicks only change the cursor.
                if (KIconButton.this.onClick != null) {
                    KIconButton.this.onClick.accept(e);
                }
            }
        };
    }

    /**
     * 禁用按钮
     */
    public void disableButton() {
        setEnabled(false);
        // setEnabled alone would not stop the clicks, because mouseClicked still fires on a
        // disabled JLabel. Removing the listener is what blocks the callback.
        removeMouseListener(enableListener);
    }

    /**
     * 启用按钮
     */
    public void enableButton() {
        setEnabled(true);
        // 避免重复注册导致一次点击触发多次回调
        removeMouseListener(enableListener);
        addMouseListener(enableListener);
    }

}
