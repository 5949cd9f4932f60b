/*
 * Holds WAL directory, disk, file count, size, latest files and one history file's name and
 * content.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import lombok.Data;

@Data
public class SysWalInfo {

    private String sysWalDir;

    private String sysWalDiskInfo;

    /**
     * Count and size are stored as text, not numbers.
     */
    private String sysWalFilesNum;

    private String sysWalFilesSize;

    private String latestFiles;

    private String historyFileName;

    private String historyFileContent;
}
