/*
 * Table of online authorization records showing MAC address, product version, confirmation time
 * and remaining days. An optional action column lets the user change a record's MAC. A click in
 * that column looks up the record by row index and hands it to the consumer set through
 * setOnChangeMac.
 */
package com.mirozo.console.cs.license.dialog;

import com.mirozo.console.cbb.license.online.BBSAuthDataRecord;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.table.ActionColumnItem;
import com.mirozo.swing.table.KActionTable;
import com.mirozo.swing.table.KTableColumn;
import com.mirozo.swing.table.TableOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class OnLineAuthTable extends KActionTable<BBSAuthDataRecord> {

    private Consumer<BBSAuthDataRecord> onChangeMac;

    public OnLineAuthTable(OnLineAuthTableOptions options) {
        super(options);
    }

    @Override
    protected List<KTableColumn> supplyTableColumns(TableOptions tableOptions) {
        OnLineAuthTableOptions options = (OnLineAuthTableOptions) tableOptions;
        List<KTableColumn> columns = new ArrayList<>();
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_MAC_ADDR"), false));
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_PRODUCT_VERSION"), false).buildWidth(60));
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_CONFIRM_TIME"), false));
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_VALID_TIME"), false).buildWidth(30));

        // The flag comes from the options object passed to the constructor.
        if (options.isShowChangeMacBtn()) {
            KTableColumn actionColumn = new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION")).buildWidth(30);
            ActionColumnItem changeMacAction = new ActionColumnItem(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_CHANGE_MAC"), rowIndex -> {
                BBSAuthDataRecord record = super.getRecord(rowIndex);
                // The field is read at click time, so a consumer set after construction still
                // takes effect. With no consumer set, the click does nothing.
                if (this.onChangeMac != null) {
                    this.onChangeMac.accept(record);
                }
            });

            actionColumn.getActionColumnItems().add(changeMacAction);
            columns.add(actionColumn);
        }
        return columns;
    }

    @Override
    protected Object[] toTableRow(BBSAuthDataRecord record) {
        // The values follow the order of the first four columns. The action column has no entry in
        // this array.
        return new Object[]{
                record.getMacAddress(),
                record.getDbVer(),
                record.getCreateTime(),
                record.getRemainingDays()
        };
    }

    public void setOnChangeMac(Consumer<BBSAuthDataRecord> onChangeMac) {
        this.onChangeMac = onChangeMac;
    }
}
