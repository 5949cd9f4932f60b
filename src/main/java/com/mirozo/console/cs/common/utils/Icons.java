/*
 * Gives the console's icons from the classpath folder "images", at a size the caller chooses. Each
 * getter formats one fixed path and hands it, with the width and height, to
 * ImageUtils.getImageIcon. Icons are grouped into subfolders: record_type for record kinds,
 * actions for action buttons, process for task progress, status for results and button for form
 * buttons. A few icons sit at the folder root. The getters differ only in path and in whether they
 * declare Icon or ImageIcon as their return type.
 */
package com.mirozo.console.cs.common.utils;

import com.mirozo.swing.ImageUtils;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons {
    /**
     * The single root folder for every path below; getPlus(13, 13), for example, asks for
     * "/images/plus.png" at 13 by 13 pixels.
     */
    private static final String ICONS_DIR = "images";

    /**
     * The record_type images are separate files from the root-level instance.png and cluster.png
     * returned by getInstanceIcon and getClusterIcon.
     */
    public static Icon getRecordTypeOfInstance(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/record_type/instance.png", ICONS_DIR), width, height);
    }

    public static Icon getRecordTypeOfRWCluster(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/record_type/cluster.png", ICONS_DIR), width, height);
    }

    /**
     * TableRecordComp asks for this at 13 by 13 pixels to show an expanded record.
     */
    public static Icon getMinus(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/minus.png", ICONS_DIR), width, height);
    }

    /**
     * TableRecordComp asks for this at 13 by 13 pixels to show a collapsed record.
     */
    public static Icon getPlus(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/plus.png", ICONS_DIR), width, height);
    }

    public static Icon getRefresh(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/refresh.png", ICONS_DIR), width, height);
    }

    public static Icon getHelp(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/help.png", ICONS_DIR), width, height);
    }

    /**
     * From here to getActionRegister, every icon is loaded from the actions subfolder.
     */
    public static Icon getUnpause(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/actions/unpause.png", ICONS_DIR), width, height);
    }

    public static Icon getPause(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/actions/pause.png", ICONS_DIR), width, height);
    }

    public static Icon getSwitchOver(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/actions/switchover.png", ICONS_DIR), width, height);
    }
    public static Icon getDelete(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/actions/delete.png", ICONS_DIR), width, height);
    }
    public static Icon getActionAdd(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/actions/add.png", ICONS_DIR), width, height);
    }
    public static Icon getLock(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/actions/lock.png", ICONS_DIR), width, height);
    }
    public static Icon getModify(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/actions/modify.png", ICONS_DIR), width, height);
    }
    public static Icon getReset(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/actions/reset.png", ICONS_DIR), width, height);
    }

    public static Icon getActionConfig(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/actions/config.png", ICONS_DIR), width, height);
    }
    public static Icon getActionConvert(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/actions/convert.png", ICONS_DIR), width, height);
    }

    public static Icon getActionRegister(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/actions/register.png", ICONS_DIR), width, height);
    }

    /**
     * Loaded from the folder root, like plus, minus, refresh and help.
     */
    public static Icon getEmpty(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/empty.png", ICONS_DIR), width, height);
    }

    /**
     * From here on the getters declare ImageIcon, so callers can use ImageIcon methods such as
     * getImage without casting.
     */
    public static ImageIcon getInstanceIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/instance.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getClusterIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/cluster.png", ICONS_DIR), width, height);
    }

    /**
     * The three process icons come from the process subfolder.
     */
    public static ImageIcon getProcessingIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/process/processing.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getProcessSuccessIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/process/process_success.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getProcessErrorIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/process/process_error.png", ICONS_DIR), width, height);
    }

    /**
     * The four status icons come from the status subfolder.
     */
    public static ImageIcon getSuccessIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/status/success.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getErrorIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/status/error.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getWarningIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/status/warning.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getRecoverIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/status/recover.png", ICONS_DIR), width, height);
    }

    /**
     * The remaining getters read from the button subfolder, including a white variant of the next
     * arrow.
     */
    public static ImageIcon getButtonCancelIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/button/cancel.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getButtonSubmitIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/button/submit.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getButtonSearchIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/button/search.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getButtonPreIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/button/pre.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getButtonNextIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/button/next.png", ICONS_DIR), width, height);
    }

    public static ImageIcon getNextWhiteIcon(int width, int height) {
        return ImageUtils.getImageIcon(String.format("/%s/button/next_white.png", ICONS_DIR), width, height);
    }

}
