/*
 * Text table for the console: headers and rows of cells, drawn by toString as a grid of "+", "-"
 * and "|" with each column as wide as its widest cell, ending in a line break. A null cell prints as empty.
 */
package com.mirozo.console.cli.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PrettyTable {

    private final String[] headers;

    private final List<String[]> rows = new ArrayList<>();

    public PrettyTable(String... headers) {
        this.headers = headers;
    }

    public void addRow(String... cells) {
        rows.add(cells);
    }

    @Override
    public String toString() {
        int[] widths = new int[headers.length];
        for (int i = 0; i < headers.length; i++) {
            widths[i] = cell(headers, i).length();
        }
        for (String[] row : rows) {
            for (int i = 0; i < headers.length; i++) {
                widths[i] = Math.max(widths[i], cell(row, i).length());
            }
        }
        StringBuilder divider = new StringBuilder("+");
        for (int width : widths) {
            divider.append(StringUtils.repeat('-', width + 2)).append('+');
        }
        StringBuilder table = new StringBuilder();
        table.append(divider).append(System.lineSeparator());
        appendLine(table, headers, widths);
        table.append(divider).append(System.lineSeparator());
        for (String[] row : rows) {
            appendLine(table, row, widths);
        }
        table.append(divider).append(System.lineSeparator());
        return table.toString();
    }

    private void appendLine(StringBuilder table, String[] cells, int[] widths) {
        table.append('|');
        for (int i = 0; i < widths.length; i++) {
            table.append(' ').append(StringUtils.rightPad(cell(cells, i), widths[i])).append(" |");
        }
        table.append(System.lineSeparator());
    }

    private String cell(String[] cells, int index) {
        return index < cells.length && cells[index] != null ? cells[index] : "";
    }
}
