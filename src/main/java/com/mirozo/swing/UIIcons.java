/*
 * Maps each named icon to an image path under the images directory and loads it at the requested
 * width and height through ImageUtils.getImageIcon. Every getter builds a fresh path with
 * String.format and calls the loader again, so nothing is cached in this class. What happens when
 * a file is missing depends on ImageUtils. Paths begin with a slash; for example, getCloseIcon
 * builds "/images/close.png".
 */
package com.mirozo.swing;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class UIIcons {
    /**
     * Changing this value moves every icon path at once.
     */
    private static final String ICONS_DIR = "images";

    public static ImageIcon getAppIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/icon.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getCloseIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/close.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getStatusInfoIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/status-info.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getStatusSuccessIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/status-success.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getStatusWarningIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/status-warning.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getStatusErrorIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/status-error.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getBgImage(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/bg.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getLogoIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/logo.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getMenuItemIcon(int width, int height) {
        // Menu dot images sit one folder deeper, e.g. "/images/menu/dot_done.png" for the done
        // variant below.
        return ImageUtils.getImageIcon(String.format("/%s/menu/dot.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getMenuItemDoneIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/menu/dot_done.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getMenuItemUndoIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/menu/dot_undo.png", ICONS_DIR), width, height);
    }

    /**
     * Declared as Icon rather than ImageIcon, but it uses the same loader as the other getters.
     */
    public static Icon getEmpty(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/empty.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getSearch(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/search.png", ICONS_DIR), width, height);
    }

    /**
     * KExpandIcon shows this for its collapsed state and getTriangleUpIcon for the expanded one.
     */
    public static ImageIcon getTriangleDownIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/triangle_down.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getTriangleUpIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/triangle_up.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getSettingIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/setting.png", ICONS_DIR), width, height);
    }
}
