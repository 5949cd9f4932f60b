/*
 * Adds components to a SpringLayout container and pins their edges to stack them vertically, line
 * them up horizontally, or split the space between a fixed part and a stretching part. Every
 * method casts the container's layout to SpringLayout, so any other layout throws
 * ClassCastException. The single-item adders chain each new item to the container's current last
 * child, so they rely on components being added in order through them.
 */
package com.mirozo.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SpringLayout;

public class SpringLayoutUtils {
    public static void addVerticalItem(JComponent container, JComponent item, int gap) {
        // 先更改容器的高度
        Dimension dimension = container.getPreferredSize();
        // Example: a container preferred at 300x100, an item preferred 30 high and a gap of 8 give
        // a new preferred size of 300x138. The gap is counted even for the first item, which is
        // pinned to the top with no gap.
        int height = dimension.height + item.getPreferredSize().height + gap;
        container.setPreferredSize(new Dimension(dimension.width, height));

        SpringLayout layout = (SpringLayout) container.getLayout();
        // The count is read before the add, so the last child is the previously added item.
        int count = container.getComponentCount();
        if (count > 0) {
            Component lastComp = container.getComponent(count - 1);
            layout.putConstraint(SpringLayout.NORTH, item, gap, SpringLayout.SOUTH, lastComp);
        } else {
            layout.putConstraint(SpringLayout.NORTH, item, 0, SpringLayout.NORTH, container);
        }

        layout.putConstraint(SpringLayout.WEST, item, 0, SpringLayout.WEST, container);
        layout.putConstraint(SpringLayout.EAST, item, 0, SpringLayout.EAST, container);
        container.add(item);
    }

    /**
     * Removes the item at index from a column built by addVerticalItem and ties the item below it,
     * if any, gap below the one above. The first item is pinned to the top, so index must be at
     * least 1.
     */
    public static void removeVerticalItem(JComponent container, int index, int gap) {
        container.remove(index);
        if (index < container.getComponentCount()) {
            SpringLayout layout = (SpringLayout) container.getLayout();
            layout.putConstraint(SpringLayout.NORTH, container.getComponent(index), gap,
                    SpringLayout.SOUTH, container.getComponent(index - 1));
        }
    }

    public static void addVerticalItems(JComponent container, List<JComponent> items, int gap) {
        SpringLayout layout = (SpringLayout) container.getLayout();
        for (int i = 0; i < items.size(); i++) {
            // A single item is both first and last, and only its top is pinned; the bottom edge is
            // tied to the container only when there are at least two items.
            boolean isFirst = i == 0, isLast = i == items.size() - 1;

            JComponent item = items.get(i);
            container.add(item);
            layout.putConstraint(SpringLayout.WEST, item, 0, SpringLayout.WEST, container);
            layout.putConstraint(SpringLayout.EAST, item, 0, SpringLayout.EAST, container);

            if (isFirst) {
                layout.putConstraint(SpringLayout.NORTH, item, 0, SpringLayout.NORTH, container);
            } else {
                JComponent preItem = items.get(i - 1);

                // Items are chained to the previous list element, not to the container's last
                // child, so components already in the container are not considered.
                layout.putConstraint(SpringLayout.NORTH, item, gap, SpringLayout.SOUTH, preItem);

                if (isLast) {
                    layout.putConstraint(SpringLayout.SOUTH, item, 0, SpringLayout.SOUTH, container);
                }
            }
        }
    }

    public static void addHorizontalItem(JComponent container, JComponent item, int gap) {
        SpringLayout layout = (SpringLayout) container.getLayout();
        int count = container.getComponentCount();
        if (count > 0) {
            Component lastComp = container.getComponent(count - 1);
            layout.putConstraint(SpringLayout.WEST, item, gap, SpringLayout.EAST, lastComp);
        } else {
            // Unlike the vertical version, the first item is also offset by gap from the
            // container's left edge.
            layout.putConstraint(SpringLayout.WEST, item, gap, SpringLayout.WEST, container);
        }

        // Items stretch to the container's full height.
        layout.putConstraint(SpringLayout.NORTH, item, 0, SpringLayout.NORTH, container);
        layout.putConstraint(SpringLayout.SOUTH, item, 0, SpringLayout.SOUTH, container);
        container.add(item);
    }

    /**
     * The top component keeps its preferred height at the top with full width; the bottom one
     * starts gap pixels below it and fills the rest of the height.
     */
    public static void topFixedAndBottomAdapt(
            JComponent container,
            JComponent topComp,
            JComponent bottomComp,
            int gap
    ) {
        container.add(topComp);
        container.add(bottomComp);
        final SpringLayout sl = (SpringLayout) container.getLayout();
        sl.putConstraint(SpringLayout.WEST, topComp, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.NORTH, topComp, 0, SpringLayout.NORTH, container);
        sl.putConstraint(SpringLayout.EAST, topComp, 0, SpringLayout.EAST, container);

        sl.putConstraint(SpringLayout.WEST, bottomComp, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.NORTH, bottomComp, gap, SpringLayout.SOUTH, topComp);
        sl.putConstraint(SpringLayout.EAST, bottomComp, 0, SpringLayout.EAST, container);
        sl.putConstraint(SpringLayout.SOUTH, bottomComp, 0, SpringLayout.SOUTH, container);
    }

    public static void topAdaptAndBottomFixed(
            JComponent container,
            JComponent topComp,
            JComponent bottomComp,
            int gap
    ) {
        container.add(topComp);
        container.add(bottomComp);
        final SpringLayout sl = (SpringLayout) container.getLayout();
        sl.putConstraint(SpringLayout.WEST, topComp, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.NORTH, topComp, 0, SpringLayout.NORTH, container);
        sl.putConstraint(SpringLayout.EAST, topComp, 0, SpringLayout.EAST, container);
        // The top component's bottom edge ends gap pixels above the bottom component. The top one
        // therefore stretches, while the bottom one keeps its preferred height at the container
        // bottom.
        sl.putConstraint(SpringLayout.SOUTH, topComp, -gap, SpringLayout.NORTH, bottomComp);

        sl.putConstraint(SpringLayout.WEST, bottomComp, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.EAST, bottomComp, 0, SpringLayout.EAST, container);
        sl.putConstraint(SpringLayout.SOUTH, bottomComp, 0, SpringLayout.SOUTH, container);
    }

    public static void leftAdaptAndRightFixed(
            JComponent container,
            JComponent leftComp,
            JComponent rightComp,
            int gap
    ) {
        container.add(leftComp);
        container.add(rightComp);
        final SpringLayout sl = (SpringLayout) container.getLayout();
        sl.putConstraint(SpringLayout.WEST, leftComp, 0, SpringLayout.WEST, container);
        // The left component's right edge is tied to the right component's left edge minus gap. The
        // right component keeps its preferred width against the container's right edge, and the
        // left one takes the remaining width.
        sl.putConstraint(SpringLayout.EAST, leftComp, -gap, SpringLayout.WEST, rightComp);
        sl.putConstraint(SpringLayout.NORTH, leftComp, 0, SpringLayout.NORTH, container);
        sl.putConstraint(SpringLayout.SOUTH, leftComp, 0, SpringLayout.SOUTH, container);

        sl.putConstraint(SpringLayout.EAST, rightComp, 0, SpringLayout.EAST, container);
        sl.putConstraint(SpringLayout.NORTH, rightComp, 0, SpringLayout.NORTH, container);
        sl.putConstraint(SpringLayout.SOUTH, rightComp, 0, SpringLayout.SOUTH, container);
    }
}
