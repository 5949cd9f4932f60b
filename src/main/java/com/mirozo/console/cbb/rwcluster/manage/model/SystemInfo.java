/*
 * Carries the host's version, memory, disk and CPU details as plain strings, with Lombok
 * accessors.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import lombok.Data;

@Data
public class SystemInfo {

    private String versionInfo;

    private String memoryInfo;

    private String diskInfo;

    //cpu核数
    private String cpuCounts;

    private String cpuModelName;

    //CPU 主频
    private String cpuMHz;

}
