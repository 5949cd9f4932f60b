/*
 * Declares the operations on sys_rman backup tasks: listing and checking the creation steps,
 * creating a task, scheduling it or changing its settings, creating the backup database user,
 * removing a task, running manual, merge and expire operations, and reading the saved tasks and
 * their backup sets. Results come back as ManagerResult or ManagerDataResult, and long-running
 * steps report progress through Consumer callbacks.
 */
package com.mirozo.console.cbb.sysrman;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.kes.model.BackupSet;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.sysrman.model.ChangeBackupTaskParams;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cbb.sysrman.model.CreateBackupUserParams;
import com.mirozo.console.cbb.sysrman.model.ExpireBackupParams;
import com.mirozo.console.cbb.sysrman.model.ManualBackupParams;
import com.mirozo.console.cbb.sysrman.model.MergeBackupParams;
import com.mirozo.console.cbb.sysrman.model.RemoveBackupParams;
import com.mirozo.console.cbb.sysrman.model.ScheduleBackupParams;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;

import java.util.List;
import java.util.function.Consumer;

public interface SysrmanBackupManager {

    List<ActionLog> getBackupActions(CreateBackupParams params);

    ManagerDataResult<List<CheckItem>> checkBackupParams(CreateBackupParams params);

    ManagerResult createBackup(CreateBackupParams params, Consumer<ActionLog> actionCallback, Consumer<String> logCallback);

    ManagerResult scheduleBackup(ScheduleBackupParams params, Consumer<String> logCallback);

    ManagerResult updateBackupTaskParams(ChangeBackupTaskParams params, Consumer<String> logCallback);

    ManagerResult createBackupUser(CreateBackupUserParams params, Consumer<String> logCallback);

    ManagerResult removeBackup(RemoveBackupParams params, Consumer<String> logCallback);

    ManagerResult manualBackup(ManualBackupParams params, Consumer<String> logCallback);

    ManagerResult mergeBackup(MergeBackupParams params, Consumer<String> logCallback);

    ManagerResult expireBackup(ExpireBackupParams params, Consumer<String> logCallback);

    /**
     * The owner id is the instance or cluster id the tasks belong to.
     */
    ManagerDataResult<List<BackupPersistenceObject>> getBackups(String ownerId);

    ManagerDataResult<BackupSet> getBackupSet(String backupId);
}
