/*
 * Builds a horizontal row for a cluster check item: a 5 px leading gap, a fixed-size name label
 * with a status icon, the item's message, then one blue clickable label for each operation the
 * item offers. Clicking an operation label passes the item's cluster node to that operation's
 * callback. The operation labels are also collected in operationLabelList, and getters expose the
 * labels and sizes to other code.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterCheck;

import com.mirozo.console.cbb.rwcluster.manage.model.ClusterCheckItem;
import com.mirozo.console.cs.common.utils.Icons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OperationClusterTreeNode extends JPanel {
    /**
     * Filled in constructor order, one entry per operation. The public field and the getter return
     * the same list instance.
     */
    public List<JLabel> operationLabelList = new ArrayList<>();
    private int nameLabelWidth = 200;
    private int iconWidth = 16;
    /**
     * Assigned once in the constructor and returned by getLabel and getMsgLabel.
     */
    JLabel label, msgLabel;

    public OperationClusterTreeNode(ClusterCheckItem checkItem) {

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setOpaque(false);

        String checkItemName = checkItem.getName();

        ImageIcon icon = getItemIcon(checkItem, iconWidth);
        label = new JLabel(checkItemName);
        label.setIcon(icon);
        // Preferred, minimum and maximum sizes are all set because BoxLayout honours the maximum
        // size. Without them the name label could stretch or shrink, and the messages of stacked
        // rows would not line up. The height reuses the 16 px icon width.
        label.setPreferredSize(new Dimension(nameLabelWidth, iconWidth));
        label.setMinimumSize(new Dimension(nameLabelWidth, iconWidth));
        label.setMaximumSize(new Dimension(nameLabelWidth, iconWidth));
        // This strut is added before the name label, so every row starts with a 5 px gap.
        add(Box.createHorizontalStrut(5));

        msgLabel = new JLabel(checkItem.getMessage());
        add(label);
        add(Box.createHorizontalStrut(5));
        add(msgLabel);


        // Operation labels follow the order of the list, each preceded by a 10 px strut. An empty
        // list leaves only the name and message.
        checkItem.getOperationList().forEach(clusterCheckItemOperation -> {
            JLabel operationLabel = new JLabel(clusterCheckItemOperation.getOperationName());
            operationLabel.setForeground(Color.blue);
            operationLabel.setVisible(true);
            operationLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // getClusterNode is called when the label is clicked, not when the row is
                    // built, so the callback gets the node the item holds at click time.
                    clusterCheckItemOperation.getOperationCallback().accept(checkItem.getClusterNode());
                }
            });
            add(Box.createHorizontalStrut(10));
            operationLabelList.add(operationLabel);
            add(operationLabel);
        });


    }


    /**
     * Same mapping as CheckItemTreeNode: ERROR and WARNING get their own icons, and everything
     * else gets the success icon. The icon is square, with the width used for both sides.
     */
    private ImageIcon getItemIcon(ClusterCheckItem checkItem, int iconWidth) {
        ImageIcon icon;
        switch (checkItem.getCheckStatus()) {
            case ERROR:
                icon = Icons.getErrorIcon(iconWidth, iconWidth);
                break;
            case WARNING:
                icon = Icons.getWarningIcon(iconWidth, iconWidth);
                break;
            default:
                icon = Icons.getSuccessIcon(iconWidth, iconWidth);
                break;
        }
        return icon;
    }

    public List<JLabel> getOperationLabelList() {
        return operationLabelList;
    }

    public int getNameLabelWidth() {
        return nameLabelWidth;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public JLabel getLabel() {
        return label;
    }

    public JLabel getMsgLabel() {
        return msgLabel;
    }

}
