/*
 * Holds shared colours and a lazily loaded UI font. It can apply the Metal look and feel and push
 * that font into every font entry of the Swing defaults. setDefaultStyle sets the look and feel
 * first because setSystemFont rewrites the defaults of whichever look and feel is active.
 */
package com.mirozo.swing;

import java.awt.Color;
import java.awt.Font;
import java.io.InputStream;
import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class KStyles {
    /**
     * #990000
     */
    public static final Color PRIMARY_COLOR = new Color(0x99, 0x0, 0x0);
    public static final Color BORDER_DEFAULT_COLOR = Color.LIGHT_GRAY;
    public static final Color BORDER_FOCUS_COLOR = PRIMARY_COLOR;
    public static final Color LINK_COLOR = new Color(0x24, 0xac, 0xf2);

    private static Font font;

    /**
     * Loads the bundled TrueType font on the first call and caches it at 12 points. If loading
     * throws, it falls back to a named system font at 12 points, which is then cached too. The
     * method is not synchronized, so concurrent first calls may each load the font.
     */
    public static Font getFont(){
        if(font == null){
            try (InputStream in = KStyles.class.getResourceAsStream("/font/msyh.ttf")) {
                font = Font.createFont(
                        Font.TRUETYPE_FONT,
                        in
                );
                font = font.deriveFont(12f);
            } catch (Exception e){
                e.printStackTrace();
                font = new Font("Microsoft YaHei UI", Font.PLAIN, 12);
            }
        }
        return font;
    }

    public static void setSystemFont() {
        FontUIResource fontResource = new FontUIResource(getFont());
        Enumeration<Object> keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            // Only keys whose value is a FontUIResource are replaced, leaving fonts set explicitly
            // by the application untouched; one shared resource object is used for every key.
            if (value instanceof FontUIResource) {
                UIManager.put(key, fontResource);
            }
        }
    }

    public static void setDefaultStyle() {
        try {
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        } catch (Exception e) {
            e.printStackTrace();
        }

        setSystemFont();
    }

    /**
     * Returns a new Color on each call, unlike the constants above.
     */
    public static Color getSuccessColor() {
        return new Color(0x38, 0x9e, 0x0d);
    }

    public static Color getWarnColor() {
        return new Color(0xfa, 0xad, 0x14);
    }

    public static Color getErrorColor(){
        return Color.RED;
    }
}
