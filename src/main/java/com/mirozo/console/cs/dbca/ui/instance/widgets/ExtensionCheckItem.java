/*
 * One row of an extension picker: a checkbox built from an Extension, followed by the extension's
 * name as a clickable label. Ticking calls onChange and clicking the name calls onView, each with
 * this item, so the caller can read isSelected and getExtension.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

import com.mirozo.console.cbb.instance.extension.model.Extension;
import com.mirozo.swing.checkbox.KCheckbox;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ExtensionCheckItem extends JPanel {


    private KCheckbox checkbox;
    private Extension extension;


    public ExtensionCheckItem(Extension extension, boolean isSelected, Consumer<ExtensionCheckItem> onChange, Consumer<ExtensionCheckItem> onView) {
        super();
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Fixed 26-pixel height with unbounded maximum width, so a vertical box layout stretches
        // rows sideways but never makes them taller.
        int height = 26;
        setMaximumSize(new Dimension(Short.MAX_VALUE, height));
        setMinimumSize(new Dimension(0, height));
        setPreferredSize(new Dimension(0, height));
        setOpaque(false);

        this.extension = extension;
        // This alias is needed because inside the anonymous MouseAdapter below, this refers to the
        // adapter.
        ExtensionCheckItem checkItem = this;
        checkbox = new KCheckbox(extension);
        checkbox.setSelected(isSelected);
        // Both callbacks are optional, and null ones are skipped.
        checkbox.onChange(o -> {
            // The choice stays on the extension, so a list rebuilt by a search shows it again.
            extension.setInstalled(checkbox.isSelected());
            if (onChange != null) {
                onChange.accept(checkItem);
            }
        });

        JLabel itemText = new JLabel(extension.getName());
        itemText.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        itemText.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (onView != null) {
                    onView.accept(checkItem);
                }
            }
        });

        this.add(checkbox);
        this.add(itemText);

    }


    /**
     * Reads the checkbox each time, so it reflects the user's latest tick.
     */
    public boolean isSelected() {
        return checkbox.isSelected();
    }

    public Extension getExtension() {
        return extension;
    }


}
