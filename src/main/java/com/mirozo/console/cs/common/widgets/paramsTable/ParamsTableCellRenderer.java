/*
 * Default cell renderer of the parameter table.
 */
package com.mirozo.console.cs.common.widgets.paramsTable;

import javax.swing.table.DefaultTableCellRenderer;

public class ParamsTableCellRenderer extends DefaultTableCellRenderer {
}
