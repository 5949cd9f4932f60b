/*
 * Base for dialogs that act on one existing securecmdd node over SSH. The node record travels
 * inside ActionDialogOptions, which is passed to the KDialog constructor, and it is read back from
 * the options field by getRecord and by the loading panel. The content is a form for SSH user,
 * port and password, an optional red tip from getTipText, and a process log area kept in
 * logTextArea for subclasses. The password field is validated by opening a real SSH connection,
 * and callers receive completion through successCallback.
 */
package com.mirozo.console.cs.securecmdd.dialog;

import com.mirozo.console.cbb.common.deploy.RemoteCheck;
import com.mirozo.console.cbb.common.deploy.RemoteNodeCheck;
import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.securecmdd.SecurecmddRecord;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.form.input.KFormItemTextField;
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

public abstract class AbstractSecurecmddDialog extends KDialog {

    protected LoadingPanel loadingPanel;

    protected KForm form;

    /**
     * Created by createProcessLogPanel, so it stays null until the content component has been
     * built.
     */
    protected KAutoScrollTextArea logTextArea;

    /**
     * Set by callers through setSuccessCallback; this class never invokes it itself.
     */
    protected Consumer<Object> successCallback;

    /**
     * These keys are the keys under which the three form items are registered in form.
     */
    public static final String KEY_SSH_USER = "COMMON.TEXT.SSH_USER";

    public static final String KEY_SSH_PASSWORD = "COMMON.TEXT.SSH_PASSWORD";

    public static final String KEY_SSH_PORT = "COMMON.TEXT.SSH_PORT";

    public AbstractSecurecmddDialog(SecurecmddRecord record, String dialogTitle) {
        super(KConsoleGUI.getCurrentFrame(), new ActionDialogOptions(record, dialogTitle));
    }

    @Override
    protected Component initContentComponent() {
        loadingPanel = new LoadingPanel();
        return loadingPanel;
    }

    /**
     * Empty by default, so the tip area shows nothing. Subclasses override it to show a warning
     * above the log.
     */
    protected String getTipText() {
        return "";
    }

    protected SecurecmddRecord getRecord() {
        ActionDialogOptions dialogOptions = (ActionDialogOptions) options;
        return dialogOptions.getRecord();
    }

    /**
     * Runs on each validation of the password field. It attempts an SSH connection with the typed
     * password and passes only if the check succeeds; otherwise the field shows the password error
     * message. The rule call waits for as long as the connection attempt takes.
     */
    private KFormItemRule validPasswordRule() {
        return new KFormItemRule((value) -> {
            String password = (String) value;
            RemoteCheck remoteCheck = SpringUtils.getBean(RemoteNodeCheck.class);
            CheckItem checkItem = remoteCheck.checkSSHConnect(toRemoteNode(password));
            return checkItem.isSuccess();
        }, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.PASSWD_ERROR"));
    }

    /**
     * Host, user and SSH port come from the record, not from the form, so editing the port field
     * does not change the connection that is tried. A non-numeric sshPort makes parseInt throw
     * NumberFormatException.
     */
    private RemoteNode toRemoteNode(String password) {
        SecurecmddRecord record = getRecord();
        RemoteNode remoteNode = new RemoteNode();
        remoteNode.setHost(record.getHost());
        remoteNode.setUser(record.getUser());
        remoteNode.setPort(Integer.parseInt(record.getSshPort()));
        remoteNode.setConnectType(ConnectTypeEnum.SSH);
        remoteNode.setPassword(password);
        return remoteNode;
    }

    private JPanel createProcessLogPanel() {
        JPanel logPanel = new JPanel(new SpringLayout());
        logPanel.setOpaque(false);
        // A width of 0 leaves the width to the parent's constraints. Only the 220-pixel height
        // acts as a real preference.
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
        // The log area starts 10 pixels below the title and is stretched to the panel's bottom and
        // both sides, so it takes all the remaining height.
        sl.putConstraint(SpringLayout.NORTH, logTextArea, 10, SpringLayout.SOUTH, titleLabel);
        sl.putConstraint(SpringLayout.SOUTH, logTextArea, 0, SpringLayout.SOUTH, logPanel);
        return logPanel;
    }

    public void setSuccessCallback(Consumer<Object> successCallback) {
        this.successCallback = successCallback;
    }

    class LoadingPanel extends KLoadingPanel {
        @Override
        protected JComponent createMainComp() {
            // Reads the record straight from options, the same way getRecord does.
            ActionDialogOptions dialogOptions = (ActionDialogOptions) options;
            SecurecmddRecord record = dialogOptions.getRecord();

            JPanel container = new JPanel(new SpringLayout());
            container.setOpaque(false);
            int gap = 8;
            container.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));

            form = new KForm(new Insets(0, 0, 0, 0));
            // Only the password item carries a rule; user and port are prefilled from the record.
            form.item(KEY_SSH_USER, new KFormItemTextField(record.getUser(), false), true);
            form.item(KEY_SSH_PORT, new KFormItemTextField(record.getSshPort()), true);
            form.item(KEY_SSH_PASSWORD, new KFormItemPasswordFiled(),
                    KFormItemOption.requiredItemOption(true).addRule(validPasswordRule()));
            container.add(form);

            String tipMsg = getTipText();
            JTextArea tip = new JTextArea(tipMsg);
            tip.setLineWrap(true);
            tip.setForeground(Color.RED);

            JPanel logPanel = createProcessLogPanel();

            container.add(tip);
            container.add(logPanel);

            SpringLayout sl = (SpringLayout) container.getLayout();
            // The layout is a vertical stack: the form at the top, the tip 5 pixels below it, and
            // the log panel 10 pixels below the tip filling to the bottom. Each is full width
            // inside the 8-pixel border.
            sl.putConstraint(SpringLayout.WEST, form, 0, SpringLayout.WEST, container);
            sl.putConstraint(SpringLayout.EAST, form, 0, SpringLayout.EAST, container);
            sl.putConstraint(SpringLayout.NORTH, form, 0, SpringLayout.NORTH, container);

            sl.putConstraint(SpringLayout.WEST, tip, 0, SpringLayout.WEST, container);
            sl.putConstraint(SpringLayout.EAST, tip, 0, SpringLayout.EAST, container);
            sl.putConstraint(SpringLayout.NORTH, tip, 5, SpringLayout.SOUTH, form);

            sl.putConstraint(SpringLayout.WEST, logPanel, 0, SpringLayout.WEST, container);
            sl.putConstraint(SpringLayout.EAST, logPanel, 0, SpringLayout.EAST, container);
            sl.putConstraint(SpringLayout.NORTH, logPanel, 10, SpringLayout.SOUTH, tip);
            sl.putConstraint(SpringLayout.SOUTH, logPanel, 0, SpringLayout.SOUTH, container);
            return container;
        }
    }

    @EqualsAndHashCode(callSuper = false)
    @Data
    private static class ActionDialogOptions extends KDialogOptions {

        private SecurecmddRecord record;

        /**
         * Fixes every action dialog at 450 by 500 pixels. The record is kept here so that it can
         * be read from options.
         */
        public ActionDialogOptions(SecurecmddRecord record, String dialogTitle) {
            this.record = record;
            setDialogTitle(dialogTitle);
            setDialogWidth(450);
            setDialogHeight(500);
        }
    }
}
