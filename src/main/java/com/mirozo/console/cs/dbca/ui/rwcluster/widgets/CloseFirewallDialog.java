/*
 * Dialog that takes a node's root password, confirms it by SSH login, then runs
 * RWClusterCloseFirewallWorker on that node and streams the worker's output into a log area. open
 * stores the node and adds a required password item with an SSH login rule. onConfirm validates
 * directly on the calling event, sets the password on the node and starts the worker, with close
 * and buttons disabled until its callback. Cancel clears both the form and the log.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.ClusterCheck;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.worker.rwcluster.RWClusterCloseFirewallWorker;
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

public class CloseFirewallDialog extends KDialog {

    private ClusterNode clusterNode;

    private KForm rootForm;

    private KAutoScrollTextArea logTextArea;

    /**
     * The same string is both the form item key and the resource key for the label text in open.
     */
    public static final String KEY_ROOT_PASSWORD = "COMMON.TEXT.ROOT_PASSWD";

    public CloseFirewallDialog() {
        // crateOptions is static because it must run inside the super call, before instance state
        // exists.
        super(KConsoleGUI.getCurrentFrame(), crateOptions());
    }

    @Override
    protected void onCancel(Object e) {
        // Clears the typed password and the old log so that a reopened dialog starts empty.
        this.rootForm.clearAll();
        this.logTextArea.clear();
    }

    @Override
    protected void onConfirm(Object e) {
        // Validation, including the SSH login attempt, runs before anything is disabled. On
        // failure nothing else happens, and the buttons stay as they were.
        if (this.rootForm.validateForm().isValid()) {
            disableCloseButton();
            setButtonsEnable(false);
            // The password is stored on the node object itself, which is the object the worker
            // receives.
            this.clusterNode.setRootPassword(this.rootForm.getItemInputStringValue(KEY_ROOT_PASSWORD));
            // Log chunks are appended exactly as the worker delivers them, with no newline added.
            new RWClusterCloseFirewallWorker(this.clusterNode, log -> this.logTextArea.append(log), result -> {
                // Close and buttons come back before the result dialog, whether the worker
                // succeeded or failed.
                enableCloseButton();
                setButtonsEnable(true);
                if (result.isSuccess()) {
                    KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CLOSE_FIREWALL_FINISH"));
                } else {
                    KDialog.error(KConsoleGUI.getCurrentFrame(), result.getMsg());
                }
            }).execute();
        }
    }

    /**
     * Only the title and size are set here. Button widths keep whatever KDialogOptions provides.
     */
    private static KDialogOptions crateOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CLOSE_FIREWALL"));
        options.setDialogWidth(600);
        options.setDialogHeight(500);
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

        // The form spans the width at the top. The log area spans the width from the form's bottom
        // edge down to the container bottom, so it takes all the extra height.
        SpringLayout sl = (SpringLayout) container.getLayout();
        //填满全容器
        sl.putConstraint(SpringLayout.WEST, this.rootForm, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.EAST, this.rootForm, 0, SpringLayout.EAST, container);
        sl.putConstraint(SpringLayout.NORTH, this.rootForm, 0, SpringLayout.NORTH, container);

        sl.putConstraint(SpringLayout.WEST, this.logTextArea, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.EAST, this.logTextArea, 0, SpringLayout.EAST, container);
        sl.putConstraint(SpringLayout.NORTH, this.logTextArea, 0, SpringLayout.SOUTH, this.rootForm);
        sl.putConstraint(SpringLayout.SOUTH, this.logTextArea, 0, SpringLayout.SOUTH, container);

        return container;
    }

    private KFormItemRule validPasswordRule(ScmddDeployNodeParams clusterNode) {
        // Attempts an SSH login as DefaultValue.ROOT_USER with the typed password, using the
        // node's host, SSH port and connect timeout. The check's message becomes the validation
        // error when the login fails.
        return new KFormItemRule(value -> {
            String password = (String) value;
            // The ClusterCheck bean is looked up from the Spring context on each validation.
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

    public void open(ClusterNode clusterNode) {
        this.clusterNode = clusterNode;

        // The item combines a required rule with the SSH login rule. Its label is the host, a
        // space, then the localized root-password text.
        this.rootForm.item(KEY_ROOT_PASSWORD,
                String.format("%s %s", clusterNode.getNodeHost(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ROOT_PASSWD")),
                new KFormItemPasswordFiled(),
                new KFormItemOption().addRules(new KFormItemRule(true), validPasswordRule(clusterNode)));

        // Opened only after the password item exists, so the form is complete when shown.
        openDialog();
    }
}
