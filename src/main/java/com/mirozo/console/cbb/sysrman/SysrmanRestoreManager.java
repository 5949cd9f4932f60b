/*
 * Declares the restore operations: checking restore parameters, listing and running the restore
 * steps, and confirming a recovery that is paused.
 */
package com.mirozo.console.cbb.sysrman;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.sysrman.model.ConfirmRecoverParams;
import com.mirozo.console.cbb.sysrman.model.RestoreBackupParams;
import com.mirozo.console.cbb.sysrman.model.RestoreResult;

import java.util.List;
import java.util.function.Consumer;

public interface SysrmanRestoreManager {

    /**
     * Returns the check results as CheckItems before any restore step runs, so callers can stop on
     * a failed item.
     */
    ManagerDataResult<List<CheckItem>> checkRestoreParams(RestoreBackupParams params);

    /**
     * Lists the restore steps for these params, so they can be shown before restoreBackup runs.
     */
    List<ActionLog> getRestoreActions(RestoreBackupParams params);

    /**
     * actionCallback receives step progress and logCallback the text output; on success the data
     * carries a RestoreResult.
     */
    ManagerDataResult<RestoreResult> restoreBackup(RestoreBackupParams params, Consumer<ActionLog> actionCallback, Consumer<String> logCallback);

    /**
     * Resumes a recovery that restoreBackup left paused, reporting its output through logCallback.
     */
    ManagerResult confirmRecover(ConfirmRecoverParams params, Consumer<String> logCallback);
}
