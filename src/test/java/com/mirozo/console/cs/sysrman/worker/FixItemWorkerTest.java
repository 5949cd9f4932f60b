/*
 * The fix step of the create-backup checks: a failed item that is marked auto-fixable but has no
 * fix of its own (the crontab user item) must come back as that item's error, not as nothing,
 * which the worker would turn into a system error.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.sysrman.manage.SysrmanCheckKeys;
import com.mirozo.console.cbb.sysrman.manage.SysrmanErrorCode;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FixItemWorkerTest {

    @Test
    void fixableItemWithoutAFixReturnsItsOwnError() {
        CheckItem item = CheckItem.error(SysrmanCheckKeys.CRONTAB_ACCESS, SysrmanErrorCode.CRONTAB_NOT_ACCESS_USER, true);
        ManagerResult result = new FixItemWorker(CreateBackupParams.buildDefaultParams(), item).process();
        assertNotNull(result);
        assertFalse(result.isSuccess());
        assertEquals(SysrmanErrorCode.CRONTAB_NOT_ACCESS_USER, result.getErrorCode());
    }
}
