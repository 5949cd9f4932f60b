/*
 * Loads an image from the class path and scales it to the requested size. A missing image gives a
 * blank (transparent) icon of that size, so callers can still use getImage.
 */
package com.mirozo.swing;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public class ImageUtils {

    public static ImageIcon getImageIcon(String cpPath, int width, int height) {
        URL url = ImageUtils.class.getResource(cpPath);
        if (url == null) {
            return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
        }
        Image image = new ImageIcon(url).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
        return new ImageIcon(image);
    }
}
