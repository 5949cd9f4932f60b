/*
 * Carries the raw multi-line text into the table's column setup; Lombok's @Data generates its
 * getter and setter.
 */
package com.mirozo.console.cs.common.widgets.systemInfotable;

import com.mirozo.swing.table.TableOptions;

import lombok.Data;

/**
 * @Description: 系统信息表格组件选项
 */
@Data
public class SystemInfoTableOptions extends TableOptions {

    /**
     * 内存信息
     */
    private String memoryInfo;

    /**
     * The whole string is kept, header line included, because SystemInfoTable reads its first line
     * for the columns.
     */
    public SystemInfoTableOptions(String memoryInfo) {
        this.memoryInfo = memoryInfo;
    }
}
