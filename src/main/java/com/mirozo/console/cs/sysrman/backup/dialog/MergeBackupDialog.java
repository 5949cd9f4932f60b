/*
 * Shows a dialog that merges a chain of backup sets for one backup. It lists the chain, asks for a
 * merge action and, for remote storage without scmd, host passwords, then runs a MergeBackupWorker
 * and streams its log. The constructor seeds MergeBackupParams with the backup id, the OS user and
 * the chosen set. open() then adds remote nodes, form items and the chain text, so it needs form
 * and both text areas to have been built by LoadingPanel.createMainComp. onConfirm reads the form
 * back into the same params object and hands it to the worker, whose callbacks drive the loading
 * panel, the log area and the buttons.
 */
package com.mirozo.console.cs.sysrman.backup.dialog;

import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.enums.BackupMergeActionEnum;
import com.mirozo.console.cbb.common.kes.model.BackupSetRecord;
import com.mirozo.console.cbb.sysrman.enums.StoreTypeEnum;
import com.mirozo.console.cbb.sysrman.manage.SysrmanBeanConvert;
import com.mirozo.console.cbb.sysrman.model.MergeBackupParams;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.console.cs.sysrman.worker.MergeBackupWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemRadio;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import lombok.Data;

@SuppressWarnings("DuplicatedCode")
public class MergeBackupDialog extends KDialog {
    public static final String KEY_MERGE_SET = "SYSRMAN.TEXT.MERGE_SET";

    /**
     * Form key of the merge-action radio item; onConfirm reads the chosen action back under the
     * same key, so both places must agree.
     */
    public static final String KEY_MERGE_ACTION = "SYSRMAN.TEXT.MERGE_ACTION";

    private KForm form;

    private KAutoScrollTextArea logTextArea;

    private KAutoScrollTextArea mergeBackupListTextArea;

    private LoadingPanel loadingPanel;

    /**
     * Shared request object: open() fills in the remote nodes, and onConfirm() adds passwords and
     * the merge action before passing it to the worker.
     */
    private MergeBackupParams mergeBackupParams;

    /**
     * True when the backup's store type is REMOTE; together with backup.isUseScmd() it decides
     * whether per-host password items exist.
     */
    private boolean isRemote;

    private BackupPersistenceObject backup;

    /**
     * Candidate sets that getMergeBackupList searches when it follows prior links from mergeSet.
     */
    private List<BackupSetRecord> records;

    private BackupSetRecord mergeSet;

    /**
     * Optional listener called with the worker result after a successful merge; when it is null,
     * nothing is notified.
     */
    private Consumer<Object> onSuccess;

    public MergeBackupDialog(List<BackupSetRecord> records, BackupPersistenceObject backup, BackupSetRecord mergeSet) {
        super(KConsoleGUI.mainFrame, new MergeBackupDialogOptions());
        this.records = records;
        this.backup = backup;
        this.mergeSet = mergeSet;

        StoreTypeEnum storeType = StoreTypeEnum.fromValue(backup.getStoreType());
        this.isRemote = StoreTypeEnum.REMOTE.equals(storeType);

        this.mergeBackupParams = new MergeBackupParams();
        this.mergeBackupParams.setBackupId(backup.getId());
        this.mergeBackupParams.setOsUserName(backup.getOsUserName());
        // The request targets only the selected set's id; its predecessors are looked up only to
        // build the displayed list.
        this.mergeBackupParams.setSet(mergeSet.getId());
    }

    @Override
    protected Component initContentComponent() {
        // Kept in a field so the worker's changeLoading callback can reach the panel.
        this.loadingPanel = new LoadingPanel();
        return this.loadingPanel;
    }

    @Override
    protected void onConfirm(Object e) {
        if (this.form.validateForm().isValid()) {
            // Cleared so a retry shows only the log of the current run.
            this.logTextArea.clear();
            // Buttons stay disabled until the worker reports success or error, so a second merge
            // cannot be started in the meantime.
            setButtonsEnable(false);
            // Password items are keyed by each node's host name, so the host serves as the form
            // key here.
            if (this.isRemote && !this.backup.isUseScmd()) {
                this.mergeBackupParams.getRemoteNodes().forEach(remoteNode -> {
                    remoteNode.setPassword(this.form.getItemInputStringValue(remoteNode.getHost()));
                });
            }
            // The radio value string is converted back to the enum; open() selects MERGE_NO_DELETE
            // by default.
            this.mergeBackupParams.setMergeAction(BackupMergeActionEnum.fromValue(this.form.getItemInputStringValue(KEY_MERGE_ACTION)));
            MergeBackupWorker worker = new MergeBackupWorker(this.mergeBackupParams);
            worker.setChangeLoading(loadingData -> loadingPanel.changeLoading(loadingData));
            worker.setLogConsumer(log -> logTextArea.append(log));
            worker.setErrorCallback(error -> setButtonsEnable(true));
            // On success the dialog stays open, so the log remains visible; the listener runs on a
            // new thread so it does not hold up this callback or the success message.
            worker.setSuccessCallback(result -> {
                setButtonsEnable(true);
                new Thread(() -> {
                    if (this.onSuccess != null) {
                        this.onSuccess.accept(result);
                    }
                }).start();
                KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
            });
            worker.execute();
        }
    }

    /**
     * Builds the newline-separated chain shown in the list area. Starting at mergeSet, it appends
     * each id and moves to the record whose id equals the current prior. For records A (no prior),
     * B (prior A) and C (prior B) with mergeSet C, the text is C, B and A on three lines. The walk
     * stops when a prior is null or is not found in records. The final replaceAll trims leading
     * and trailing CR/LF, which drops the last separator.
     */
    protected String getMergeBackupList() {
        StringBuilder stringBuilder = new StringBuilder();
        String nextBackupSetId;
        // Walk from the selected set back through its chain of prior sets
        BackupSetRecord backupSetRecord = this.mergeSet;
        while (backupSetRecord != null) {
            nextBackupSetId = backupSetRecord.getId();
            stringBuilder.append(nextBackupSetId);
            stringBuilder.append("\n");
            backupSetRecord = findBackupSetRecordById(this.records, backupSetRecord.getPrior());
        }

        return stringBuilder.toString().replaceAll("^[\\r\\n]+|[\\r\\n]+$", "");
    }
    /**
     * Linear search that returns the first match, or null when id is null or absent; a null result
     * ends the walk in getMergeBackupList.
     */
    protected BackupSetRecord findBackupSetRecordById(List<BackupSetRecord> list, String id) {
        return list.stream()
                .filter(backupSetRecord -> backupSetRecord.getId().equals(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * Builds the titled chain-list panel and stores its text area in mergeBackupListTextArea for
     * open() to fill.
     */
    private JPanel mergeBackupListPanel(){
        JPanel logPanel = new JPanel(new SpringLayout());
        logPanel.setOpaque(false);
        JLabel titleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT_MERGE_LIST"));
        titleLabel.setFont(titleLabel.getFont().deriveFont(13f));
        this.mergeBackupListTextArea = new KAutoScrollTextArea();
        SpringLayoutUtils.topFixedAndBottomAdapt(logPanel, titleLabel, this.mergeBackupListTextArea, 5);
        return logPanel;
    }

    /**
     * Builds the titled log panel; logTextArea is assigned here and written by the worker's log
     * consumer.
     */
    private JPanel createProcessLogPanel() {
        JPanel logPanel = new JPanel(new SpringLayout());
        logPanel.setOpaque(false);
        JLabel titleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_LOG"));
        titleLabel.setFont(titleLabel.getFont().deriveFont(13f));
        this.logTextArea = new KAutoScrollTextArea();
        SpringLayoutUtils.topFixedAndBottomAdapt(logPanel, titleLabel, this.logTextArea, 5);
        return logPanel;
    }

    public void open() {
        // A single remote node built from the backup record; its password is set later in
        // onConfirm when password items are shown.
        List<RemoteNode> remoteNodes = Arrays.asList(SysrmanBeanConvert.toRemoteNode(this.backup, ""));
        this.mergeBackupParams.setRemoteNodes(remoteNodes);
        if (this.isRemote && !this.backup.isUseScmd()) {
            UsernamePasswordForm.setUsernamePasswordFormItem(this.form, this.mergeBackupParams);
        }
        this.form.item(KEY_MERGE_ACTION, new KFormItemRadio(
            BackupMergeActionEnum.MERGE_NO_DELETE.getValue(),
            KFieldOptions.toRadioOptions(BackupMergeActionEnum.values())
        ));
        // The chain text is appended to the list area rather than replacing its contents.
        String mergeList = getMergeBackupList();
        this.mergeBackupListTextArea.append(mergeList);
        this.form.revalidate();
        this.form.repaint();
        this.mergeBackupListTextArea.revalidate();
        this.mergeBackupListTextArea.repaint();
        openDialog();
    }

    public void setOnSuccess(Consumer<Object> onSuccess) {
        this.onSuccess = onSuccess;
    }

    /**
     * A non-static inner class, so createMainComp can assign the dialog's form and text-area
     * fields; the chain list gets a preferred height of 100 pixels above the form and log.
     */
    class LoadingPanel extends KLoadingPanel {
        @Override
        protected JComponent createMainComp() {
            JPanel mainPanel = new JPanel(new SpringLayout());
            mainPanel.setOpaque(false);
            mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            JPanel mergeListPanel = mergeBackupListPanel();
            mergeListPanel.setPreferredSize(new Dimension(0, 100));
            // form is created here and not in the constructor, so open() and onConfirm() depend on
            // this method having run.
            form = new KForm(new Insets(0, 0, 0, 0));
            form.setLabelWidth(100);
            JPanel bottomPanel = new JPanel(new SpringLayout());
            bottomPanel.setOpaque(false);
            JPanel logPanel = createProcessLogPanel();
            bottomPanel.add(form);
            bottomPanel.add(logPanel);
            SpringLayoutUtils.topFixedAndBottomAdapt(bottomPanel, form, logPanel, 5);

            mainPanel.add(mergeListPanel);
            mainPanel.add(bottomPanel);
            SpringLayoutUtils.topFixedAndBottomAdapt(mainPanel, mergeListPanel, bottomPanel, 5);
            return mainPanel;
        }
    }

    /**
     * Fixed title and a 620x440 size passed to KDialog by the constructor.
     */
    @Data
    public static class MergeBackupDialogOptions extends KDialogOptions {
        public MergeBackupDialogOptions() {
            this.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.MERGE_BACKUP_SET"));
            this.setDialogWidth(620);
            this.setDialogHeight(440);
        }
    }
}
