/*
 * Shows progress through an ordered sequence of menu entries: entries before the active index are
 * done, the active one is in progress, and later ones are not yet reached.
 */
package com.mirozo.swing.layout.menu;

public class ActionMenusPanel extends MenusPanel {


    public ActionMenusPanel() {
    }

    @Override
    public void activeMenuItem(int activeIndex) {
        for (int i = 0; i < menuPanel.getComponents().length; i++) {
            Object component = menuPanel.getComponent(i);
            if (component instanceof IconMenuItem) {
                IconMenuItem menuItem = ((IconMenuItem) component);
                // i is the component position, which equals the page index because every page gets
                // a slot; activeIndex 2 gives DONE, DONE, DOING, UNDO.
                MenuItemStatus itemStatus = i < activeIndex ? MenuItemStatus.DONE
                        : (i == activeIndex ? MenuItemStatus.DOING : MenuItemStatus.UNDO);
                menuItem.updateStatus(itemStatus);
            }
        }
    }
}
