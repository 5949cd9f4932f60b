/*
 * Asks for the SSH password of every remote node in a set of backup parameters and checks each
 * password with a live SSH connection before passing the parameters on. The constructor only
 * stores the parameters and the callback. initContentComponent creates the empty form, open then
 * adds one read-only user field and one password field per node and shows the dialog, so open
 * needs the form to exist already. onConfirm copies the validated passwords back into the nodes,
 * matching them by host, and hands the same BackupParams object to the callback.
 */
package com.mirozo.console.cs.sysrman.backup.dialog;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.manage.SysrmanCheck;
import com.mirozo.console.cbb.sysrman.model.BackupParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.form.input.KFormItemTextField;

import java.awt.Component;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class UsernamePasswordDialog extends KDialog {
    /**
     * Item key of the read-only user-name field; each password field is keyed by its node's host
     * instead.
     */
    private static final String KEY_SSH_USER = "COMMON.TEXT.USER_NAME";
    private static final String KEY_SSH_PASSWORD = "COMMON.TEXT.USER_PASSWORD";
    private final BackupParams backupParams;
    /**
     * Created in initContentComponent, filled in open and read in onConfirm, so it is null until
     * the content component has been built.
     */
    private KForm form;
    private final Consumer<BackupParams> onConfirm;

    public UsernamePasswordDialog(BackupParams backupParams, Consumer<BackupParams> onConfirm) {
        // createDialogOptions is static because it runs inside the super call, before this
        // instance's fields exist.
        super(KConsoleGUI.getCurrentFrame(), createDialogOptions());
        this.backupParams = backupParams;
        this.onConfirm = onConfirm;
    }

    @Override
    protected void onConfirm(Object e) {
        // Validation runs every password rule, and each rule opens an SSH connection check, so
        // confirming costs one connection attempt per node.
        if (this.form.validateForm().isValid()) {
            // Once the form is valid the buttons are disabled, and nothing in this class enables
            // them again.
            this.setButtonsEnable(false);
            // Each node's password is read from the item keyed by its host, so nodes that share a
            // host share a single field and get the same password.
            this.backupParams.getRemoteNodes().forEach(remoteNode -> remoteNode.setPassword(this.form.getItemInputStringValue(remoteNode.getHost())));
            // Without a callback the passwords are still written into backupParams, but nothing
            // else happens.
            if (this.onConfirm != null) {
                this.onConfirm.accept(backupParams);
            }
        }
    }

    private static KDialogOptions createDialogOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.INPUT_SSH_PASSWORD"));
        options.setDialogWidth(400);
        options.setDialogHeight(200);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        // The form's four edges are pinned to the container, so it fills the panel inside the
        // 10-pixel empty border.
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);
        container.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.form = new KForm();
        this.form.setLabelWidth(150);
        container.add(this.form);

        SpringLayout sl = (SpringLayout) container.getLayout();
        sl.putConstraint(SpringLayout.WEST, this.form, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.EAST, this.form, 0, SpringLayout.EAST, container);
        sl.putConstraint(SpringLayout.NORTH, this.form, 0, SpringLayout.NORTH, container);
        sl.putConstraint(SpringLayout.SOUTH, this.form, 0, SpringLayout.SOUTH, container);
        return container;
    }

    public void open() {
        this.form.item(KEY_SSH_USER, new KFormItemTextField(this.backupParams.getOsUserName(), false));
        this.backupParams.getRemoteNodes().forEach(remoteNode -> {
            // The label is the host followed by the localized password text; the required rule
            // comes before the SSH check rule.
            form.item(remoteNode.getHost(), String.format("%s %s", remoteNode.getHost(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.USER_PASSWORD")), new KFormItemPasswordFiled(), new KFormItemOption()
                    .addRules(new KFormItemRule(true), this.validPasswordRule(remoteNode)));
        });
        // The dialog is shown only after every field has been added, so all nodes are present when
        // it appears.
        this.openDialog();
    }

    private KFormItemRule validPasswordRule(RemoteNode remoteNode) {
        return new KFormItemRule(value -> {
            String password = (String) value;
            // The node is built from the host, the OS user in the backup parameters, the typed
            // password and the default SSH port.
            RemoteNode sshNode = RemoteNode.buildSSH(remoteNode.getHost(), this.backupParams.getOsUserName(), password, String.valueOf(DefaultValue.SSH_PORT), DefaultValue.CONNECT_TIMEOUT);
            SysrmanCheck sysrmanCheck = SpringUtils.getBean(SysrmanCheck.class);
            CheckItem connectItem = sysrmanCheck.checkSSHConnect(sshNode);
            if (connectItem.isSuccess()) {
                return KFormItemRule.ValidatorResult.success();
            }
            // The connection check's own message becomes the field's error text.
            return KFormItemRule.ValidatorResult.error(connectItem.getMessage());
        });
    }
}
