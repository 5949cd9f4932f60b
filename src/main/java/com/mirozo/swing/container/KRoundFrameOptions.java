/*
 * Settings read by KRoundFrame: window size, title, corner radius and the insets around the content
 * area. Lombok @Data generates the accessors; buildTitle sets the title and returns this.
 */
package com.mirozo.swing.container;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import lombok.Data;

@Data
public class KRoundFrameOptions {

    private int width;

    private int height;

    private String title;

    /**
     * 窗口圆角，不大于 0 时为直角
     */
    private int radius = 10;

    private Border contentInsets = BorderFactory.createEmptyBorder();

    public KRoundFrameOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public KRoundFrameOptions buildTitle(String title) {
        this.title = title;
        return this;
    }
}
