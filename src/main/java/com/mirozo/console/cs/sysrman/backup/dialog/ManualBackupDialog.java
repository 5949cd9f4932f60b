/*
 * Runs a ManualBackupWorker for one stored backup, using a backup type picked from radio options
 * that default to FULL. The constructor seeds the params with the backup id and OS user, and
 * open() builds the one-node remote list and adds the form items. When the backup is remote and
 * does not use scmd, onConfirm copies node passwords from the form. It then starts the worker,
 * which streams log text to the log area and loading changes to the LoadingPanel. Success closes
 * the dialog and hands the worker's result to the caller on a separate thread.
 */
package com.mirozo.console.cs.sysrman.backup.dialog;

import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.enums.BackupTypeEnum;
import com.mirozo.console.cbb.sysrman.enums.StoreTypeEnum;
import com.mirozo.console.cbb.sysrman.manage.SysrmanBeanConvert;
import com.mirozo.console.cbb.sysrman.model.ManualBackupParams;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.console.cs.sysrman.worker.ManualBackupWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemRadio;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.Component;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * <P>
 * 手动备份
 * </P>
 *
 */
public class ManualBackupDialog extends KDialog {
    /**
     * The item id of the backup-type radio added in open; onConfirm reads its string value back by
     * this key.
     */
    public static final String KEY_BACKUP_TYPE = "SYSRMAN.TEXT.BACKUP_TYPE";
    private final BackupPersistenceObject backup;

    /**
     * Holds the backup id and OS user from the constructor, the node list from open, and the type
     * and passwords from onConfirm.
     */
    ManualBackupParams manualBackupParams;
    /**
     * True only when the stored type maps to REMOTE; with isUseScmd it decides whether password
     * items exist.
     */
    boolean isRemote;
    private KForm form;
    private KAutoScrollTextArea logTextArea;
    private ManualBackupDialog.LoadingPanel loadingPanel;

    /**
     * Optional; the success callback checks for null and runs it on its own thread.
     */
    private Consumer<Object> onSuccess;

    public ManualBackupDialog(BackupPersistenceObject backup) {
        super(KConsoleGUI.mainFrame, createDialogOptions());
        this.backup = backup;
        StoreTypeEnum storeType = StoreTypeEnum.fromValue(backup.getStoreType());
        isRemote = StoreTypeEnum.REMOTE.equals(storeType);

        manualBackupParams = new ManualBackupParams();
        manualBackupParams.setBackupId(backup.getId());
        // No backup type is set yet; onConfirm always sets it from the radio before the worker is
        // created.
        manualBackupParams.setOsUserName(backup.getOsUserName());
    }

    private static KDialogOptions createDialogOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.MANUAL_BACKUP"));
        options.setDialogWidth(500);
        options.setDialogHeight(400);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        loadingPanel = new ManualBackupDialog.LoadingPanel();
        return loadingPanel;
    }

    @Override
    protected void onConfirm(Object e) {
        if (!form.validateForm().isValid()) {
            return;
        }
        logTextArea.clear();
        setButtonsEnable(false);
        // Same condition as in open, so the items read here are the ones registered there. Each
        // node's password comes from the form item keyed by that node's host.
        if (isRemote && !backup.isUseScmd()) {
            manualBackupParams.getRemoteNodes().forEach(remoteNode ->
                    remoteNode.setPassword(form.getItemInputStringValue(remoteNode.getHost()))
            );
        }
        // The radio's string value is mapped back to the enum; with no change by the user, this
        // yields FULL.
        BackupTypeEnum backupType = BackupTypeEnum.fromValue(form.getItemInputStringValue(KEY_BACKUP_TYPE));
        manualBackupParams.setBackupType(backupType);
        ManualBackupWorker worker = new ManualBackupWorker(manualBackupParams);
        // The worker can switch the panel's loading display while it runs, in addition to writing
        // log text.
        worker.setChangeLoading(loadingData -> loadingPanel.changeLoading(loadingData));
        worker.setLogConsumer(log -> {
            logTextArea.append(log);
        });
        worker.setErrorCallback(error -> {
            setButtonsEnable(true);
        });
        // The order is: re-enable buttons, start onSuccess on a new thread, close the dialog, show
        // the message. onSuccess is not awaited, so it may still be running after the dialog has
        // closed.
        worker.setSuccessCallback(result -> {
            setButtonsEnable(true);
            new Thread(() -> {
                if (onSuccess != null) {
                    onSuccess.accept(result);
                }
            }).start();
            closeDialog();
            KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
        });
        worker.execute();
    }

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
     * Must be called after the content has been built, because it adds items to the existing form.
     * The node list holds one node derived from the stored backup.
     */
    public void open() {
        List<RemoteNode> remoteNodes = Arrays.asList(SysrmanBeanConvert.toRemoteNode(backup, ""));
        manualBackupParams.setRemoteNodes(remoteNodes);
        if (isRemote && !backup.isUseScmd()) {
            UsernamePasswordForm.setUsernamePasswordFormItem(form, manualBackupParams);
        }
        // No required flag is passed, but the radio starts on FULL's value with every
        // BackupTypeEnum value as an option, so a value is always present.
        form.item(
                KEY_BACKUP_TYPE,
                new KFormItemRadio(BackupTypeEnum.FULL.getValue(), KFieldOptions.toRadioOptions(BackupTypeEnum.values()))
        );
        // Items were added after layout, so the form is revalidated and repainted before the
        // dialog is shown.
        form.revalidate();
        form.repaint();
        openDialog();
    }

    public void setOnSuccess(Consumer<Object> onSuccess) {
        this.onSuccess = onSuccess;
    }

    class LoadingPanel extends KLoadingPanel {

        @Override
        protected JComponent createMainComp() {
            JPanel mainPanel = new JPanel(new SpringLayout());
            mainPanel.setOpaque(false);
            mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // Left empty; open adds the items. Unlike ExpireBackupDialog, no label width is set,
            // so the form keeps its own default.
            form = new KForm(new Insets(0, 0, 0, 0));

            JPanel logPanel = createProcessLogPanel();

            // The scrollable form takes the top and the log panel fills the space below it.
            KScrollPane formScrollPane = new KScrollPane(form);
            mainPanel.add(formScrollPane);
            mainPanel.add(logPanel);
            SpringLayoutUtils.topFixedAndBottomAdapt(mainPanel, formScrollPane, logPanel, 5);

            return mainPanel;
        }

    }

}
