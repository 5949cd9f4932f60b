/*
 * Table cell renderer that shows an ActionStatus as a centered icon plus its title, and any other
 * value as plain centered text. One JLabel instance is reused for every cell, so each call sets
 * the text and, where it can, the icon before returning itself.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterDeploy;

import com.mirozo.console.cbb.common.action.ActionStatus;
import com.mirozo.console.cs.common.utils.Icons;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class IconTextNotBoldDeployTableCellRender extends JLabel implements TableCellRenderer {
    public IconTextNotBoldDeployTableCellRender() {
        setHorizontalAlignment(CENTER);
        setVerticalAlignment(CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        if (value instanceof ActionStatus) {
            ActionStatus status = (ActionStatus) value;
            setStatusIcon(status);
            setText(status.getTitle());
        } else {
            // The label is shared by all cells. Clearing the icon keeps an icon left over from a
            // status cell off string cells. A null value passes the cast and leaves the text
            // empty.
            setIcon(null);
            setText((String) value);
        }
        return this;
    }

    /**
     * STARTED, SUCCESS and FAILED each map to a 15 px icon. Any other status clears the icon, so
     * no icon from the last cell painted with this shared label is left behind.
     */
    public void setStatusIcon(ActionStatus status) {
        int iconSize = 15;
        switch (status) {
            case STARTED:
                setIcon(Icons.getProcessingIcon(iconSize, iconSize));
                break;
            case SUCCESS:
                setIcon(Icons.getProcessSuccessIcon(iconSize, iconSize));
                break;
            case FAILED:
                setIcon(Icons.getProcessErrorIcon(iconSize, iconSize));
                break;
            default:
                setIcon(null);
        }
    }
}
