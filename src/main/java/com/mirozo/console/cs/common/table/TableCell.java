/*
 * Fixed-width cell that stretches its single child across its full width and centres it
 * vertically; a preferred height of 0 leaves the height to the enclosing row layout.
 */
package com.mirozo.console.cs.common.table;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class TableCell extends JPanel {

    public TableCell(int width, JComponent subComp) {
        setLayout(new SpringLayout());
        setPreferredSize(new Dimension(width, 0));
        setOpaque(false);
        add(subComp);

        SpringLayout sl = (SpringLayout) getLayout();
        sl.putConstraint(SpringLayout.WEST, subComp, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, subComp, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.VERTICAL_CENTER, subComp, 0, SpringLayout.VERTICAL_CENTER, this);
    }

}
