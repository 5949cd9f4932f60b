/*
 * Shows the read-only summary on the last step of the create-backup wizard, built from the same
 * CreateBackupParams object the earlier steps fill in. Rows are added to the inherited infoForm,
 * each under its resource key, in the order they are written in initData. The repository node row
 * appears only for remote storage, and the database user, port, data directory and bin directory
 * rows appear only for a single-style target. The finish callback is not used here; it is handed
 * to the parent page.
 */
package com.mirozo.console.cs.sysrman.backup;

import com.mirozo.console.cbb.common.kes.enums.BackupDbStyleEnum;
import com.mirozo.console.cbb.sysrman.enums.StoreTypeEnum;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cs.common.page.AbstractFinishPage;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.form.input.KFormItemLabel;

import java.util.function.Consumer;

public class CreateBackupFinishPage extends AbstractFinishPage {

    private static final String KEY_STANZA_NAME = "SYSRMAN.BACKUP.STANZA_NAME";

    private static final String KEY_STORE_TYPE = "SYSRMAN.BACKUP.STORE_TYPE";
    public static final String KEY_CONNECT_TYPE = "SYSRMAN.REPO.CONNECT_TYPE";

    private static final String KEY_DB_NODE = "SYSRMAN.BACKUP.DB_NODE";
    private static final String KEY_REPO_NODE = "SYSRMAN.BACKUP.REPO_NODE";

    private static final String KEY_DB_USER = "SYSRMAN.BACKUP.DB_USER";
    private static final String KEY_DB_PORT = "SYSRMAN.BACKUP.DB_PORT";
    private static final String KEY_DB_DATA_DIR = "SYSRMAN.BACKUP.DB_DATA_DIR";
    private static final String KEY_DB_BIN_DIR = "SYSRMAN.BACKUP.DB_BIN_DIR";

    private static final String KEY_OS_USER = "SYSRMAN.BACKUP.OS_USER";
    private static final String KEY_REPO_DIR = "SYSRMAN.BACKUP.REPO_DIR";

    /**
     * This is the shared wizard parameters object. It is read only when initData runs, not copied
     * at construction, so the summary shows its state at that moment.
     */
    private final CreateBackupParams backupParams;

    public CreateBackupFinishPage(CreateBackupParams backupParams, Consumer<Object> finishCallback) {
        super(finishCallback);
        this.backupParams = backupParams;
    }

    @Override
    protected String supplyFinishTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CREATE_BACKUP_SUCCESS");
    }

    @Override
    protected void initData() {
        // The label width of 150 matches the basic form of the backup detail dialog, so both views
        // line up the same way.
        infoForm.setLabelWidth(150);
        infoForm.item(KEY_STANZA_NAME, new KFormItemLabel(backupParams.getStanzaName()));
        // The store type must be set before this runs, because calling getTitle on a null store
        // type would throw.
        infoForm.item(KEY_STORE_TYPE, new KFormItemLabel(backupParams.getStoreType().getTitle()));
        infoForm.item(KEY_REPO_DIR, new KFormItemLabel(backupParams.getRepoPath()));

        infoForm.item(KEY_OS_USER, new KFormItemLabel(backupParams.getOsUserName()));
        infoForm.item(KEY_DB_NODE, new KFormItemLabel(backupParams.getDbIp()));

        // Only remote storage gets a repository node row. For any other store type the row is left
        // out completely instead of being shown blank.
        if (StoreTypeEnum.REMOTE.equals(backupParams.getStoreType())) {
            infoForm.item(KEY_REPO_NODE, new KFormItemLabel(backupParams.getRepoIpsStr()));
        }


        // The single-instance fields appear only when the target style is SINGLE. For other styles
        // these four rows are omitted.
        if (BackupDbStyleEnum.SINGLE.equals(backupParams.getTargetDbStyle())) {
            infoForm.item(KEY_DB_USER, new KFormItemLabel(backupParams.getSingleDbUser()));
            infoForm.item(KEY_DB_PORT, new KFormItemLabel(backupParams.getSingleDbPort()));
            infoForm.item(KEY_DB_DATA_DIR, new KFormItemLabel(backupParams.getSingleDataDir()));
            infoForm.item(KEY_DB_BIN_DIR, new KFormItemLabel(backupParams.getSingleBinDir()));
        }
    }

}
