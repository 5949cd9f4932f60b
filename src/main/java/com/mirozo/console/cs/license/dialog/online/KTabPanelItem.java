/*
 * A clickable tab header: a transparent panel 40 pixels high whose bold 14-point title is centred
 * by SpringLayout constraints. A mouse listener shows a hand cursor on hover and, on click, passes
 * this item to the onClick consumer, which KTabPanel uses to select the tab. active and inactive
 * draw a 3-pixel bottom line in the primary colour or in white, each combined with the same
 * 5-pixel empty inset.
 */
package com.mirozo.console.cs.license.dialog.online;

import com.mirozo.swing.KStyles;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;

public class KTabPanelItem extends JPanel {
    private String key;
    private String text;
    private Consumer<KTabPanelItem> onClick;

    /**
     * Shared by both selection borders, so the padding stays the same when only the line colour
     * changes.
     */
    private Border insetsBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);


    public KTabPanelItem(String key, String text) {
        this.key = key;
        this.text = text;
        init();
    }

    private void init() {
        setLayout(new SpringLayout());
        setOpaque(false);
        // A width of 0 leaves the width to the parent's layout; KTabPanel's GridLayout stretches
        // each item to an equal cell.
        setPreferredSize(new Dimension(0, 40));

        JLabel title = new JLabel(text);
        title.setFont(title.getFont().deriveFont(Font.BOLD, 14.0f));
        add(title);

        SpringLayout layout = (SpringLayout)getLayout();
        layout.putConstraint(SpringLayout.HORIZONTAL_CENTER, title, 0, SpringLayout.HORIZONTAL_CENTER, this);
        layout.putConstraint(SpringLayout.VERTICAL_CENTER, title, 0, SpringLayout.VERTICAL_CENTER, this);
        // Captured so the anonymous listener can hand this item, not the listener itself, to
        // onClick.
        KTabPanelItem self = this;
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                KTabPanelItem.this.setCursor(Cursor.getDefaultCursor());
                KTabPanelItem.this.repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                KTabPanelItem.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                KTabPanelItem.this.repaint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks that arrive before setOnClick is called are ignored.
                if (KTabPanelItem.this.onClick != null) {
                    KTabPanelItem.this.onClick.accept(self);
                }
            }
        });
    }

    public void active() {
        // No border is set until active or inactive is first called, so a new item has neither
        // bottom line nor inset.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, KStyles.PRIMARY_COLOR), insetsBorder));
    }

    public void inactive() {
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, Color.WHITE), insetsBorder));
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public void setOnClick(Consumer<KTabPanelItem> onClick) {
        this.onClick = onClick;
    }
}
