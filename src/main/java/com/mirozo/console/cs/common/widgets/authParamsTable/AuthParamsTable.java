/*
 * Shows authentication rules as a five-column list, one row per AuthParamsRecord built by
 * toTableRow. Row selection is switched off through the options given to the base table.
 */
package com.mirozo.console.cs.common.widgets.authParamsTable;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.table.KActionTable;
import com.mirozo.swing.table.KTableColumn;
import com.mirozo.swing.table.TableOptions;

import java.util.ArrayList;
import java.util.List;

public class AuthParamsTable extends KActionTable<AuthParamsRecord> {

    public AuthParamsTable() {
        // The options are built inline because they must exist before the base constructor runs.
        super((new TableOptions()).buildRowSelectionAllowed(false));
    }

    /**
     * Column order here must match the value order in toTableRow: type, database, user, IP
     * address, method.
     */
    protected List<KTableColumn> supplyTableColumns(TableOptions options) {
        List<KTableColumn> columns = new ArrayList<>();
        KTableColumn authTypeColumn = new KTableColumn(KConsoleResourceBundleUtils
                .getI18nStr("INSTANCE.TEXT.AUTH_TYPE"));
        columns.add(authTypeColumn);
        KTableColumn authDatabaseColumn = new KTableColumn(KConsoleResourceBundleUtils
                .getI18nStr("INSTANCE.TEXT.AUTH_DATABASE"));
        columns.add(authDatabaseColumn);
        KTableColumn authUserColumn = new KTableColumn(KConsoleResourceBundleUtils
                .getI18nStr("INSTANCE.TEXT.AUTH_USER"));
        columns.add(authUserColumn);
        KTableColumn authIpAddressColumn = new KTableColumn(KConsoleResourceBundleUtils
                .getI18nStr("INSTANCE.TEXT.AUTH_IP_ADDRESS"));
        columns.add(authIpAddressColumn);
        KTableColumn authMethodColumn = new KTableColumn(KConsoleResourceBundleUtils
                .getI18nStr("INSTANCE.TEXT.AUTH_METHOD"));
        columns.add(authMethodColumn);
        return columns;
    }

    /**
     * Maps one record to cell values by position against the columns from supplyTableColumns.
     */
    protected Object[] toTableRow(AuthParamsRecord record) {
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
