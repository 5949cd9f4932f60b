/*
 * Backup schedule request that adds day and hour settings for full, differential and incremental
 * backups to the common backup fields, each with a preset default.
 */
package com.mirozo.console.cbb.sysrman.model;

import com.mirozo.console.cbb.sysrman.SysrmanDefaultValue;
import lombok.Data;

// 修改备份计划参数
@Data
public class ChangeBackupTaskParams extends BackupParams {
    /**
     * Defaults apply when a caller sets nothing: a request with only backupId keeps full at 7 days
     * and hour 2, incremental at 1 day and hour 4, and differential at 0 days and hour 3; no range
     * check is made on any of them.
     */
    private int crondFullDays = SysrmanDefaultValue._CROND_FULL_DAYS;
    private int crondDiffDays = SysrmanDefaultValue._CROND_DIFF_DAYS;
    private int crondIncrDays = SysrmanDefaultValue._CROND_INCR_DAYS;
    private int crondFullHour = SysrmanDefaultValue._CROND_FULL_HOUR;
    private int crondDiffHour = SysrmanDefaultValue._CROND_DIFF_HOUR;
    private int crondIncrHour = SysrmanDefaultValue._CROND_INCR_HOUR;

    public int getCrondFullDays() {
        return crondFullDays;
    }

    public int getCrondDiffDays() {
        return crondDiffDays;
    }

    public int getCrondIncrDays() {
        return crondIncrDays;
    }

    public int getCrondFullHour() {
        return crondFullHour;
    }

    public int getCrondDiffHour() {
        return crondDiffHour;
    }

    public int getCrondIncrHour() {
        return crondIncrHour;
    }

    public void setCrondFullDays(int crondFullDays) {
        this.crondFullDays = crondFullDays;
    }

    public void setCrondDiffDays(int crondDiffDays) {
        this.crondDiffDays = crondDiffDays;
    }

    public void setCrondIncrDays(int crondIncrDays) {
        this.crondIncrDays = crondIncrDays;
    }

    public void setCrondFullHour(int crondFullHour) {
        this.crondFullHour = crondFullHour;
    }

    public void setCrondDiffHour(int crondDiffHour) {
        this.crondDiffHour = crondDiffHour;
    }

    public void setCrondIncrHour(int crondIncrHour) {
        this.crondIncrHour = crondIncrHour;
    }
}
