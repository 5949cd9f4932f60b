/*
 * Settings read by BgImagePanel: the background image and the size and corner radius it is painted
 * at, plus the fill color under the image and the border color and width.
 */
package com.mirozo.swing.container;

import com.mirozo.swing.KStyles;

import java.awt.Color;
import java.awt.Image;

import lombok.Data;

@Data
public class BgImagePanelOptions {

    private Image image;

    private int width;

    private int height;

    private int radius;

    private Color bgColor = Color.WHITE;

    private Color borderColor = KStyles.BORDER_DEFAULT_COLOR;

    private int borderWidth = 1;

    public BgImagePanelOptions(Image image, int width, int height, int radius) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.radius = radius;
    }
}
