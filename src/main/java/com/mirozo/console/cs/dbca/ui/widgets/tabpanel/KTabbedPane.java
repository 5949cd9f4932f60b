/*
 * Tabbed pane that draws each tab title as a transparent, word-wrapping JTextArea, with the
 * selected title in white and the others in black. insertTab builds each title area and gives it a
 * click handler that selects its tab. The change listener set up in the constructor keeps the last
 * selected index in oldPageIndex, reports it to an optional callback and recolours the titles.
 * Apart from the tabs, the pane holds a category-to-items map of configuration items, and
 * getChangeConfItems returns the items that differ from their defaults.
 */
package com.mirozo.console.cs.dbca.ui.widgets.tabpanel;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.instance.managefile.enums.ConfItemCategory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.apache.commons.lang3.StringUtils;

/**
 * KTabbedPane 是一个自定义的 JTabbedPane 实现。
 * 该类提供了一个可定制的标签面板，包含透明背景和自定义标签页布局。
 */
public class KTabbedPane extends JTabbedPane {

    /**
     * Foreground of the selected tab's title; DEFAULT_COLOR below is used for every other title.
     */
    private final Color SELECTED_COLOR = Color.WHITE;

    private final Color DEFAULT_COLOR = Color.BLACK;

    /**
     * Self reference used inside the change listener and the title click handlers.
     */
    private final KTabbedPane tabbedPane;

    private Map<ConfItemCategory, List<ConfItem>> confItemMap;

    /**
     * Index that was selected before the latest change event; it stays -1 while the pane has no
     * tabs, because getSelectedIndex returns -1 then.
     */
    private int oldPageIndex;

    public KTabbedPane() {
        this(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT, null);
    }

    /**
     * Constructs an instance of KTabbedPane with specified parameters.
     *
     * @param tabPlacement    the placement of the tabs (LEFT, RIGHT, etc.)
     * @param tabLayoutPolicy the layout policy for the tabs (WRAP_TAB_LAYOUT or SCROLL_TAB_LAYOUT)
     * @param actionCallback  called with the previously selected index when the selection changes, may be null
     */
    public KTabbedPane(int tabPlacement, int tabLayoutPolicy, Consumer<Integer> actionCallback) {
        super(tabPlacement, tabLayoutPolicy);
        // 设置自定义 UI
        this.setUI(new KTabbedPanelUI());
        // 移除边框
        this.setBorder(BorderFactory.createEmptyBorder());
        // 设置为透明
        this.setOpaque(false);
        tabbedPane = this;
        oldPageIndex = this.getSelectedIndex();
        this.addChangeListener(e -> {
            int selected = tabbedPane.getSelectedIndex();
            // Moving away from -1 does not count as a change. Adding the first tab selects index 0
            // while old is -1, so the callback is skipped and oldPageIndex only becomes 0. That is
            // why insertTab colours the first title itself.
            boolean isChange = oldPageIndex != selected && oldPageIndex != -1;
            if (isChange) {
                if (actionCallback != null) {
                    // The callback receives the index being left, not the new one, and it runs
                    // before the titles are recoloured.
                    actionCallback.accept(oldPageIndex);
                }
                // 按选中状态更新标签颜色
                for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                    // Every tab component must be a JTextArea as made by insertTab; tabs with no
                    // component are skipped.
                    JTextArea l = (JTextArea) tabbedPane.getTabComponentAt(i);
                    if (l != null) {
                        l.setForeground(i == selected ? SELECTED_COLOR : DEFAULT_COLOR);
                    }
                }
                oldPageIndex = selected;
            } else {
                oldPageIndex = selected;
            }
        });
    }

    /**
     * Constructs an instance of KTabbedPane with the specified tab placement.
     *
     * @param tabPlacement the placement of the tabs (LEFT, RIGHT, etc.)
     */
    public KTabbedPane(int tabPlacement) {
        this(tabPlacement, JTabbedPane.WRAP_TAB_LAYOUT, null);
    }

    public KTabbedPane(int tabPlacement, Consumer<Integer> actionCallback) {
        this(tabPlacement, JTabbedPane.WRAP_TAB_LAYOUT, actionCallback);
    }

    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        super.insertTab(title, icon, component, tip, index);
        JTextArea textArea = new JTextArea(title);
        // Fixing the width at 80 pixels makes long titles wrap onto extra lines.
        textArea.setPreferredSize(new Dimension(80, textArea.getPreferredSize().height));
        // 设置自动换行
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setEditable(false);
        // 设置为透明
        textArea.setOpaque(false);
        textArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The text area takes the click itself, so its tab is found by identity at click
                // time; this stays correct after other tabs are inserted or removed.
                Component source = (Component) e.getSource();
                int index = -1;
                for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                    if (tabbedPane.getTabComponentAt(i) == source) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    tabbedPane.setSelectedIndex(index);
                }
            }
        });
        if (this.getTabCount() == 1) {
            textArea.setForeground(SELECTED_COLOR);
        }
        this.setTabComponentAt(index, textArea);
    }

    public List<ConfItem> getChangeConfItems() {
        // Returns an empty list when no map has been set; items are gathered in the map's entry
        // order.
        List<ConfItem> changeConfItems = new ArrayList<>();
        if (confItemMap != null) {
            for (Map.Entry<ConfItemCategory, List<ConfItem>> entry : confItemMap.entrySet()) {
                List<ConfItem> partChangeConfItems = entry.getValue().stream()
                        .filter(this::isChangeConItem)
                        .collect(Collectors.toList());
                changeConfItems.addAll(partChangeConfItems);
            }
        }
        return changeConfItems;
    }

    private boolean isChangeConItem(ConfItem confItem) {
        // Null values count as empty, and an item whose value and option value are both blank is
        // never reported, whatever its defaults. Example: value 100 with default 100, and option
        // value empty with default MB, is reported because the option values differ.
        String value = confItem.getValue() != null ? confItem.getValue().toString() : "";
        String optionValue = confItem.getOptionValue() != null ? confItem.getOptionValue() : "";
        if (StringUtils.isBlank(value) && StringUtils.isBlank(optionValue)) {
            return false;
        }
        String defaultValue = confItem.getDefaultValue() != null ? confItem.getDefaultValue().toString() : "";
        String defaultOptionValue = confItem.getDefaultOptionValue() != null ? confItem.getDefaultOptionValue() : "";
        return !value.equals(defaultValue) || !optionValue.equals(defaultOptionValue);
    }

    public String getSelectedTabName() {
        int selectedIndex = this.getSelectedIndex();
        // Returns the tooltip, not the title, of the selected tab; a tab must be selected, since
        // index -1 is passed straight to getToolTipTextAt.
        return this.getToolTipTextAt(selectedIndex);
    }

    public void setConfItemMap(Map<ConfItemCategory, List<ConfItem>> confItemMap) {
        this.confItemMap = confItemMap;
    }
}
