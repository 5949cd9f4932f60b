/*
 * Builds an empty-state placeholder: a transparent panel holding a label that shows an icon of the
 * given size with the text beneath it, kept centred in whatever space the panel gets.
 */
package com.mirozo.swing;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class KUIWidgets {
    public static JComponent empty(Dimension size, String text){
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);

        JLabel emptyLabel = new JLabel();
        emptyLabel.setText(text);
        emptyLabel.setIcon(UIIcons.getEmpty(size.width, size.height));
        // Centres the text horizontally and places it under the icon rather than beside it.
        emptyLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        emptyLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        container.add(emptyLabel);

        // Pinning both centres to the container's centres keeps the label at its preferred size in
        // the middle on any resize.
        SpringLayout sl = (SpringLayout) container.getLayout();
        sl.putConstraint(
                SpringLayout.HORIZONTAL_CENTER,
                emptyLabel,
                0,
                SpringLayout.HORIZONTAL_CENTER,
                container
        );
        sl.putConstraint(
                SpringLayout.VERTICAL_CENTER,
                emptyLabel,
                0,
                SpringLayout.VERTICAL_CENTER,
                container
        );
        return container;
    }
}
