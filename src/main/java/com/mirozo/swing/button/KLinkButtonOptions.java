/*
 * Settings read by KLinkButton: text, color, width and click callback. Lombok @Data generates the
 * accessors, and the build methods set one field and return this, so calls can be chained.
 */
package com.mirozo.swing.button;

import com.mirozo.swing.KStyles;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import lombok.Data;

@Data
public class KLinkButtonOptions {

    private String text;

    private Color color = KStyles.LINK_COLOR;

    /**
     * 宽度，不大于 0 时使用自然宽度
     */
    private int width;

    private Consumer<MouseEvent> onClick;

    public KLinkButtonOptions buildText(String text) {
        this.text = text;
        return this;
    }

    public KLinkButtonOptions buildWidth(int width) {
        this.width = width;
        return this;
    }

    public KLinkButtonOptions buildOnClick(Consumer<MouseEvent> onClick) {
        this.onClick = onClick;
        return this;
    }
}
