/*
 * Adds the same fields as the SSH password dialog to a form the caller supplies: one read-only OS
 * user field and one password field per remote node, keyed by host. Each password is checked by a
 * real SSH connection during form validation. The caller validates the form and reads each
 * password back with the node's host as the key.
 */
package com.mirozo.console.cs.sysrman.backup.dialog;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.manage.SysrmanCheck;
import com.mirozo.console.cbb.sysrman.model.BackupParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.form.input.KFormItemTextField;

/**
 * 输入用户名密码，传入Form表单。
 *
 */
public class UsernamePasswordForm {
    private static final String KEY_SSH_USER = "COMMON.TEXT.USER_NAME";
    private static final String KEY_SSH_PASSWORD = "COMMON.TEXT.USER_PASSWORD";

    /**
     * 输入用户名密码，传入Form表单。
     * @param form 表单
     * @param backupParams 备份参数
     */
    public static void setUsernamePasswordFormItem(KForm form, BackupParams backupParams) {
        // A label width of 150 matches the dialog version, so labels line up the same way in both.
        form.setLabelWidth(150);
        form.item(KEY_SSH_USER, new KFormItemTextField(backupParams.getOsUserName(), false));
        // Nodes with the same host map to one item key, so only one field is shown for them.
        backupParams.getRemoteNodes().forEach(remoteNode ->
                form.item(remoteNode.getHost(), String.format("%s %s", remoteNode.getHost(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.USER_PASSWORD")), new KFormItemPasswordFiled(), new KFormItemOption()
                        .addRules(new KFormItemRule(true), UsernamePasswordForm.validPasswordRule(remoteNode, backupParams))));
    }

    private static KFormItemRule validPasswordRule(RemoteNode remoteNode, BackupParams backupParams) {
        // The rule receives the field's current value and casts it to String, so password fields
        // must supply a String.
        return new KFormItemRule(value -> {
            String password = (String) value;
            // Uses the user name from backupParams, not the text field, because that field is
            // shown read-only.
            RemoteNode sshNode = RemoteNode.buildSSH(remoteNode.getHost(), backupParams.getOsUserName(), password, String.valueOf(DefaultValue.SSH_PORT), DefaultValue.CONNECT_TIMEOUT);
            SysrmanCheck sysrmanCheck = SpringUtils.getBean(SysrmanCheck.class);
            CheckItem connectItem = sysrmanCheck.checkSSHConnect(sshNode);
            if (connectItem.isSuccess()) {
                return KFormItemRule.ValidatorResult.success();
            }
            // A failed check reports the connection message as the field error; success clears it.
            return KFormItemRule.ValidatorResult.error(connectItem.getMessage());
        });
    }
}
