/*
 * Shows a saved backup configuration read-only, in a 700 by 500 dialog owned by the main frame
 * with no footer. The backup object reaches the content through the nested options class, and
 * initContentComponent casts options back to that class to read it. The content is two scrollable
 * tabs. The basic tab converts the stored raw style and store-type values into enums to decide
 * which conditional rows appear: remote node and connection, single-instance settings, S3
 * location, and schedule. The advanced tab lists retention, disk-check thresholds, transfer
 * settings and OS command entries as stored.
 */
package com.mirozo.console.cs.sysrman.backup.dialog;

import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.kes.enums.BackupDbStyleEnum;
import com.mirozo.console.cbb.sysrman.enums.StoreTypeEnum;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemLabel;
import com.mirozo.swing.tab.KTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import lombok.Data;

/**
 * <p>
 * 备份参数查看对话框
 * </p>
 *
 */
public class BackupDetailDialog extends KDialog {

    private static final String KEY_STANZA_NAME = "SYSRMAN.BACKUP.STANZA_NAME";
    
    private static final String KEY_STORE_TYPE = "SYSRMAN.BACKUP.STORE_TYPE";
    public static final String KEY_CONNECT_TYPE = "SYSRMAN.REPO.CONNECT_TYPE";
    
    private static final String KEY_DB_NODE = "SYSRMAN.BACKUP.DB_NODE";
    private static final String KEY_REPO_NODE = "SYSRMAN.BACKUP.REPO_NODE";
    private static final String KEY_S3_BUCKET = "SYSRMAN.BACKUP.S3_BUCKET";
    private static final String KEY_S3_ENDPOINT = "SYSRMAN.BACKUP.S3_ENDPOINT";
    private static final String KEY_S3_REGION = "SYSRMAN.BACKUP.S3_REGION";
    private static final String KEY_S3_KEY = "SYSRMAN.BACKUP.S3_KEY";
    private static final String KEY_S3_SECRET = "SYSRMAN.BACKUP.S3_SECRET";
    
    private static final String KEY_DB_USER = "SYSRMAN.BACKUP.DB_USER";
    private static final String KEY_DB_PORT = "SYSRMAN.BACKUP.DB_PORT";
    private static final String KEY_DB_DATA_DIR = "SYSRMAN.BACKUP.DB_DATA_DIR";
    private static final String KEY_DB_BIN_DIR = "SYSRMAN.BACKUP.DB_BIN_DIR";
    
    private static final String KEY_OS_USER = "SYSRMAN.BACKUP.OS_USER";
    private static final String KEY_REPO_DIR = "SYSRMAN.BACKUP.REPO_DIR";
    
    private static final String KEY_REPO_DISK_CHECK_WARN = "SYSRMAN.BACKUP.REPO_DISK_CHECK_WARN";
    private static final String KEY_REPO_DISK_CHECK_ERROR = "SYSRMAN.BACKUP.REPO_DISK_CHECK_ERROR";
    
    private static final String KEY_CROND_ENABLE = "SYSRMAN.BACKUP.SCHEDULED";
    private static final String KEY_CROND_FULL_DAYS = "SYSRMAN.BACKUP.CROND_FULL_DAYS";
    private static final String KEY_CROND_DIFF_DAYS = "SYSRMAN.BACKUP.CROND_DIFF_DAYS";
    private static final String KEY_CROND_INCR_DAYS = "SYSRMAN.BACKUP.CROND_INCR_DAYS";
    private static final String KEY_CROND_FULL_HOUR = "SYSRMAN.BACKUP.CROND_FULL_HOUR";
    private static final String KEY_CROND_DIFF_HOUR = "SYSRMAN.BACKUP.CROND_DIFF_HOUR";
    private static final String KEY_CROND_INCR_HOUR = "SYSRMAN.BACKUP.CROND_INCR_HOUR";
    
    private static final String KEY_REPO_RETENTION_FULL_COUNT = "SYSRMAN.BACKUP.REPO_RETENTION_FULL_COUNT";
    
    private static final String KEY_ARCHIVE_STATISTICS = "SYSRMAN.BACKUP.ARCHIVE_STATISTICS";
    
    private static final String KEY_NON_ARCHIVED_SPACE = "SYSRMAN.BACKUP.NON_ARCHIVED_SPACE";
    private static final String KEY_BAND_WIDTH = "SYSRMAN.BACKUP.BAND_WIDTH";
    private static final String KEY_COMPRESS_TYPE = "SYSRMAN.BACKUP.COMPRESS_TYPE";
    private static final String KEY_CONTINUE_INCR = "SYSRMAN.BACKUP.CONTINUE_INCR";
    private static final String KEY_INCR_TYPE = "SYSRMAN.BACKUP.INCR_TYPE";
    
    private static final String KEY_OS_IP_CMD = "SYSRMAN.BACKUP.OS_IP_CMD";
    private static final String KEY_OS_RM_CMD = "SYSRMAN.BACKUP.OS_RM_CMD";
    private static final String KEY_OS_SED_CMD = "SYSRMAN.BACKUP.OS_SED_CMD";
    private static final String KEY_OS_GREP_CMD = "SYSRMAN.BACKUP.OS_GREP_CMD";
    private static final String KEY_OS_BASE64_CMD = "SYSRMAN.BACKUP.OS_BASE64_CMD";
    
    /**
     * 构造函数
     *
     * @param backup the backup
     */
    public BackupDetailDialog(BackupPersistenceObject backup) {
        // The backup travels inside the options object, because the super call has to come first
        // and the content builder reads the backup back from options.
        super(KConsoleGUI.mainFrame, new BackupDetailDialogOptions(backup));
    }

    @Data
    static class BackupDetailDialogOptions extends KDialogOptions {

        private BackupPersistenceObject backup;

        /**
         * Instantiates a new Backup detail dialog options.
         *
         * @param backup the backup
         */
        public BackupDetailDialogOptions(BackupPersistenceObject backup) {
            this.backup = backup;
            setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.BACKUP_DETAIL_DIALOG_TITLE"));
            setShowFoot(false);
            setDialogWidth(700);
            setDialogHeight(500);
        }
    }

    @Override
    protected Component initContentComponent() {
        // This cast holds because the only constructor passes a BackupDetailDialogOptions to the
        // parent.
        BackupDetailDialogOptions dialogOptions = (BackupDetailDialogOptions) options;

        int gap = 5;
        JPanel wrapperPanel = new JPanel(new BorderLayout());
        wrapperPanel.setOpaque(false);
        // A 5-pixel empty border is placed on all four sides of the tab container.
        wrapperPanel.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));

        // 添加选项卡容器
        KTabbedPane tabbedPane = new KTabbedPane();

        // Each form is wrapped in a scroll pane so that long forms, such as a scheduled backup
        // with all its rows, scroll inside the fixed dialog size.
        tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.BACKUP_PARAMS_BASIC"),
                new KScrollPane(createBasicForm(dialogOptions.getBackup())));
        tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.BACKUP_PARAMS_ADVANCED"),
                new KScrollPane(createAdvancedForm(dialogOptions.getBackup())));

        wrapperPanel.add(tabbedPane);

        return wrapperPanel;
    }

    private KForm createBasicForm(BackupPersistenceObject backup) {
        // The persisted style and store type are raw values, and fromValue maps them to enums. The
        // store-type row below dereferences the result, so it needs a non-null enum.
        BackupDbStyleEnum dbStyle = BackupDbStyleEnum.fromValue(backup.getTargetDbStyle());
        StoreTypeEnum storeType = StoreTypeEnum.fromValue(backup.getStoreType());
        KForm basicForm = new KForm();
        basicForm.setLabelWidth(150);

        basicForm.item(KEY_STANZA_NAME, new KFormItemLabel(backup.getStanzaName()));
        basicForm.item(KEY_STORE_TYPE, new KFormItemLabel(storeType.getTitle()));
        basicForm.item(KEY_DB_NODE, new KFormItemLabel(backup.getOneDbIp()));

        // Remote storage adds the repository node and the connection type. The useScmd flag picks
        // the title: true shows SECURECMDD and false shows SSH.
        if (StoreTypeEnum.REMOTE.equals(storeType)) {
            basicForm.item(KEY_REPO_NODE, new KFormItemLabel(backup.getRepoIp()));
            basicForm.item(KEY_CONNECT_TYPE, new KFormItemLabel(backup.isUseScmd()? ConnectTypeEnum.SECURECMDD.getTitle()
                    : ConnectTypeEnum.SSH.getTitle()));
        }
        
        basicForm.item(KEY_OS_USER, new KFormItemLabel(backup.getOsUserName()));
        basicForm.item(KEY_REPO_DIR, new KFormItemLabel(backup.getRepoPath()));

        // The single-instance database rows appear only for a SINGLE target style, the same rule
        // the wizard summary uses. The bin directory comes before the data directory here.
        if (BackupDbStyleEnum.SINGLE.equals(dbStyle)) {
            basicForm.item(KEY_DB_USER, new KFormItemLabel(backup.getSingleDbUser()));
            basicForm.item(KEY_DB_PORT, new KFormItemLabel(backup.getSingleDbPort()));
            basicForm.item(KEY_DB_BIN_DIR, new KFormItemLabel(backup.getSingleBinDir()));
            basicForm.item(KEY_DB_DATA_DIR, new KFormItemLabel(backup.getSingleDataDir()));
        }
        // For S3 storage, the bucket, endpoint, region and key rows are added after the common
        // rows.
        if (StoreTypeEnum.S3.equals(storeType)) {
            basicForm.item(KEY_S3_BUCKET, new KFormItemLabel(backup.getRepoS3Bucket()));
            basicForm.item(KEY_S3_ENDPOINT, new KFormItemLabel(backup.getRepoS3Endpoint()));
            basicForm.item(KEY_S3_REGION, new KFormItemLabel(backup.getRepoS3Region()));
            basicForm.item(KEY_S3_KEY, new KFormItemLabel(backup.getRepoS3Key()));
        }

        // The scheduled row is always shown as enable or disable text. The six day and hour rows
        // for full, differential and incremental backups appear only when scheduling is on.
        basicForm.item(KEY_CROND_ENABLE, new KFormItemLabel(getStatusStr(backup.isScheduled())));
        if (backup.isScheduled()) {
            basicForm.item(KEY_CROND_FULL_DAYS, new KFormItemLabel(backup.getCrondFullDays()));
            basicForm.item(KEY_CROND_FULL_HOUR, new KFormItemLabel(backup.getCrondFullHour()));
            basicForm.item(KEY_CROND_DIFF_DAYS, new KFormItemLabel(backup.getCrondDiffDays()));
            basicForm.item(KEY_CROND_DIFF_HOUR, new KFormItemLabel(backup.getCrondDiffHour()));
            basicForm.item(KEY_CROND_INCR_DAYS, new KFormItemLabel(backup.getCrondIncrDays()));
            basicForm.item(KEY_CROND_INCR_HOUR, new KFormItemLabel(backup.getCrondIncrHour()));
        }
        // 底部占位
        JPanel blankBottom = new JPanel();
        // This transparent spacer row is 20 pixels high. Its width is 0 because the form layout
        // sets the width; only the height adds space below the last row.
        blankBottom.setOpaque(false);
        blankBottom.setPreferredSize(new Dimension(0, 20));
        basicForm.row(blankBottom);
        return basicForm;
    }
    
    /**
     * Turns a flag into localized enable or disable text. It is shared by the scheduled, archive
     * statistics and continue-incremental rows.
     */
    private String getStatusStr(boolean enable) {
        return enable ? KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ENABLE")
        : KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DISABLE");
    }

    private KForm createAdvancedForm(BackupPersistenceObject backup) {
        KForm advancedForm = new KForm();
        // The advanced labels get 200 pixels, wider than the 150 used on the basic tab.
        advancedForm.setLabelWidth(200);

        advancedForm.item(KEY_REPO_RETENTION_FULL_COUNT,
                new KFormItemLabel(backup.getRepoRetentionFullCount()));

        advancedForm.item(KEY_ARCHIVE_STATISTICS, new KFormItemLabel(getStatusStr(backup.isArchiveStatistics())));

        // The warning and error disk-check thresholds are shown as stored, next to each other.
        advancedForm.item(KEY_REPO_DISK_CHECK_WARN, new KFormItemLabel(backup.getRepoDiskCheckWarn()));
        advancedForm.item(KEY_REPO_DISK_CHECK_ERROR, new KFormItemLabel(backup.getRepoDiskCheckError()));

        advancedForm.item(KEY_NON_ARCHIVED_SPACE, new KFormItemLabel(backup.getNonArchivedSpace()));
        advancedForm.item(KEY_BAND_WIDTH, new KFormItemLabel(backup.getBandWidth()));
        advancedForm.item(KEY_COMPRESS_TYPE, new KFormItemLabel(backup.getCompressType()));
        advancedForm.item(KEY_CONTINUE_INCR, new KFormItemLabel(getStatusStr(backup.isContinueIncr())));
        advancedForm.item(KEY_INCR_TYPE, new KFormItemLabel(backup.getIncrType()));

        // The OS command entries are shown exactly as persisted, with no conversion.
        advancedForm.item(KEY_OS_IP_CMD, new KFormItemLabel(backup.getOsIpCmd()));
        advancedForm.item(KEY_OS_RM_CMD, new KFormItemLabel(backup.getOsRmCmd()));
        advancedForm.item(KEY_OS_SED_CMD, new KFormItemLabel(backup.getOsSedCmd()));
        advancedForm.item(KEY_OS_GREP_CMD, new KFormItemLabel(backup.getOsGrepCmd()));
        advancedForm.item(KEY_OS_BASE64_CMD, new KFormItemLabel(backup.getOsBase64Cmd()));

        return advancedForm;
    }

}
