/*
 * Collects the system user's credentials and a new backup user's name and password, then runs a
 * CreateBackupUserWorker to create that user. The caller must use open(), which copies host, port,
 * data directory and the default database into the shared params object before the dialog is
 * shown. onConfirm later adds the four credential values from the form and starts the worker. The
 * form and the log area are created by the inner LoadingPanel when the content is built, and
 * onConfirm depends on both. On success the same params object goes to the caller's consumer and
 * the dialog closes. On error the controls come back so the user can retry.
 */
package com.mirozo.console.cs.sysrman.backup.dialog;

import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cbb.sysrman.model.CreateBackupUserParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.sysrman.worker.CreateBackupUserWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.Component;
import java.awt.Insets;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * <P>
 * 创建备份用户
 * </P>
 *
 */
public class CreateBackupUserDialog extends KDialog {

    /**
     * Each key is a form item id: LoadingPanel registers the item under it and onConfirm reads the
     * value back by the same key, so both places must use the same constant.
     */
    public static final String KEY_SYSTEM_USER = "SYSRMAN.TEXT.SYSTEM_USER";
    public static final String KEY_SYSTEM_USER_PASSWORD = "SYSRMAN.TEXT.SYSTEM_USER_PASSWORD";
    public static final String KEY_BACKUP_USER = "SYSRMAN.TEXT.BACKUP_USER";
    public static final String KEY_BACKUP_USER_PASSWORD = "SYSRMAN.TEXT.BACKUP_USER_PASSWORD";
    public static final String KEY_BACKUP_USER_PASSWORD_CONFIRM = "SYSRMAN.TEXT.BACKUP_USER_PASSWORD_CONFIRM";

    /**
     * Assigned inside LoadingPanel.createMainComp, not in the constructor; it stays null until the
     * content component has been built.
     */
    private KForm form;
    private KAutoScrollTextArea logTextArea;
    private CreateBackupUserDialog.LoadingPanel loadingPanel;
    /**
     * The one params instance for the dialog's lifetime: open fills the connection fields and
     * onConfirm fills the credentials. Each confirm overwrites the previous values, and this same
     * object is handed to onSuccess.
     */
    private CreateBackupUserParams createBackupUserParams = new CreateBackupUserParams();
    /**
     * May be null; the success path checks it and then just closes the dialog without a callback.
     */
    private Consumer<CreateBackupUserParams> onSuccess;

    public CreateBackupUserDialog(Consumer<CreateBackupUserParams> onSuccess) {
        super(KConsoleGUI.mainFrame, createDialogOptions());
        this.onSuccess = onSuccess;
    }

    /**
     * Static because its result is passed to the super constructor call, before any instance field
     * exists.
     */
    private static KDialogOptions createDialogOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CREATE_BACKUP_USER"));
        options.setDialogWidth(500);
        options.setDialogHeight(450);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        loadingPanel = new CreateBackupUserDialog.LoadingPanel();
        return loadingPanel;
    }

    @Override
    protected void onConfirm(Object e) {
        // Returns before anything is disabled, so a failed validation leaves the dialog fully
        // usable for correction.
        if (!form.validateForm().isValid()) {
            return;
        }

        // Closing and confirming are blocked while the worker runs, so a second worker cannot
        // start on the same params; only the two worker callbacks turn them back on.
        disableCloseButton();
        setButtonsEnable(false);

        // Clears the output of a previous failed attempt so the area shows only this run's log.
        logTextArea.clear();

        // The confirm-password field is not copied; it exists only for the validation rule in
        // LoadingPanel.
        createBackupUserParams.setUsername(form.getItemInputStringValue(KEY_SYSTEM_USER));
        createBackupUserParams.setPassword(form.getItemInputStringValue(KEY_SYSTEM_USER_PASSWORD));
        createBackupUserParams.setBackupUser(form.getItemInputStringValue(KEY_BACKUP_USER));
        createBackupUserParams.setBackupUserPassword(form.getItemInputStringValue(KEY_BACKUP_USER_PASSWORD));

        CreateBackupUserWorker worker = new CreateBackupUserWorker(createBackupUserParams);
        // Passes the params object, not the worker's result, to onSuccess, then closes the dialog
        // and shows the success message over the main frame.
        worker.setSuccessCallback(result -> {
            if (onSuccess != null) {
                onSuccess.accept(createBackupUserParams);
            }
            closeDialog();
            KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
        });
        // The dialog stays open with the log still visible; re-enabling the buttons allows another
        // confirm with edited values.
        worker.setErrorCallback(result -> {
            enableCloseButton();
            setButtonsEnable(true);
        });
        worker.setLogConsumer((log) -> logTextArea.append(log));
        worker.execute();
    }

    /**
     * As a side effect this sets the logTextArea field, so it must run while the content is built
     * and before any confirm. It places a 13-point title above the log area with a gap of 5.
     */
    private JPanel createProcessLogPanel() {
        JPanel logPanel = new JPanel(new SpringLayout());
        logPanel.setOpaque(false);
        JLabel titleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_LOG"));
        titleLabel.setFont(titleLabel.getFont().deriveFont(13f));
        logTextArea = new KAutoScrollTextArea();
        SpringLayoutUtils.topFixedAndBottomAdapt(logPanel, titleLabel, logTextArea, 5);
        return logPanel;
    }

    /**
     * Host, port and data directory come from the backup being configured, and the database is
     * always the default name. The user, password and backup user fields are left for onConfirm.
     */
    public void open(CreateBackupParams backupParams) {
        createBackupUserParams.setHost(backupParams.getDbIp());
        createBackupUserParams.setPort(backupParams.getSingleDbPort());
        createBackupUserParams.setDataDir(backupParams.getSingleDataDir());
        createBackupUserParams.setDatabase(DefaultValue.DEFAULT_DB_NAME);
        openDialog();
    }


    public void setOnSuccess(Consumer<CreateBackupUserParams> onSuccess) {
        this.onSuccess = onSuccess;
    }

    /**
     * A non-static inner class, so it can assign the outer form field and call
     * createProcessLogPanel.
     */
    class LoadingPanel extends KLoadingPanel {

        @Override
        protected JComponent createMainComp() {
            JPanel mainPanel = new JPanel(new SpringLayout());
            mainPanel.setOpaque(false);
            mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // Written through the outer reference because onConfirm and the supplier lambda below
            // both read this field.
            CreateBackupUserDialog.this.form = new KForm(new Insets(0, 0, 10, 0));
            form.setLabelWidth(140);
            // The system user is pre-filled with the default name. The true flag, also used on the
            // next three items, marks the item as required.
            form.item(KEY_SYSTEM_USER, new KFormItemTextField(DefaultValue.DEFAULT_SYSTEM_USER), true);
            form.item(KEY_SYSTEM_USER_PASSWORD, new KFormItemPasswordFiled(), true);
            form.item(KEY_BACKUP_USER, new KFormItemTextField(), true);
            form.item(KEY_BACKUP_USER_PASSWORD, new KFormItemPasswordFiled(), true);

            // The supplier reads the password field each time the rule runs. The check therefore
            // uses the value current at validation time, not the empty value present while the
            // form is built.
            KFormItemOption confirmPwdOption = createConfirmPwdOption(() -> form.getItemInputStringValue(KEY_BACKUP_USER_PASSWORD));
            // The confirm item gets no required flag; the custom rule alone decides when it must
            // be filled.
            form.item(KEY_BACKUP_USER_PASSWORD_CONFIRM, new KFormItemPasswordFiled(), confirmPwdOption);

            JPanel logPanel = createProcessLogPanel();
            mainPanel.add(form);
            mainPanel.add(logPanel);
            SpringLayoutUtils.topFixedAndBottomAdapt(mainPanel, form, logPanel, 5);

            return mainPanel;
        }

        /**
         * If the backup password is blank, any confirm value passes, because the required rule on
         * the password item reports that case. Otherwise, with password "abc": an empty or
         * whitespace confirm fails with the first error, "abd" fails with the second, and "abc"
         * succeeds.
         */
        private KFormItemOption createConfirmPwdOption(Supplier<String> getTargetVal) {
            KFormItemRule rule = new KFormItemRule(val -> {
                String confirmPwd = (String) val;
                String targetVal = getTargetVal.get();
                if (StringUtils.isNotBlank(targetVal)) {
                    if (StringUtils.isBlank(confirmPwd)) {
                        return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.NEED_CONFIRM_USERNAME"));
                    }
                    // The comparison is exact and case-sensitive with no trimming, so "abc " does
                    // not match "abc".
                    if (!targetVal.equals(confirmPwd)) {
                        return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.DIFFERENT_PASSWORD"));
                    }
                    return KFormItemRule.ValidatorResult.success();
                }
                return KFormItemRule.ValidatorResult.success();
            });

            return new KFormItemOption().addRule(rule);
        }
    }

}
