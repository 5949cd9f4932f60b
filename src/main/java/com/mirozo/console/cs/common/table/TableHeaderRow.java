/*
 * Table row preset to 30 pixels high, with light grey (242, 242, 243) passed for both colors that
 * TableRow accepts.
 */
package com.mirozo.console.cs.common.table;

import java.awt.Color;

public class TableHeaderRow extends TableRow {

    private static final int DEFAULT_HEIGHT = 30;

    public static final Color DEFAULT_BG_COLOR = new Color(242, 242, 243);

    public TableHeaderRow() {
        super(DEFAULT_HEIGHT, DEFAULT_BG_COLOR, DEFAULT_BG_COLOR);
    }
}
