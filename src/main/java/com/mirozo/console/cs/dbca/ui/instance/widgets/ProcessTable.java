/*
 * Shows process steps and their status in a two-column table with centred cells. addActions
 * replaces the whole record list. updateAction later finds the row whose record has the same key
 * and passes the new record to the base table. The status column is drawn by statusCellRender,
 * which turns the ProcessActionStatus in the row into an icon plus localized text.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.table.KAbstractTable;
import com.mirozo.swing.table.KTableColumn;
import com.mirozo.swing.table.TableOptions;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ProcessTable extends KAbstractTable<ProcessActionRecord> {

    /**
     * Width and height in pixels used for all three status icons.
     */
    private static final int ICON_SIZE = 15;

    public ProcessTable() {
        super(new TableOptions().buildCellAlignment(SwingConstants.CENTER));
    }

    @Override
    protected List<KTableColumn> supplyTableColumns(TableOptions options) {
        List<KTableColumn> columns = new ArrayList<>();
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_STEP"), false));
        // A custom renderer is needed because toTableRow puts the enum itself, not text, into the
        // second cell.
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.STATUS")).buildCellRender(ProcessTable::statusCellRender));
        return columns;
    }

    @Override
    protected Object[] toTableRow(ProcessActionRecord record) {
        return new Object[]{ record.getName(), record.getActionStatus() };
    }

    private static ImageIcon getActionIcon(ProcessActionStatus actionStatus) {
        ImageIcon icon = null;
        // UNDO falls to the default branch and gets no icon, so only its text label is shown.
        switch (actionStatus) {
            case DOING:
                icon = Icons.getProcessingIcon(ICON_SIZE, ICON_SIZE);
                break;
            case DONE_SUCCESS:
                icon = Icons.getProcessSuccessIcon(ICON_SIZE, ICON_SIZE);
                break;
            case DONE_FAILED:
                icon = Icons.getProcessErrorIcon(ICON_SIZE, ICON_SIZE);
                break;
            default:
                break;
        }

        return icon;
    }

    private static Component statusCellRender(Object value) {
        // Puts 8 pixels between the icon and the text and a vertical gap of -2.
        JPanel container = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, -2));
        container.setOpaque(false);
        // The cast relies on toTableRow always putting a ProcessActionStatus into this column.
        ProcessActionStatus actionStatus = (ProcessActionStatus) value;
        ImageIcon icon = getActionIcon(actionStatus);
        if (icon != null) {
            JLabel iconLabel = new JLabel(icon);
            container.add(iconLabel);
        }
        JLabel textLabel = new JLabel(actionStatus.getTitle());
        container.add(textLabel);
        return container;
    }

    public void addActions(List<ProcessActionRecord> processActions) {
        super.setRecords(processActions);
    }

    /**
     * Matches by key, not by object identity, so a new record carrying a step's key finds that
     * step's row. The first match wins, and -1 is returned when no row matches.
     */
    private int findRow(ProcessActionRecord action) {
        List<ProcessActionRecord> records = super.getRecords();
        for(int i=0; i<records.size(); i++) {
            ProcessActionRecord processAction = records.get(i);
            if (processAction.getKey().equals(action.getKey())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Callers report progress by passing a record with the step's key and its new status. The row
     * index passed to updateRecord comes from findRow.
     */
    public void updateAction(ProcessActionRecord action) {
        int rowIndex = this.findRow(action);
        super.updateRecord(rowIndex, action);
    }

}
