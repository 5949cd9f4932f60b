package com.mirozo.console.cbb.sysrman.model;

import lombok.Data;

// 移除备份配置
@Data
public class RemoveBackupParams extends BackupParams {
}
