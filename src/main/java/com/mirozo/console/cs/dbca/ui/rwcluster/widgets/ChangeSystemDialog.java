/*
 * Dialog that asks for a node's root password, checks it by SSH login, then runs
 * RWClusterChangeSystemWorker on that node and streams its output into a log area. open stores the
 * node and adds a password item whose rules require a value and a successful root SSH connection.
 * onConfirm shows a checking label, validates on a later event, writes the password onto the node
 * and starts the worker. Buttons and the close control stay locked until the worker's callback
 * restores them, and cancelling clears the form and the log.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.ClusterCheck;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.worker.rwcluster.RWClusterChangeSystemWorker;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class ChangeSystemDialog extends KDialog {

    private RWClusterDeployParams deployParams;

    private ClusterNode clusterNode;

    private KForm rootForm;

    private KAutoScrollTextArea logTextArea;

    /**
     * The same string serves as the form item key and, in open, as the resource key for the label
     * text.
     */
    public static final String KEY_ROOT_PASSWORD ="COMMON.TEXT.ROOT_PASSWD";

    public ChangeSystemDialog() {
        // crateOptions is static because the options are needed in the super call, before any
        // instance field exists.
        super(KConsoleGUI.getCurrentFrame(), crateOptions());
    }

    @Override
    protected void onCancel(Object e) {
        // Clears the entered password and the previous log so that the next open starts empty.
        this.rootForm.clearAll();
        this.logTextArea.clear();
    }

    @Override
    protected void onConfirm(Object e) {
        // The original label is kept so it can be restored both after checking and after the
        // worker finishes.
        String buttonText = this.confirmButton.getText();
        setButtonsEnable(false);
        this.confirmButton.setText(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CHECKING_PASSWD"));
        // Deferring the work to a later event gives Swing a chance to paint the checking label
        // before validation, which includes the SSH password check, runs.
        SwingUtilities.invokeLater(() -> {
            this.confirmButton.setText(buttonText);
            if (this.rootForm.validateForm().isValid()) {
                // Close stays disabled while the worker runs, and the worker's completion callback
                // is the only place that re-enables it.
                disableCloseButton();
                this.confirmButton.setText(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CHANGE_SYSTEM_DOING"));
                // The validated password is written onto the node object itself, which the worker
                // then receives.
                this.clusterNode.setRootPassword(this.rootForm.getItemInputStringValue(KEY_ROOT_PASSWORD));
                // Each log chunk is appended exactly as given, with no newline added.
                new RWClusterChangeSystemWorker(this.deployParams, this.clusterNode, log -> this.logTextArea.append(log), result -> {
                    this.confirmButton.setText(buttonText);
                    enableCloseButton();
                    setButtonsEnable(true);
                    // Buttons and close are restored before the result dialog appears, on both
                    // success and error.
                    if (result.isSuccess()) {
                        KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.MODIFY_FINISH"));
                    } else {
                        KDialog.error(KConsoleGUI.getCurrentFrame(), result.getMsg());
                    }
                }).execute();
            } else {
                // Validation failed, so the buttons come back for another attempt and no worker is
                // started.
                setButtonsEnable(true);
            }
        });
    }

    private static KDialogOptions crateOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.FAST_MODIFY_SYSTEM_PARAMS"));
        options.setDialogWidth(600);
        options.setDialogHeight(500);
        options.setConfirmButtonWidth(100);
        options.setCancelButtonWidth(100);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);
        container.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        this.rootForm = new KForm();
        this.rootForm.setLabelWidth(150);

        this.logTextArea = new KAutoScrollTextArea();

        container.add(this.rootForm);
        container.add(this.logTextArea);

        SpringLayoutUtils.topFixedAndBottomAdapt(container, this.rootForm, this.logTextArea, 0);

        return container;
    }

    private KFormItemRule validPasswordRule(ScmddDeployNodeParams clusterNode) {
        // Tries an SSH login as DefaultValue.ROOT_USER with the typed password, using the node's
        // host, SSH port and connect timeout. A failed connection becomes a validation error
        // carrying the check's message.
        return new KFormItemRule(value -> {
            String password = (String) value;
            // ClusterCheck is fetched from the Spring context on every validation.
            ClusterCheck clusterCheck = SpringUtils.getBean(ClusterCheck.class);
            RemoteNode sshNode = RemoteNode.buildSSH(clusterNode.getNodeHost(), DefaultValue.ROOT_USER, password, clusterNode.getSshPort(), clusterNode.getConnectTimeout());
            CheckItem connectItem = clusterCheck.checkSSHConnect(sshNode);
            if (connectItem.isSuccess()) {
                return KFormItemRule.ValidatorResult.success();
            } else {
                return KFormItemRule.ValidatorResult.error(connectItem.getMessage());
            }
        });
    }

    public void open(RWClusterDeployParams deployParams, ClusterNode clusterNode) {
        this.deployParams = deployParams;
        this.clusterNode = clusterNode;

        // A required rule runs alongside the SSH login rule. The label is the host followed by a
        // space and the localized root-password text.
        this.rootForm.item(KEY_ROOT_PASSWORD,
                String.format("%s %s", clusterNode.getNodeHost(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ROOT_PASSWD")),
                new KFormItemPasswordFiled(),
                new KFormItemOption().addRules(new KFormItemRule(true), validPasswordRule(clusterNode)));

        // Called after the item is added, so the dialog opens with the password field in place.
        openDialog();
    }
}
