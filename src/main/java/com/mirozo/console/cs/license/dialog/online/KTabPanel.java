/*
 * A tab strip above a swappable content area: tab headers fill a one-row grid at the top, and the
 * body below shows the component of the selected tab. addTab registers a header item and its
 * component under a key, rebuilds the header grid so every tab gets an equal cell, and wires the
 * item's click to selectTab. selectTab marks the matching header active and the others inactive,
 * swaps the body content, then passes the key to the onSelected listener. The first tab added is
 * selected later, on the event queue.
 */
package com.mirozo.console.cs.license.dialog.online;

import com.mirozo.swing.SpringLayoutUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class KTabPanel extends JPanel {

    private final List<KTabPanelItem> tabs = new ArrayList<>();

    private Consumer<String> onSelected;
    private JPanel headerPanel;
    private JPanel bodyPanel;
    /**
     * Keyed by tab key; adding an existing key replaces its component, while the tabs list still
     * gains a second header.
     */
    private Map<String, JComponent> subComponents = new HashMap<>();

    public KTabPanel() {
        super();
        setLayout(new SpringLayout());
        setOpaque(false);
        // header
        headerPanel = createHeaderPanel();
        bodyPanel = new JPanel(new BorderLayout());
        bodyPanel.setOpaque(false);

        SpringLayoutUtils.topFixedAndBottomAdapt(this, headerPanel, bodyPanel, 0);
    }

    private JPanel createHeaderPanel() {
        GridLayout gridLayout = new GridLayout(1, 1, 0, 0);
        JPanel container = new JPanel(gridLayout);
        container.setOpaque(false);
        return container;
    }


    public void addTab(String key, String title, JComponent component) {
        KTabPanelItem tabItem = new KTabPanelItem(key, title);
        tabItem.setOnClick(clicked -> {
            selectTab(clicked.getKey());
        });
        tabs.add(tabItem);
        subComponents.put(key, component);
        headerPanel.removeAll();
        // The column count equals the tab count, so with three tabs each header takes a third of
        // the width.
        headerPanel.setLayout(new GridLayout(1, tabs.size(), 0, 0));
        for (KTabPanelItem tab : tabs) {
            headerPanel.add(tab);
        }
        headerPanel.revalidate();
        headerPanel.repaint();

        if (tabs.size() == 1) {
            // 如果是第一个tab，默认选中
            SwingUtilities.invokeLater(() -> selectTab(key));
        }
    }

    private void selectTab(String key) {
        for (KTabPanelItem tab : tabs) {
            if (tab.getKey().equals(key)) {
                tab.active();
                bodyPanel.removeAll();
                bodyPanel.add(subComponents.get(key));
                bodyPanel.revalidate();
                bodyPanel.repaint();
            } else {
                tab.inactive();
            }
        }
        // Fires on every selection, including a click on the tab that is already active.
        if (onSelected != null) {
            onSelected.accept(key);
        }
    }

    public void setOnSelected(Consumer<String> onSelected) {
        this.onSelected = onSelected;
    }
}
