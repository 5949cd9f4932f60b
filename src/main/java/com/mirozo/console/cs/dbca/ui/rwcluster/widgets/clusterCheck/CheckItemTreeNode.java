/*
 * Builds one transparent row panel for a check item: a fixed-width name label carrying a status
 * icon, followed by a label with the item's message. The icon comes from the item's check status:
 * ERROR and WARNING get their own icons, and every other status falls back to the success icon.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterCheck;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cs.common.utils.Icons;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 描述：检测项节点
 */
public class CheckItemTreeNode extends JPanel {

    private int iconWidth = 16;
    private int iconHeight = 16;
    /**
     * Fixed name width, so the message labels of rows stacked in a tree all start at the same x
     * position.
     */
    private int nameLabelWidth = 200;

    public CheckItemTreeNode(CheckItem checkItem) {
        init(checkItem);
    }

    private void init(CheckItem checkItem) {
        // Left-aligned flow with a 5 px horizontal gap and no vertical gap, so the row is no
        // taller than its tallest label.
        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        setOpaque(false);

        ImageIcon icon = getItemIcon(checkItem);
        JLabel label = new JLabel(checkItem.getName());
        // The name label's height is taken from the icon height (16), not from the text.
        label.setPreferredSize(new Dimension(nameLabelWidth, iconHeight));
        label.setIcon(icon);

        JLabel msgLabel = new JLabel(checkItem.getMessage());

        add(label);
        add(msgLabel);
    }

    private ImageIcon getItemIcon(CheckItem checkItem) {
        ImageIcon icon;
        switch (checkItem.getCheckStatus()) {
            case ERROR:
                icon = Icons.getErrorIcon(iconWidth, iconHeight);
                break;
            case WARNING:
                icon = Icons.getWarningIcon(iconWidth, iconHeight);
                break;
            default:
                icon = Icons.getSuccessIcon(iconWidth, iconHeight);
                break;
        }
        return icon;
    }
}
