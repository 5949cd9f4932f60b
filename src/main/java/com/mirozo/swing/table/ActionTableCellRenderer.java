/*
 * Renders a table cell as a row of clickable link-coloured labels, one per ActionColumnItem. It
 * also keeps each row's most recently rendered labels so other code can find them with
 * getActionComponents. A cell whose value is an ActionColumnValue with isShow false renders empty,
 * and that row's labels are dropped. The label listeners expect an ActionClickEvent, built with
 * ActionClickEvent.build, so they can pass the row index to the item's callback.
 */
package com.mirozo.swing.table;

import com.mirozo.swing.KStyles;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ActionTableCellRenderer implements TableCellRenderer {
    private final List<ActionColumnItem> actionItems;

    /**
     * Labels from the last paint of each row, keyed by view row index. A row that has never been
     * painted, or is hidden, has no entry.
     */
    private Map<Integer, List<JComponent>> rowActionCompMap = new HashMap<>();

    public ActionTableCellRenderer(List<ActionColumnItem> actionItems) {
        this.actionItems = actionItems;
    }

    /**
     * Returns an empty list instead of null when the row has no rendered labels.
     */
    public List<JComponent> getActionComponents(int row) {
        List<JComponent> actionComponents = rowActionCompMap.get(row);

        return actionComponents != null ? actionComponents : Collections.emptyList();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // A new panel and new labels are built on every render call, so no component is reused
        // between cells.
        JPanel container = new JPanel();

        container.setBackground(Color.white);
        container.setLayout(new BoxLayout(container, BoxLayout.X_AXIS));

        // Only the last row has no bottom line. With 4 rows, rows 0 to 2 get a 1-pixel line and
        // row 3 gets none.
        int bottomBorderWidth = row < (table.getRowCount() - 1) ? 1 : 0;

        container.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, bottomBorderWidth, 0, Color.DARK_GRAY),
                BorderFactory.createEmptyBorder(0, 5, 0, 5)
        ));

        // Any other value, null included, shows every action.
        if (value != null && value instanceof ActionColumnValue) {
            ActionColumnValue actionColumnValue = (ActionColumnValue) value;
            if (!actionColumnValue.isShow()) {
                rowActionCompMap.remove(row);
                return container;
            }
        }

        List<JComponent> actionComponents = createActionLabels(actionItems);

        // Replaces the row's previous labels, so getActionComponents always returns those from the
        // latest paint.
        rowActionCompMap.put(row, actionComponents);

        for (int i = 0; i < actionComponents.size(); i++) {
            container.add(actionComponents.get(i));

            // Puts a 5-pixel gap between labels but not after the last one. Three actions give
            // gaps after the first and second labels.
            if (actionItems.size() > 1 && i < (actionItems.size() - 1)) {
                container.add(Box.createHorizontalStrut(5));
            }
        }

        return container;
    }

    private List<JComponent> createActionLabels(List<ActionColumnItem> actionItems) {
        return actionItems.stream().map(actionItem -> {
            JLabel actionLabel = new JLabel(actionItem.getActionTitle());

            actionLabel.setForeground(KStyles.LINK_COLOR);
            actionLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // The event must be an ActionClickEvent, because the row index comes from it
                    // rather than from the label.
                    ActionClickEvent actionClickEvent = (ActionClickEvent) e;
                    actionItem.getClickCallback().accept(actionClickEvent.getRowIndex());
                }
            });

            return actionLabel;
        }).collect(Collectors.toList());
    }
}
