/*
 * Runs an ExpireBackupWorker on one stored backup, using a retention count of full backups entered
 * by the user. The constructor seeds the params from the persisted backup and decides whether the
 * backup is remote. open() then builds the node list and adds items to the form, which
 * LoadingPanel must already have created. When the backup is remote and does not use scmd,
 * onConfirm copies a password for each node from the form into the node objects before starting
 * the worker. After success the dialog stays open with its log.
 */
package com.mirozo.console.cs.sysrman.backup.dialog;

import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.sysrman.enums.StoreTypeEnum;
import com.mirozo.console.cbb.sysrman.manage.SysrmanBeanConvert;
import com.mirozo.console.cbb.sysrman.model.ExpireBackupParams;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.sysrman.worker.ExpireBackupWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemNumberField;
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
 * 清理过期备份
 * </P>
 *
 */
public class ExpireBackupDialog extends KDialog {
    /**
     * The item id of the retention field added in open; onConfirm reads it as an int.
     */
    public static final String KEY_RETENTION_FULL_COUNT = "SYSRMAN.TEXT.RETENTION_FULL_COUNT";
    private final BackupPersistenceObject backup;

    /**
     * Created in the constructor; open replaces its remote node list and onConfirm sets passwords
     * and retention.
     */
    ExpireBackupParams expireBackupParams;
    /**
     * True only when the stored type maps to REMOTE. Together with isUseScmd, it decides whether
     * password items are shown and read.
     */
    boolean isRemote;
    private KForm form;
    private KAutoScrollTextArea logTextArea;
    private ExpireBackupDialog.LoadingPanel loadingPanel;

    /**
     * Receives the worker's result on a separately started thread, not on the thread running the
     * success callback.
     */
    private Consumer<Object> onSuccess;

    public ExpireBackupDialog(BackupPersistenceObject backup) {
        super(KConsoleGUI.mainFrame, createDialogOptions());
        this.backup = backup;
        // Any store type other than REMOTE, including one that fromValue does not recognise as
        // REMOTE, makes isRemote false.
        StoreTypeEnum storeType = StoreTypeEnum.fromValue(backup.getStoreType());
        isRemote = StoreTypeEnum.REMOTE.equals(storeType);

        expireBackupParams = new ExpireBackupParams();
        expireBackupParams.setBackupId(backup.getId());
        expireBackupParams.setOsUserName(backup.getOsUserName());
        // The stored retention is only an initial value; onConfirm always overwrites it with the
        // form's number before the worker starts.
        expireBackupParams.setRetentionFull(backup.getRepoRetentionFullCount());
    }

    private static KDialogOptions createDialogOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CLEAR_BACKUP_SET"));
        options.setDialogWidth(500);
        options.setDialogHeight(400);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        loadingPanel = new ExpireBackupDialog.LoadingPanel();
        return loadingPanel;
    }

    @Override
    protected void onConfirm(Object e) {
        if (!form.validateForm().isValid()) {
            return;
        }
        // Only the action buttons are disabled here; the success and error callbacks are the only
        // places that enable them again.
        logTextArea.clear();
        setButtonsEnable(false);
        // The same condition as in open, so passwords are read only when the matching items were
        // added. Each node's password comes from the form item whose key is that node's host.
        if (isRemote && !backup.isUseScmd()) {
            expireBackupParams.getRemoteNodes().forEach(remoteNode ->
                    remoteNode.setPassword(form.getItemInputStringValue(remoteNode.getHost()))
            );
        }
        // The number field was created with bounds 0 and 5000 in open, so the value sent to the
        // worker lies in that range.
        expireBackupParams.setRetentionFull(form.getItemInputIntValue(KEY_RETENTION_FULL_COUNT));
        ExpireBackupWorker worker = new ExpireBackupWorker(expireBackupParams);
        // onSuccess runs on a new thread and is not awaited, so the buttons come back and the
        // message appears while it may still be running.
        worker.setSuccessCallback(result -> {
            new Thread(() -> {
                if (onSuccess != null) {
                    onSuccess.accept(result);
                }
            }).start();
            setButtonsEnable(true);
            KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
        });
        worker.setErrorCallback(result -> {
            setButtonsEnable(true);
        });
        worker.setLogConsumer(log -> logTextArea.append(log));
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
     * The node list holds one node derived from the stored backup, and the later password step
     * writes into that node.
     */
    public void open() {
        List<RemoteNode> remoteNodes = Arrays.asList(SysrmanBeanConvert.toRemoteNode(backup, ""));
        expireBackupParams.setRemoteNodes(remoteNodes);
        if (isRemote && !backup.isUseScmd()) {
            UsernamePasswordForm.setUsernamePasswordFormItem(form, expireBackupParams);
        }
        // A required retention field bounded to 0 through 5000; it is added after any credential
        // items, so it appears below them.
        form.item(
                KEY_RETENTION_FULL_COUNT,
                new KFormItemNumberField(0, 5000),
                true
        );
        // Items were added after the panel was laid out, so the form is revalidated and repainted
        // before the dialog opens.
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

            // Left empty here; open fills it, since the items depend on the backup's store type.
            form = new KForm(new Insets(0, 0, 0, 0));
            form.setLabelWidth(150);

            JPanel logPanel = createProcessLogPanel();

            // The form sits in a scroll pane, so several credential items can scroll inside the
            // top area while the log panel takes the rest.
            KScrollPane formScrollPane = new KScrollPane(form);
            mainPanel.add(formScrollPane);
            mainPanel.add(logPanel);
            SpringLayoutUtils.topFixedAndBottomAdapt(mainPanel, formScrollPane, logPanel, 5);

            return mainPanel;
        }

    }

}
