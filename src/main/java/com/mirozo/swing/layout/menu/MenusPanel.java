/*
 * Scrollable, transparent vertical list of menu entries built from a list of pages. setMenuItems
 * adds exactly one entry per page, a placeholder for a hidden page, so component position i always
 * corresponds to page i. Subclasses decide through activeMenuItem how that position maps to each
 * entry's status.
 */
package com.mirozo.swing.layout.menu;

import com.mirozo.swing.layout.IPage;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class MenusPanel extends JScrollPane {
    /**
     * Holds only MenuItem subclasses, in page order; getMenuItems depends on that.
     */
    protected JComponent menuPanel;

    public MenusPanel() {
        setBorder(null);
        setOpaque(false);
        getViewport().setOpaque(false);

        menuPanel = new JPanel();
        menuPanel.setLayout(new BoxLayout(menuPanel, BoxLayout.Y_AXIS));
        menuPanel.setOpaque(false);
        // A 10-pixel left inset indents every entry.
        menuPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        setViewportView(menuPanel);
    }

    /**
     * Rebuilds the list from scratch; the pages list must not be null and each page gets its list
     * position as the entry index.
     */
    public void setMenuItems(List<IPage> pages) {
        menuPanel.removeAll();
        menuPanel.setOpaque(false);
        for (int i = 0; i < pages.size(); i++) {
            IPage page = pages.get(i);

            if(!page.isHideMenu()){
                IconMenuItem menuItem = new IconMenuItem(i, page.getTitle());
                menuPanel.add(menuItem);
            }else {
                EmptyMenuItem emptyMenuItem = new EmptyMenuItem();
                menuPanel.add(emptyMenuItem);
            }
        }
        // Revalidating after removeAll and the additions makes the BoxLayout lay out the new
        // entries.
        menuPanel.revalidate();
        menuPanel.repaint();
    }

    /**
     * The cast holds because setMenuItems adds only IconMenuItem and EmptyMenuItem; the result is
     * a new list.
     */
    protected List<MenuItem> getMenuItems(){
        return Arrays.stream(menuPanel.getComponents())
                .map(c->(MenuItem)c)
                .collect(Collectors.toList());
    }

    public abstract void activeMenuItem(int activeIndex);
}
