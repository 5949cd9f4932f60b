/*
 * Menu whose visible entries act as navigation links. setMenuItems rebuilds the entries through
 * the parent and then gives each visible one a hand cursor and a click listener that passes that
 * IconMenuItem to the callback, whose getIndex identifies the page. activeMenuItem highlights one
 * entry as current and marks every other one as done.
 */
package com.mirozo.swing.layout.menu;

import com.mirozo.swing.layout.IPage;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Consumer;

public class NavMenusPanel extends MenusPanel {

    private Consumer<IconMenuItem> clickMenuItemCallback;
    public NavMenusPanel(Consumer<IconMenuItem> clickMenuItemCallback) {
        this.clickMenuItemCallback=clickMenuItemCallback;
    }

    @Override
    public void setMenuItems(List<IPage> pages) {
        // Listeners are attached after the parent has rebuilt the list, so only the new entries
        // get them.
        super.setMenuItems(pages);
        for (MenuItem menuItem:getMenuItems()) {
            if(menuItem instanceof IconMenuItem){
                IconMenuItem iconMenuItem = (IconMenuItem) menuItem;
                menuItem.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                menuItem.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // A null callback makes clicks do nothing.
                        if (clickMenuItemCallback != null) {
                            clickMenuItemCallback.accept(iconMenuItem);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void activeMenuItem(int index) {
        List<MenuItem> menuItems= getMenuItems();
        for (int i=0;i<menuItems.size();i++) {
            MenuItem menuItem = menuItems.get(i);
            if(menuItem instanceof IconMenuItem){
                IconMenuItem iconMenuItem = (IconMenuItem) menuItem;
                // No entry is shown as UNDO here: activating index 1 of three entries gives DONE,
                // DOING, DONE.
                MenuItemStatus itemStatus = i == index ? MenuItemStatus.DOING : MenuItemStatus.DONE;
                iconMenuItem.updateStatus(itemStatus);
            }
        }
    }
}
