/*
 * Prompts for the SSH password of a given host and accepts it only after a test SSH connection
 * succeeds. openDialog fills the host, port and user fields before showing the dialog. The
 * password rule builds a RemoteNode from those fields plus the typed password and asks
 * RemoteNodeCheck to connect. When the form is valid, the dialog closes and resultCallback
 * receives the password.
 */
package com.mirozo.console.cs.common.dialog;

import com.mirozo.console.cbb.common.deploy.RemoteCheck;
import com.mirozo.console.cbb.common.deploy.RemoteNodeCheck;
import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.utils.SpringUtils;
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

/**
 * 获取ssh密码弹窗
 *
 */
public class SSHPasswordDialog extends KDialog {

    public static final String KEY_HOST = "SYSRMAN.REPO.HOST";

    public static final String KEY_PORT = "SYSRMAN.REPO.PORT";

    public static final String KEY_USER = "SYSRMAN.REPO.USER";

    public static final String KEY_PASSWORD = "SYSRMAN.REPO.PASSWORD";

    /**
     * Looked up once for each dialog instance from the Spring context and used only by the
     * password rule.
     */
    private final RemoteCheck remoteCheck = SpringUtils.getBean(RemoteNodeCheck.class);

    private KForm form;

    /**
     * 获取密码的回调
     */
    private Consumer<String> resultCallback;

    public SSHPasswordDialog(Consumer<String> resultCallback) {
        super(KConsoleGUI.getCurrentFrame(), crateOptions());
        this.resultCallback = resultCallback;
    }

    private static KDialogOptions crateOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.TITLE.CHECK"));
        options.setDialogWidth(400);
        options.setDialogHeight(250);
        return options;
    }

    /**
     * Relies on form having been created by initContentComponent before this call. The values are
     * set first so the dialog opens already filled in, and the port stays text until the password
     * is checked.
     */
    public void openDialog(String host, String user, String port) {
        form.setItemInputValue(KEY_HOST, host);
        form.setItemInputValue(KEY_USER, user);
        form.setItemInputValue(KEY_PORT, port);
        super.openDialog();
    }

    @Override
    protected Component initContentComponent() {
        form = new KForm();
        form.item(KEY_HOST, new KFormItemTextField("", false));
        form.item(KEY_PORT, new KFormItemTextField("", false));
        form.item(KEY_USER, new KFormItemTextField("", false));
        // The password is required and is checked against a live SSH connection, while the other
        // fields carry no rules.
        form.item(KEY_PASSWORD, new KFormItemPasswordFiled(), KFormItemOption.requiredItemOption(true).addRule(validPasswordRule()));
        return form;
    }

    @Override
    protected void onConfirm(Object e) {
        if (form.validateForm().isValid()) {
            // The dialog is closed before the callback runs, and the callback gets the password
            // exactly as entered once it has passed the connection test.
            closeDialog();
            resultCallback.accept(form.getItemInputStringValue(KEY_PASSWORD));
        }
    }

    private KFormItemRule validPasswordRule() {
        return new KFormItemRule(value -> {
            String password = (String)value;
            CheckItem checkItem = remoteCheck.checkSSHConnect(toRemoteNode(password));
            // Only the success flag of the returned CheckItem is used, so any failure shows the
            // single localized password-error message whatever its cause.
            return checkItem.isSuccess();
        }, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.PASSWD_ERROR"));
    }

    private RemoteNode toRemoteNode(String password) {
        RemoteNode remoteNode = new RemoteNode();
        remoteNode.setHost(form.getItemInputStringValue(KEY_HOST));
        remoteNode.setUser(form.getItemInputStringValue(KEY_USER));
        // The port field must hold a decimal integer, for example "22" becomes 22. Any other text
        // makes Integer.parseInt throw NumberFormatException.
        remoteNode.setPort(Integer.parseInt(form.getItemInputStringValue(KEY_PORT)));
        remoteNode.setConnectType(ConnectTypeEnum.SSH);
        remoteNode.setPassword(password);
        return remoteNode;
    }
}
