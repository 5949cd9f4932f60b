/*
 * Confirms and runs the uninstall of one saved repository node and shows its progress log inside
 * the dialog. The record travels in UninstallRepoDialogOptions and is read back through getRecord.
 * The inner LoadingPanel builds the content: a password form for SSH nodes only, a red warning
 * naming the host and server directory, and the log area. onConfirm reads the form and log area
 * fields, which exist only after that content is built. It then runs UninstallRepoNodeWorker,
 * closes the dialog on success and hands the result to the caller's callback.
 */
package com.mirozo.console.cs.sysrman.repo;

import com.mirozo.console.cbb.common.deploy.RemoteCheck;
import com.mirozo.console.cbb.common.deploy.RemoteNodeCheck;
import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.model.UninstallRepoNode;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.sysrman.worker.UninstallRepoNodeWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import lombok.Data;
import lombok.EqualsAndHashCode;

public class UninstallRepoDialog extends KDialog {

    /**
     * The fields below are assigned while the content is built, not in the constructor; form stays
     * null for nodes that are not SSH.
     */
    private LoadingPanel loadingPanel;
    private KForm form;
    private KAutoScrollTextArea logTextArea;
    private Consumer<Object> successCallback;

    public UninstallRepoDialog(RepoNodeRecord record, Consumer<Object> successCallback) {
        super(KConsoleGUI.getCurrentFrame(), new UninstallRepoDialogOptions(record));
        this.successCallback = successCallback;
    }

    /**
     * Carries the record through the KDialogOptions base, so it is available while the content is
     * built, before the constructor body runs.
     */
    @Data
    @EqualsAndHashCode(callSuper = false)
    private static class UninstallRepoDialogOptions extends KDialogOptions {
        private RepoNodeRecord record;
        public UninstallRepoDialogOptions(RepoNodeRecord record) {
            this.record = record;
            setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.TITLE.UNINSTALL"));
            setDialogWidth(450);
            setDialogHeight(300);
        }
    }

    @Override
    protected Component initContentComponent() {
        loadingPanel = new LoadingPanel();
        return loadingPanel;
    }

    /**
     * Only the node id is always sent; an SSH password is added only for SSH nodes.
     */
    @Override
    protected void onConfirm(Object e) {
        RepoNodeRecord record = getRecord();

        UninstallRepoNode uninstallNode = new UninstallRepoNode();
        uninstallNode.setId(record.getId());
        if (isSSH()) {
            // An invalid form simply returns and leaves the dialog open. Validation runs the live
            // SSH check in validPasswordRule, so a wrong password stops the uninstall here.
            if (!form.validateForm().isValid()) return;
            uninstallNode.setSshPassword(form.getItemInputStringValue(KEY_SSH_PASSWORD));
        }
        UninstallRepoNodeWorker worker = new UninstallRepoNodeWorker(uninstallNode);
        // The worker's loading state drives this dialog's panel, and its log lines are appended to
        // the text area as they arrive.
        worker.setChangeLoading(loadingData -> loadingPanel.changeLoading(loadingData));
        worker.setLogConsumer(log -> logTextArea.append(log));
        // The dialog closes before the success message appears and before the caller's callback
        // runs; in RepoNodeList that callback reloads the table.
        worker.setSuccessCallback(result -> {
            closeDialog();
            KDialog.success(KConsoleGUI.getCurrentFrame(), "卸载成功");
            successCallback.accept(result);
        });
        worker.execute();
    }

    private RepoNodeRecord getRecord() {
        UninstallRepoDialogOptions dialogOptions = (UninstallRepoDialogOptions) options;
        return dialogOptions.getRecord();
    }

    /**
     * True only for the SSH type; SECURECMDD and any other type get no password form and send no
     * password.
     */
    private boolean isSSH() {
        RepoNodeRecord record = getRecord();
        return ConnectTypeEnum.SSH.equals(ConnectTypeEnum.fromValue(record.getConnectType()));
    }

    /**
     * The rule passes only if RemoteNodeCheck can open an SSH connection with the entered
     * password; otherwise the form shows the password-error text.
     */
    private KFormItemRule validPasswordRule() {
        return new KFormItemRule(value -> {
            String password = (String) value;
            RemoteCheck remoteCheck = SpringUtils.getBean(RemoteNodeCheck.class);
            CheckItem checkItem = remoteCheck.checkSSHConnect(toRemoteNode(password));
            return checkItem.isSuccess();
        }, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.PASSWD_ERROR"));
    }

    /**
     * The host, user and port come from the record, and the type is always SSH, since only SSH
     * nodes get this form.
     */
    private RemoteNode toRemoteNode(String password) {
        RepoNodeRecord record = getRecord();
        RemoteNode remoteNode = new RemoteNode();
        remoteNode.setHost(record.getHost());
        remoteNode.setUser(record.getUser());
        remoteNode.setPort(Integer.parseInt(record.getPort()));
        remoteNode.setConnectType(ConnectTypeEnum.SSH);
        remoteNode.setPassword(password);
        return remoteNode;
    }

    class LoadingPanel extends KLoadingPanel {

        @Override
        protected JComponent createMainComp() {
            UninstallRepoDialogOptions dialogOptions = (UninstallRepoDialogOptions) options;
            RepoNodeRecord record = dialogOptions.getRecord();
            JPanel container = new JPanel(new SpringLayout());
            container.setOpaque(false);
            // The same eight-pixel empty border goes on all four sides of the content.
            int gap = 8;
            container.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));

            boolean isSSH = isSSH();
            if (isSSH) {
                form = new KForm(new Insets(0, 0, 0, 0));
                form.item(KEY_SSH_PASSWORD, new KFormItemPasswordFiled(), KFormItemOption.requiredItemOption(true)
                        .addRule(validPasswordRule()));
                container.add(form);
            }

            // The tip text is filled from a localized format string with the record's host and
            // then its server directory, in that order.
            JTextArea tip = new JTextArea(String.format(
                    KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.TIPS.UNINSTALL"),
                    record.getHost(), record.getServerDir()));
            tip.setLineWrap(true);
            tip.setForeground(Color.RED);

            JPanel logPanel = createProcessLogPanel();
            container.add(tip);
            container.add(logPanel);

            // 布局
            SpringLayout sl = (SpringLayout) container.getLayout();
            if (isSSH) {
                sl.putConstraint(SpringLayout.WEST, form, 0, SpringLayout.WEST, container);
                sl.putConstraint(SpringLayout.EAST, form, 0, SpringLayout.EAST, container);
                sl.putConstraint(SpringLayout.NORTH, form, 0, SpringLayout.NORTH, container);

            }
            sl.putConstraint(SpringLayout.WEST, tip, 0, SpringLayout.WEST, container);
            sl.putConstraint(SpringLayout.EAST, tip, 0, SpringLayout.EAST, container);

            // With a form the tip sits five pixels below it; without one, five pixels below the
            // container top.
            if (isSSH) {
                sl.putConstraint(SpringLayout.NORTH, tip, 5, SpringLayout.SOUTH, form);
            } else {
                sl.putConstraint(SpringLayout.NORTH, tip, 5, SpringLayout.NORTH, container);
            }

            sl.putConstraint(SpringLayout.WEST, logPanel, 0, SpringLayout.WEST, container);
            sl.putConstraint(SpringLayout.EAST, logPanel, 0, SpringLayout.EAST, container);
            // The log panel sits ten pixels under the tip and stretches to the container bottom,
            // so it takes the remaining height.
            sl.putConstraint(SpringLayout.NORTH, logPanel, 10, SpringLayout.SOUTH, tip);
            sl.putConstraint(SpringLayout.SOUTH, logPanel, 0, SpringLayout.SOUTH, container);

            return container;
        }

    }

    /**
     * Also assigns the logTextArea field as a side effect; the log consumer set in onConfirm
     * depends on this having run.
     */
    private JPanel createProcessLogPanel() {
        JPanel logPanel = new JPanel(new SpringLayout());
        logPanel.setOpaque(false);
        // Only the height of 220 matters here; the width comes from the east and west constraints
        // in the parent layout.
        logPanel.setPreferredSize(new Dimension(0, 220));
        JLabel titleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_LOG"));
        titleLabel.setFont(titleLabel.getFont().deriveFont(12f));
        logTextArea = new KAutoScrollTextArea();

        logPanel.add(titleLabel);
        logPanel.add(logTextArea);

        SpringLayout sl = (SpringLayout) logPanel.getLayout();

        sl.putConstraint(SpringLayout.WEST, titleLabel, 0, SpringLayout.WEST, logPanel);
        sl.putConstraint(SpringLayout.EAST, titleLabel, 0, SpringLayout.EAST, logPanel);
        sl.putConstraint(SpringLayout.NORTH, titleLabel, 0, SpringLayout.NORTH, logPanel);

        sl.putConstraint(SpringLayout.WEST, logTextArea, 0, SpringLayout.WEST, logPanel);
        sl.putConstraint(SpringLayout.EAST, logTextArea, 0, SpringLayout.EAST, logPanel);
        sl.putConstraint(SpringLayout.NORTH, logTextArea, 10, SpringLayout.SOUTH, titleLabel);
        sl.putConstraint(SpringLayout.SOUTH, logTextArea, 0, SpringLayout.SOUTH, logPanel);
        return logPanel;
    }

    /**
     * Key under which the password item is both registered in the form and read back in onConfirm.
     */
    public static final String KEY_SSH_PASSWORD = "COMMON.TEXT.SSH_PASSWORD";

}
