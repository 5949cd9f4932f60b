/*
 * Applies the automatic fix for one failed check item. process chooses a SysrmanFixup method by
 * the item's key and feeds it the backup parameters the check was made for, with publish as the
 * callback.
 */
package com.mirozo.console.cs.sysrman.worker;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.manage.SysrmanFixup;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

public class FixItemWorker extends AbstractActionWorker {
    private final CreateBackupParams backupParams;
    private final CheckItem checkItem;

    public FixItemWorker(CreateBackupParams backupParams, CheckItem checkItem) {
        this.backupParams = backupParams;
        this.checkItem = checkItem;
    }

    @Override
    protected ManagerResult process() {
        SysrmanFixup sysrmanFixup = SpringUtils.getBean(SysrmanFixup.class);
        // The constant sits on the left of equals, so a null key matches nothing instead of
        // throwing. A null checkItem would still throw.
        if ("SYSRMAN.CHECK_ITEM_CROSS_HOST_SSH".equals(checkItem.getKey())) {
            return sysrmanFixup.fixCrossHostSSH(backupParams, this::publish);
        } else if ("SYSRMAN.CHECK_ITEM_ARCHIVE_MODE".equals(checkItem.getKey())) {
            // The archive mode fix, and the password-free login fix below, receive only the single
            // data directory and database user. The SSH and cluster fixes take the whole
            // CreateBackupParams.
            return sysrmanFixup.fixArchiveMode(backupParams.getSingleDataDir(), this::publish);
        } else if ("SYSRMAN.CHECK_ITEM_CLUSTER_ARCHIVE_MODE".equals(checkItem.getKey())) {
            return sysrmanFixup.fixClusterArchiveMode(backupParams, this::publish);
        } else if ("SYSRMAN.CHECK_ITEM_DB_NO_PASSWORD_LOGIN".equals(checkItem.getKey())) {
            return sysrmanFixup.fixDbUserNoPasswordLogin(backupParams.getSingleDataDir(), backupParams.getSingleDbUser(), this::publish);
        }
        // Any key other than the four above has no automatic fix: the item's own error comes back.
        return ManagerResult.error(checkItem.getErrorKey(), checkItem.getMessage());
    }
}
