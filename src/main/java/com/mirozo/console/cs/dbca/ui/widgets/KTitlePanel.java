/*
 * Panel that draws a titled border around its children and has a fixed preferred height.
 */
package com.mirozo.console.cs.dbca.ui.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class KTitlePanel extends JPanel {

    /**
     * @param height      带标题的 Panel 的高度
     */
    public KTitlePanel(String title, int height, JComponent ...children) {
        setLayout(children.length > 1 ? new BoxLayout(this, BoxLayout.Y_AXIS) : new BorderLayout());
        setOpaque(false);

        TitledBorder titledBorder = BorderFactory.createTitledBorder(title);
        this.setBorder(titledBorder);
        // A preferred width of Short.MAX_VALUE lets parent layouts stretch the panel across the
        // full width, while the height stays at the given value.
        this.setPreferredSize(new Dimension(Short.MAX_VALUE, height));

        // Children are added in the given order: a single child fills the panel under BorderLayout,
        // several children are stacked vertically.
        for (JComponent child : children) {
            add(child);
        }
    }
}
