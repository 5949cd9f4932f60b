/*
 * Flat model of one backup within a set, filled by BackupSetParse; Lombok @Data generates its
 * accessors, equals, hashCode and toString.
 */
package com.mirozo.console.cbb.common.kes.model;

import com.mirozo.console.cbb.common.kes.enums.BackupTypeEnum;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class BackupSetRecord {
    // 备份标签
    private String id;
    // 备份类型
    private BackupTypeEnum backupType;
    // 开始
    private long startTimestamp;
    // 结束
    private long stopTimestamp;
    private String startWal;
    private String stopWal;
    // 数据大小
    private long databaseSize;
    // 增量数据大小
    private long databaseBackupSize;
    private long backupSetSize;
    private long backupSize;
    // 引用集
    private List<String> backupReferenceList = new ArrayList<>();
    // 前置集
    private String prior;
}
