/*
 * Reuses every backup parameter unchanged for scheduled backups and adds no fields.
 */
package com.mirozo.console.cbb.sysrman.model;

import lombok.Data;

@Data
public class ScheduleBackupParams extends BackupParams {
}
