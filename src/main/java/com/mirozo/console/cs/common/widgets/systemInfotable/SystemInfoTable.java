/*
 * Shows whitespace-aligned text output as a table. The first line of the text supplies the column
 * headers and every later line becomes one row. Each line is split on runs of spaces. The same
 * string reaches the column builder through SystemInfoTableOptions, while the constructor adds the
 * rows.
 */
package com.mirozo.console.cs.common.widgets.systemInfotable;

import com.mirozo.swing.table.KAbstractTable;
import com.mirozo.swing.table.KTableColumn;
import com.mirozo.swing.table.TableOptions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * @Description: 系统信息表格
 */
public class SystemInfoTable extends KAbstractTable<String>  {

    public SystemInfoTable(String systemInfo) {
        super(new SystemInfoTableOptions(systemInfo));
        // Lines are split on "\n" only, so a trailing "\r" from CRLF text stays attached to the
        // last cell of each row.
        String[] lines=systemInfo.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if(i>0){
                addRecord(lines[i]);
            }
        }
    }

    @Override
    protected List<KTableColumn> supplyTableColumns(TableOptions tableOptions) {
        // The cast holds only because this class always passes a SystemInfoTableOptions to super;
        // the text it carries is the same string the constructor later splits into rows.
        SystemInfoTableOptions options = (SystemInfoTableOptions)tableOptions;
        String memoryInfo = options.getMemoryInfo();
        String[] lines = memoryInfo.split("\n");
        if(lines.length>0){
            // For example, a header "Mem: total used" yields three columns named "Mem:", "total"
            // and "used".
            String[] items = splitLine(lines[0]);
            return Arrays.stream(items).map(KTableColumn::new).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private String[] splitLine(String line) {
        // One or more spaces form a single separator, so "a   b" gives ["a", "b"]. A line that
        // begins with a space yields an empty first cell.
        return line.split(" +");
    }

    @Override
    protected Object[] toTableRow(String str) {
        // The cells come from the same splitting as the headers, so a row lines up with the
        // columns only when it has the same number of space-separated fields as the header.
        return splitLine(str);
    }
}
