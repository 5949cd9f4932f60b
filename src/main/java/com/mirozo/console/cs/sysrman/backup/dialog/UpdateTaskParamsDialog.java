/*
 * Edits the scheduled full, differential and incremental backup timing of one backup. The days and
 * hour for each kind are shown in a form, validated, copied into ChangeBackupTaskParams and sent
 * through UpdateBackupTaskParamsWorker. The constructor seeds the params with the backup id and OS
 * user; open() then adds remote nodes and form items prefilled from the backup record, so it must
 * run before onConfirm. For remote storage without scmd, the form also carries per-host password
 * items and lays out the schedule fields two per row; otherwise each field gets its own row. On
 * success the dialog closes, shows a message and notifies the optional listener.
 */
package com.mirozo.console.cs.sysrman.backup.dialog;

import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.sysrman.enums.StoreTypeEnum;
import com.mirozo.console.cbb.sysrman.manage.SysrmanBeanConvert;
import com.mirozo.console.cbb.sysrman.model.ChangeBackupTaskParams;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.sysrman.worker.UpdateBackupTaskParamsWorker;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemNumberField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class UpdateTaskParamsDialog extends KDialog {
    /**
     * Form keys for the six schedule fields; open() registers items under them and
     * saveUpdateParams reads them back, so both must use the same key.
     */
    private static final String KEY_CROND_FULL_DAYS = "SYSRMAN.BACKUP.CROND_FULL_DAYS";

    private static final String KEY_CROND_DIFF_DAYS = "SYSRMAN.BACKUP.CROND_DIFF_DAYS";

    private static final String KEY_CROND_INCR_DAYS = "SYSRMAN.BACKUP.CROND_INCR_DAYS";

    private static final String KEY_CROND_FULL_HOUR = "SYSRMAN.BACKUP.CROND_FULL_HOUR";

    private static final String KEY_CROND_DIFF_HOUR = "SYSRMAN.BACKUP.CROND_DIFF_HOUR";

    private static final String KEY_CROND_INCR_HOUR = "SYSRMAN.BACKUP.CROND_INCR_HOUR";

    private KForm form;

    /**
     * True when the backup's store type is REMOTE; combined with backup.isUseScmd(), it picks the
     * layout and whether passwords are collected.
     */
    boolean isRemote;

    private Consumer<Object> onSuccess;

    /**
     * Source of the current schedule values that prefill the form, and of the remote node
     * description.
     */
    private final BackupPersistenceObject backup;

    /**
     * Request object built in three steps: the constructor sets the ids, open() sets the remote
     * nodes, and onConfirm() sets the passwords and schedule values.
     */
    private ChangeBackupTaskParams params;

    public UpdateTaskParamsDialog(BackupPersistenceObject backup) {
        super(KConsoleGUI.mainFrame, new UpdateTaskParamsDialogOptions());
        this.backup = backup;

        StoreTypeEnum storeType = StoreTypeEnum.fromValue(backup.getStoreType());
        this.isRemote = StoreTypeEnum.REMOTE.equals(storeType);

        this.params = new ChangeBackupTaskParams();
        this.params.setBackupId(backup.getId());
        this.params.setOsUserName(backup.getOsUserName());
    }

    @Override
    protected Component initContentComponent() {
        JPanel container = new JPanel(new BorderLayout());
        container.setOpaque(false);
        container.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The form starts empty; items are added only in open(), once the layout choice is made
        // there.
        this.form = new KForm(new Insets(0, 0, 0, 0));
        this.form.setLabelWidth(130);
        // Wrapped in a scroll pane so password items plus six schedule fields stay reachable at
        // the fixed dialog height.
        container.add(new KScrollPane(this.form));
        return container;
    }

    /**
     * Copies the six values into params; it runs only after validateForm has passed, so each value
     * is present and within its scope rule (days from 0, hour from 0 to 24).
     */
    private void saveUpdateParams() {
        this.params.setCrondFullDays(this.form.getItemInputIntValue(KEY_CROND_FULL_DAYS));
        this.params.setCrondFullHour(this.form.getItemInputIntValue(KEY_CROND_FULL_HOUR));
        this.params.setCrondDiffDays(this.form.getItemInputIntValue(KEY_CROND_DIFF_DAYS));
        this.params.setCrondDiffHour(this.form.getItemInputIntValue(KEY_CROND_DIFF_HOUR));
        this.params.setCrondIncrDays(this.form.getItemInputIntValue(KEY_CROND_INCR_DAYS));
        this.params.setCrondIncrHour(this.form.getItemInputIntValue(KEY_CROND_INCR_HOUR));
    }

    /**
     * Number fields take their initial value as text, so stored ints are converted, e.g. 3 becomes
     * "3".
     */
    String getIntString(int value) {
        return Integer.toString(value);
    }

    @Override
    protected void onConfirm(Object e) {
        // Invalid input leaves the dialog open with its buttons enabled.
        if (this.form.validateForm().isValid()) {
            // Disabled until the worker reports; the error callback re-enables them so the user
            // can correct the input and retry.
            setButtonsEnable(false);
            // Each node's password is read from the form item keyed by its host name; remote nodes
            // are set in open(), so open must have been called first.
            if (this.isRemote && !this.backup.isUseScmd()) {
                this.params.getRemoteNodes().forEach(remoteNode -> {
                    remoteNode.setPassword(this.form.getItemInputStringValue(remoteNode.getHost()));
                });
            }
            saveUpdateParams();
            UpdateBackupTaskParamsWorker worker = new UpdateBackupTaskParamsWorker(this.params);
            // The listener runs on a new thread so the dialog can close and show the success
            // message without waiting for it.
            worker.setSuccessCallback(result -> {
                new Thread(() -> {
                    if (this.onSuccess != null) {
                        this.onSuccess.accept(result);
                    }
                }).start();
                closeDialog();
                KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
            });
            worker.setErrorCallback(result -> setButtonsEnable(true));
            worker.execute();
        }
    }

    public void open() {
        // A single node derived from the backup record; its password is filled in onConfirm when
        // password items exist.
        List<RemoteNode> remoteNodes = Arrays.asList(SysrmanBeanConvert.toRemoteNode(this.backup, ""));
        this.params.setRemoteNodes(remoteNodes);
        // Remote storage without scmd: password items come first, then pairs of days and hour
        // fields per row.
        if (this.isRemote && !this.backup.isUseScmd()) {
            UsernamePasswordForm.setUsernamePasswordFormItem(this.form, this.params);
            // Each row pairs one kind's days (0 to Integer.MAX_VALUE) with its hour (0 to 24); all
            // six fields are required.
            this.form.row(
                    this.form.rowItem(KEY_CROND_FULL_DAYS, new KFormItemNumberField(getIntString(backup.getCrondFullDays())), KFormItemOption.requiredItemOption(true).addRule(KFormItemRule.createScopeNumberItemRule(0, Integer.MAX_VALUE, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_NUMBER")))),
                    this.form.rowItem(KEY_CROND_FULL_HOUR, new KFormItemNumberField(getIntString(backup.getCrondFullHour())), KFormItemOption.requiredItemOption(true).addRule(KFormItemRule.createScopeNumberItemRule(0, 24, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.HOUR_FORMAT"))))
            );
            this.form.row(
                    this.form.rowItem(KEY_CROND_DIFF_DAYS, new KFormItemNumberField(getIntString(backup.getCrondDiffDays())), KFormItemOption.requiredItemOption(true).addRule(KFormItemRule.createScopeNumberItemRule(0, Integer.MAX_VALUE, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_NUMBER")))),
                    this.form.rowItem(KEY_CROND_DIFF_HOUR, new KFormItemNumberField(getIntString(backup.getCrondDiffHour())), KFormItemOption.requiredItemOption(true).addRule(KFormItemRule.createScopeNumberItemRule(0, 24, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.HOUR_FORMAT"))))
            );
            this.form.row(
                    this.form.rowItem(KEY_CROND_INCR_DAYS, new KFormItemNumberField(getIntString(backup.getCrondIncrDays())), KFormItemOption.requiredItemOption(true).addRule(KFormItemRule.createScopeNumberItemRule(0, Integer.MAX_VALUE, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_NUMBER")))),
                    this.form.rowItem(KEY_CROND_INCR_HOUR, new KFormItemNumberField(getIntString(backup.getCrondIncrHour())), KFormItemOption.requiredItemOption(true).addRule(KFormItemRule.createScopeNumberItemRule(0, 24, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.HOUR_FORMAT"))))
            );
        } else {
            // The same six fields and rules, one per row, when no passwords are needed.
            this.form.item(KEY_CROND_FULL_DAYS, new KFormItemNumberField(getIntString(backup.getCrondFullDays())), KFormItemOption.requiredItemOption(true).addRule(KFormItemRule.createScopeNumberItemRule(0, Integer.MAX_VALUE, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_NUMBER"))));
            this.form.item(KEY_CROND_FULL_HOUR, new KFormItemNumberField(getIntString(backup.getCrondFullHour())), KFormItemOption.requiredItemOption(true).addRule(KFormItemRule.createScopeNumberItemRule(0, 24, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.HOUR_FORMAT"))));
            this.form.item(KEY_CROND_DIFF_DAYS, new KFormItemNumberField(getIntString(backup.getCrondDiffDays())), KFormItemOption.requiredItemOption(true).addRule(KFormItemRule.createScopeNumberItemRule(0, Integer.MAX_VALUE, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_NUMBER"))));
            this.form.item(KEY_CROND_DIFF_HOUR, new KFormItemNumberField(getIntString(backup.getCrondDiffHour())), KFormItemOption.requiredItemOption(true).addRule(KFormItemRule.createScopeNumberItemRule(0, 24, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.HOUR_FORMAT"))));
            this.form.item(KEY_CROND_INCR_DAYS, new KFormItemNumberField(getIntString(backup.getCrondIncrDays())), KFormItemOption.requiredItemOption(true).addRule(KFormItemRule.createScopeNumberItemRule(0, Integer.MAX_VALUE, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_NUMBER"))));
            this.form.item(KEY_CROND_INCR_HOUR, new KFormItemNumberField(getIntString(backup.getCrondIncrHour())), KFormItemOption.requiredItemOption(true).addRule(KFormItemRule.createScopeNumberItemRule(0, 24, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.HOUR_FORMAT"))));
        }
        // Items are added after the dialog content was built, so the form is laid out and
        // repainted again before the dialog is shown.
        this.form.revalidate();
        this.form.repaint();
        openDialog();
    }

    public void setOnSuccess(Consumer<Object> onSuccess) {
        this.onSuccess = onSuccess;
    }

    /**
     * Fixed title and a 500x350 size passed to KDialog by the constructor.
     */
    @lombok.Data
    static class UpdateTaskParamsDialogOptions extends KDialogOptions {

        private ChangeBackupTaskParams params;

        public UpdateTaskParamsDialogOptions() {
            this.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.UPDATE_TASK_PARAMS"));
            this.setDialogWidth(500);
            this.setDialogHeight(350);
        }
    }
}
