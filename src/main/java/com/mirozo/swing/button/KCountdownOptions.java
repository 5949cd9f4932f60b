/*
 * Settings object read by KCountdown: the target button, the number of seconds and the text to
 * restore. Lombok @Data generates the getters and setters. Because a constructor is declared,
 * there is no no-argument constructor.
 */
package com.mirozo.swing.button;

import com.mirozo.swing.UIResourceBundleUtils;

import javax.swing.JButton;

import lombok.Data;

/**
 * 按钮倒计时选项
 */
@Data
public class KCountdownOptions {

    /**
     * 按钮
     */
    private JButton button;

    /**
     * 总秒数
     */
    private int totalSeconds = 60;

    /**
     * 原始文本
     */
    private String originText = "";

    /**
     * 倒计时显示文本
     */
    private String countText = UIResourceBundleUtils.getI18nStr("COUNTDOWN.TEXT.RETRY");

    /**
     * 创建一个倒计时设置
     *
     * @param button       按钮
     * @param totalSeconds 倒计时总秒数
     * @param originText   按钮原始文本
     */
    public KCountdownOptions(JButton button, int totalSeconds, String originText) {
        this.button = button;
        this.totalSeconds = totalSeconds;
        this.originText = originText;
    }

}
