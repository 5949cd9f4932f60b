/*
 * Turns a JButton into a countdown. start disables the button, shows the seconds left and runs a
 * one-second Swing Timer that lowers the count each tick. stop restores the original text,
 * re-enables the button and resets the count, which lets start be called again. The isStart flag
 * keeps repeated start or stop calls from doing anything.
 */
package com.mirozo.swing.button;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.Timer;

/**
 * 按钮倒计时
 */
public class KCountdown {

    /**
     * options
     */
    private final KCountdownOptions options;

    /**
     * 是否开始
     */
    private boolean isStart;

    /**
     * 当前秒数
     */
    private int currentSeconds;

    /**
     * 定时器
     */
    private Timer timer;

    /**
     * 原始前景色
     */
    private Color originForeground;

    /**
     * 创建一个倒计时实例
     */
    public KCountdown(KCountdownOptions options) {
        this.options = options;
        this.currentSeconds = options.getTotalSeconds();
    }

    /**
     * 启动倒计时
     */
    public void start() {
        if (!isStart) {
            JButton button = options.getButton();
            button.setEnabled(false);
            originForeground = button.getForeground();

            // Example with totalSeconds 60: start shows 60 at once, the first tick shows 59, 7
            // turns the text orange, 3 turns it red, and the tick that reaches 0 calls stop
            // instead of showing 0.
            timer = new Timer(1000, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    currentSeconds--;
                    if (currentSeconds > 0) {
                        button.setText(currentSeconds + options.getCountText());
                        if (currentSeconds <= 3) {
                            button.setForeground(Color.RED);
                        } else if (currentSeconds <= 7) {
                            button.setForeground(Color.ORANGE);
                        }
                    } else {
                        stop();
                    }
                }
            });

            // 立即显示当前的倒计时秒数
            button.setText(currentSeconds + options.getCountText());

            timer.start();
            isStart = true;
        }
    }

    /**
     * 停止倒计时
     */
    public void stop() {
        if (isStart) {
            JButton button = options.getButton();
            // The timer must be stopped before isStart is cleared, or a later tick would keep
            // lowering the reset count.
            timer.stop();
            button.setText(options.getOriginText());
            button.setForeground(originForeground);
            button.setEnabled(true);
            isStart = false;
            // 重置秒数，以便再次启动时重新计时
            currentSeconds = options.getTotalSeconds();
        }
    }

    /**
     * 获取是否开始
     */
    public boolean isStart() {
        return isStart;
    }

}
