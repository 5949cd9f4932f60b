/*
 * Shows the items of a license as a table, one row per LicenseFileInfoItem, with the item's key,
 * status and value in three columns. The column list and the row conversion must keep the same
 * order, or values land under the wrong headings.
 */
package com.mirozo.console.cs.license;

import com.mirozo.console.cbb.common.kes.model.LicenseFileInfoItem;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.table.KActionTable;
import com.mirozo.swing.table.KTableColumn;
import com.mirozo.swing.table.TableOptions;

import java.util.ArrayList;
import java.util.List;

public class LicenseItemsTable extends KActionTable<LicenseFileInfoItem> {

	public LicenseItemsTable() {
		super(new TableOptions());
	}

	@Override
	protected List<KTableColumn> supplyTableColumns(TableOptions tableOptions) {
		List<KTableColumn> columns = new ArrayList<>();
		// Each column gets a localized heading and a numeric size argument (70, 20 and 200). The
		// order here fixes which index of the row array from toTableRow each heading labels.
		columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.ITEM_NAME"), 70));
		columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.ITEM_STATUS"), 20));
		columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.ITEM_VALUE"), 200));
		return columns;
	}

	@Override
	protected Object[] toTableRow(LicenseFileInfoItem t) {
		// The order key, status, value matches the three columns from supplyTableColumns. Adding
		// or moving a value here needs the same change there.
		List<Object> rowData = new ArrayList<>();
		rowData.add(t.getKey());
		rowData.add(t.getStatus());
		rowData.add(t.getValue());
		return rowData.toArray();
	}
}
