/*
 * Collects a database username and password in a two-field form and, on confirm, writes them into
 * the supplied InstanceParams and passes that same object to the caller's callback. When isStarted
 * is true, the credentials are first checked by a JDBC login attempt against localhost on the
 * instance's port; a failed check shows an error and leaves the dialog open for another try. The
 * check and the callback run on a newly started thread rather than the one that handled the click.
 * The form is created in initContentComponent, which must have run before onConfirm reads from it.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

import com.mirozo.console.cbb.common.jdbc.JdbcTemplate;
import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemVarNameField;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.function.Consumer;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class UsernamePasswordDialog extends KDialog {

    /**
     * These keys register the form items and later read their values back, so each key must match
     * in both places.
     */
    private static final String KEY_DB_USER = "INSTANCE.PARAMS.DB_USER";
    private static final String KEY_DB_PASSWORD = "COMMON.TEXT.USER_PASSWORD";

    /**
     * When true, confirm checks the credentials against a running local instance before accepting
     * them.
     */
    private boolean isStarted;

    private final InstanceParams instanceParams;

    private KForm form;

    /**
     * May be null, in which case confirm does nothing at all and the dialog is not closed.
     */
    private final Consumer<InstanceParams> onConfirm;

    public UsernamePasswordDialog(boolean isStarted, InstanceParams instanceParams, Consumer<InstanceParams> onConfirm) {
        super(KConsoleGUI.getCurrentFrame(), createDialogOptions());
        this.isStarted = isStarted;
        this.instanceParams = instanceParams;
        this.onConfirm = onConfirm;
    }

    @Override
    protected void onConfirm(Object e) {
        if (onConfirm != null) {
            // The port and form values are read before the worker starts, so the worker uses a
            // snapshot taken at click time.
            String port = instanceParams.getPort();
            String username = form.getItemInputStringValue(KEY_DB_USER);
            String password = form.getItemInputStringValue(KEY_DB_PASSWORD);
            // The label is saved so it can be restored after the check, while the disabled
            // button shows a checking message.
            String oldText = confirmButton.getText();
            if (isStarted) {
                confirmButton.setText(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CHECK_ACCOUNT") + "..");
                confirmButton.setEnabled(false);
            }
            new Thread(() -> {
                if (isStarted) {
                    // The login attempt uses localhost and the instance port; a false result means
                    // the credentials were rejected or the connection failed.
                    boolean isValid = JdbcTemplate.isValidUsernameAndPassword("localhost",
                            port, "test",
                            username, password);
                    SwingUtilities.invokeLater(() -> {
                        confirmButton.setEnabled(true);
                        confirmButton.setText(oldText);
                    });
                    // Returning here leaves instanceParams unchanged and the dialog open.
                    if (!isValid) {
                        SwingUtilities.invokeLater(() -> KDialog.error(KConsoleGUI.getCurrentFrame(),
                                KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.USER_PASSWORD_ERROR")));
                        return;
                    }
                }
                // The params object is changed in place, and the callback gets that same instance.
                instanceParams.setUsername(username);
                instanceParams.setPassword(password);
                SwingUtilities.invokeLater(() -> {
                    onConfirm.accept(instanceParams);
                    closeDialog();
                });
            }).start();
        }
    }

    /**
     * Static because it is called inside the super constructor call, before any instance fields
     * are set.
     */
    private static KDialogOptions createDialogOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.INPUT_ADMIN_USERNAME_PASSWORD"));
        options.setDialogWidth(400);
        options.setDialogHeight(200);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        JPanel container = new JPanel(new BorderLayout());
        container.setOpaque(false);
        form = new KForm();
        form.item(KEY_DB_USER, new KFormItemVarNameField("system"), true);
        form.item(KEY_DB_PASSWORD, new KFormItemPasswordFiled(), true);
        container.add(form);
        return container;
    }
}
