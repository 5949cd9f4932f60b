/*
 * Shows authentication entries as table rows with type, database, user, IP address and method
 * columns, plus an action column holding Edit and Delete links. supplyTableColumns defines the
 * columns, and toTableRow maps each AuthParamsRecord to cells in the same order. Edit hands the
 * row's record to the consumer given at construction, while Delete removes the row from the table
 * directly.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.table.ActionColumnItem;
import com.mirozo.swing.table.KActionTable;
import com.mirozo.swing.table.KTableColumn;
import com.mirozo.swing.table.TableOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class AuthParamsTable extends KActionTable<AuthParamsRecord> {

    /**
     * Called with the clicked row's record; it may be null, in which case Edit does nothing.
     */
    private Consumer<AuthParamsRecord> onEdit;


    public AuthParamsTable(Consumer<AuthParamsRecord> onEdit) {
        // Row selection is turned off, so rows are acted on only through the action column.
        super(new TableOptions().buildRowSelectionAllowed(false));
        this.onEdit = onEdit;
    }


    @Override
    protected List<KTableColumn> supplyTableColumns(TableOptions options) {
        List<KTableColumn> columns = new ArrayList<>();
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.AUTH_TYPE")));
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.AUTH_DATABASE")));
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.AUTH_USER")));
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.AUTH_IP_ADDRESS"), 100));
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.AUTH_METHOD"), 100));

        KTableColumn actionColumn = new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION"));
        ActionColumnItem editAction = new ActionColumnItem(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.EDIT"), rowIndex -> {
            // The record is stamped with its current row index so the handler gets the position
            // along with the data.
            AuthParamsRecord record = super.getRecord(rowIndex);
            record.setRowIndex(rowIndex);
            if(onEdit != null){
                onEdit.accept(record);
            }
        });


        // Delete never calls onEdit and removes the row from the table at once.
        ActionColumnItem deleteAction = new ActionColumnItem(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DELETE"), rowIndex -> super.removeRecord(rowIndex));

        actionColumn.getActionColumnItems().add(editAction);
        actionColumn.getActionColumnItems().add(deleteAction);

        columns.add(actionColumn);

        return columns;
    }

    @Override
    protected Object[] toTableRow(AuthParamsRecord record) {
        // The cell order must match the column order above; the trailing empty string fills the
        // action column, whose links come from its ActionColumnItems.
        return new Object[]{
                record.getType(),
                record.getDatabase(),
                record.getUser(),
                record.getIpAddress(),
                record.getAuthMethod(),
                ""
        };
    }
}
