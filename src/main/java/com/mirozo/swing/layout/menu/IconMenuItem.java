/*
 * Draws one visible menu entry as a small status icon followed by its title. updateStatus switches
 * the icon, text colour and weight together for each MenuItemStatus, and index records which page
 * the entry stands for.
 */
package com.mirozo.swing.layout.menu;

import com.mirozo.swing.UIIcons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class IconMenuItem extends MenuItem {
    /**
     * Shared sizing and colour settings for every entry; the icon is requested as an 8-by-8
     * square.
     */
    private static int MENU_ITEM_HEIGHT = 30;
    private static int MENU_ITEM_ICON_WIDTH = 8;
    private static Color MENU_ITEM_DONE_COLOR = Color.BLACK;
    private static Color MENU_ITEM_UNDO_COLOR = Color.LIGHT_GRAY;
    private static float MENU_ITEM_SIZE = 14.0f;

    protected JLabel iconLabel;
    protected JLabel textLabel;

    /**
     * Position of the page in the list passed to MenusPanel.setMenuItems.
     */
    protected int index;

    public IconMenuItem(int index, String text) {
        this.index = index;
        setOpaque(false);
        setLayout(new FlowLayout(FlowLayout.LEFT));
        // Unbounded width lets the vertical BoxLayout stretch the entry across the menu while its
        // height is capped at 30.
        setMaximumSize(new Dimension(Short.MAX_VALUE, MENU_ITEM_HEIGHT));

        // Starts with the UNDO icon, while the text starts black and plain until updateStatus is
        // called.
        iconLabel = new JLabel(getIcon(MenuItemStatus.UNDO));
        textLabel = createTextLabel(text);

        add(iconLabel);
        add(textLabel);
    }

    /**
     * UNDO gives the undo icon with light grey plain text, DOING the default icon with black bold
     * text, and DONE the done icon with black plain text.
     */
    public void updateStatus(MenuItemStatus status) {
        iconLabel.setIcon(getIcon(status));
        textLabel.setForeground(getColor(status));
        // deriveFont with an int style keeps the current 14-point size and changes only the
        // weight.
        textLabel.setFont(textLabel.getFont().deriveFont(getFontStyle(status)));
    }

    public int getIndex(){
        return this.index;
    }

    private JLabel createTextLabel(String text) {
        JLabel textLabel = new JLabel(text);
        // The first call fixes the style, and the float overload then sets the size to 14 points.
        textLabel.setFont(textLabel.getFont().deriveFont(Font.PLAIN).deriveFont(MENU_ITEM_SIZE));
        textLabel.setForeground(MENU_ITEM_DONE_COLOR);
        return textLabel;
    }

    private ImageIcon getIcon(MenuItemStatus status) {
        switch (status) {
            case DONE:
                return UIIcons.getMenuItemDoneIcon(MENU_ITEM_ICON_WIDTH, MENU_ITEM_ICON_WIDTH);
            case UNDO:
                return UIIcons.getMenuItemUndoIcon(MENU_ITEM_ICON_WIDTH, MENU_ITEM_ICON_WIDTH);
            // DOING falls through to this branch.
            default:
                return UIIcons.getMenuItemIcon(MENU_ITEM_ICON_WIDTH, MENU_ITEM_ICON_WIDTH);
        }
    }

    private Color getColor(MenuItemStatus status) {
        return status.equals(MenuItemStatus.UNDO) ? MENU_ITEM_UNDO_COLOR : MENU_ITEM_DONE_COLOR;
    }

    private int getFontStyle(MenuItemStatus status) {
        return status.equals(MenuItemStatus.DOING) ? Font.BOLD : Font.PLAIN;
    }

}
