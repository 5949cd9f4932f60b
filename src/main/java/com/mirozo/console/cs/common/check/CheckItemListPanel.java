/*
 * Shows check groups in a scrollable vertical stack, each as an optional header row followed by a
 * panel of its items. A header's expand click finds the matching item panel by group key and hides
 * or shows it. The container's preferred height is then recomputed so the scroll area resizes.
 */
package com.mirozo.console.cs.common.check;

import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.SpringLayoutUtils;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * 检查项滚动区域
 */
public class CheckItemListPanel extends KScrollPane {

    private final JPanel container;

    private final CheckPanelOptions options;

    private final List<CheckGroupPanel> groupPanels = new ArrayList<>();

    private final List<CheckItemsWrapperPanel> wrapperPanels = new ArrayList<>();

    public CheckItemListPanel(CheckPanelOptions options) {
        this.options = options;

        container = new JPanel(new SpringLayout());
        container.setOpaque(false);
    }

    public void setCheckGroups(List<CheckGroup> checkGroups) {
        int wrapperLeftPad = options.getWrapperLeftPad();
        for (CheckGroup checkGroup : checkGroups) {

            // Hidden groups get no header and set the shared wrapper left pad to 0. That pad is
            // restored once the group's item panel has been created.
            if (checkGroup.isShow()) {
                CheckGroupPanel groupPanel = new CheckGroupPanel(checkGroup, options);
                groupPanel.setOnExpand(isExpand -> expandPanel(checkGroup, isExpand));
                SpringLayoutUtils.addVerticalItem(container, groupPanel, options.getRowGap());
                groupPanels.add(groupPanel);
            } else {
                options.setWrapperLeftPad(0);
            }

            CheckItemsWrapperPanel itemsPanel = new CheckItemsWrapperPanel(checkGroup, options);
            options.setWrapperLeftPad(wrapperLeftPad);
            SpringLayoutUtils.addVerticalItem(container, itemsPanel, options.getRowGap());
            wrapperPanels.add(itemsPanel);
        }

        // A second call to setCheckGroups appends its rows to the existing ones.
        getViewport().add(container);
    }

    private void expandPanel(CheckGroup checkGroup, boolean isExpand) {
        CheckItemsWrapperPanel panel = findCheckItemsWrapperPanel(checkGroup);
        if (panel != null) {

            // An expand value of true hides the item panel, and false shows it.
            if (isExpand) {
                panel.hidePanel();
            } else {
                panel.showPanel();
            }
            updateContainerSize();
        }
    }

    private void updateContainerSize() {
        Dimension size = container.getPreferredSize();
        // Only shown item panels count toward the height. For example, two headers of 30 with a
        // gap of 10 and one shown item panel of 100 give 30+10+30+10+100+10 = 190.
        int height = 0;
        for (CheckGroupPanel groupPanel : groupPanels) {
            height += groupPanel.getPreferredSize().height;
            height += options.getRowGap();
        }
        for (CheckItemsWrapperPanel wrapperPanel : wrapperPanels) {
            if (wrapperPanel.isShow()) {
                height += wrapperPanel.getPreferredSize().height;
                height += options.getRowGap();
            }
        }
        container.setPreferredSize(new Dimension(size.width, height));
        container.revalidate();
        container.repaint();
    }

    private CheckItemsWrapperPanel findCheckItemsWrapperPanel(CheckGroup checkGroup) {
        // Returns the first item panel whose key equals the group's key. If none matches it
        // returns null, and expandPanel then does nothing.
        return wrapperPanels.stream()
                .filter(panel -> panel.getKey().equals(checkGroup.getKey()))
                .findFirst()
                .orElse(null);
    }

}
