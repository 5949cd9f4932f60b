/*
 * Shows persistence instances as a five-column table: name, port, data directory, localized
 * running status and creation time. The base KAbstractTable asks supplyTableColumns for the
 * headers and toTableRow for each record's cells. Both methods must therefore keep the same column
 * order.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.table.KAbstractTable;
import com.mirozo.swing.table.KTableColumn;
import com.mirozo.swing.table.TableOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class InstancesTable extends KAbstractTable<PersistenceInstance> {

    public InstancesTable() {
        super();
    }

    /**
     * Passes the callback to the base table's record-selection hook. The no-argument constructor
     * leaves that hook unset.
     */
    public InstancesTable(Consumer<PersistenceInstance> onSelectRow) {
        super();
        super.setOnSelectedRecord(onSelectRow);
    }

    @Override
    protected List<KTableColumn> supplyTableColumns(TableOptions options) {
        List<KTableColumn> columns = new ArrayList<>();
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.INSTANCE_NAME")));
        // The port and status columns are built with an extra argument of 10, while the other
        // columns use the one-argument constructor.
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.PORT"), 10));
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DATA_DIR")));
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.PARAMS.STATUS"), 10));
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CREATE_TIME")));
        return columns;
    }

    @Override
    protected Object[] toTableRow(PersistenceInstance record) {
        // Element order matches the column list. isStart picks the localized start or stop label,
        // so the status cell shows text and not a boolean.
        return new Object[] {
                record.getInstanceName(), record.getPort(), record.getDataDirectory(),
                record.isStart() ? KConsoleResourceBundleUtils.getI18nStr("INSTANCE.PARAMS.STATUS_START") : KConsoleResourceBundleUtils.getI18nStr("INSTANCE.PARAMS.STATUS_STOP"),
                record.getCreateTime()
        };
    }

}
