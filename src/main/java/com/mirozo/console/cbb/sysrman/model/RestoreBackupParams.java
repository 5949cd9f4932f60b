package com.mirozo.console.cbb.sysrman.model;

import com.mirozo.console.cbb.sysrman.enums.RestoreTablespaceEnum;
import com.mirozo.console.cbb.sysrman.enums.RestoreTypeEnum;

import lombok.Data;

/**
 * 还原参数
 */
@Data
public class RestoreBackupParams {
    /**
     * 备份链id，与backupDataDir二选一
     */
    private String backupId;
    /**
     * 是否是备份数据目录
     */
    private boolean isBackupData = false;
    /**
     * 用于还原的备份数据目录，与backupId二选一
     */
    private String backupDataDir;
    /**
     * 还原类型（最新，备份集，时间点，事务id）
     */
    private RestoreTypeEnum restoreType = RestoreTypeEnum.NEWEST;
    /**
     * 还原备份集参数
     */
    private String set;
    /**
     * 还原时间点参数
     */
    private String time;
    /**
     * 还原事务id参数
     */
    private String xid;
    /**
     * 还原后重启
     */
    private boolean isRestart = false;
    /**
     * 表空间还原方式
     */
    private RestoreTablespaceEnum restoreTablespace = RestoreTablespaceEnum.NONE;
    /**
     * 恢复指定表空间
     */
    private String tablespaceName;
    /**
     * 重定向目录
     */
    private String redirectDir;
}
