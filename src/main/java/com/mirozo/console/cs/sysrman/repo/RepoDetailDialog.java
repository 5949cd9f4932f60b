/*
 * Read-only dialog that shows the details of one repository node record. initContentComponent
 * builds a form of label items keyed by the KEY_ constants. openDialog copies each RepoNodeRecord
 * value into its label and then shows the dialog, so the form must already exist when it is
 * called. The dialog is 500 by 350, has no footer, and is parented to the console's current frame.
 */
package com.mirozo.console.cs.sysrman.repo;

import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemLabel;

import java.awt.Component;

public class RepoDetailDialog extends KDialog {
    /**
     * Each key names one form item in initContentComponent and is the same key openDialog uses to
     * fill it.
     */
    public static final String KEY_CONNECT_TYPE = "SYSRMAN.REPO.CONNECT_TYPE";
    public static final String KEY_HOST = "SYSRMAN.REPO.HOST";
    public static final String KEY_USER = "SYSRMAN.REPO.USER";
    public static final String KEY_PORT = "SYSRMAN.REPO.PORT";
    public static final String KEY_SERVER_DIR = "SYSRMAN.REPO.SERVER_DIR";
    public static final String KEY_CREATE_TIME = "COMMON.TEXT.CREATE_TIME";

    private KForm form;

    /**
     * The options come from the static createDialogOptions because they must be ready before super
     * runs.
     */
    public RepoDetailDialog() {
        super(KConsoleGUI.getCurrentFrame(), RepoDetailDialog.createDialogOptions());
    }

    public static KDialogOptions createDialogOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.TITLE.VIEW"));
        options.setDialogWidth(500);
        options.setDialogHeight(350);
        // No footer row is shown, since the dialog only displays values.
        options.setShowFoot(false);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        // Kept in a field because openDialog writes into it after construction.
        form = new KForm();
        form.item(KEY_CONNECT_TYPE, new KFormItemLabel());
        form.item(KEY_HOST, new KFormItemLabel());
        form.item(KEY_USER, new KFormItemLabel());
        form.item(KEY_PORT, new KFormItemLabel());
        form.item(KEY_SERVER_DIR, new KFormItemLabel());
        form.item(KEY_CREATE_TIME, new KFormItemLabel());
        return form;
    }

    /**
     * Every label is filled before super.openDialog, so the dialog appears with the record's
     * values already in place.
     */
    public void openDialog(RepoNodeRecord record) {
        form.setItemInputValue(KEY_CONNECT_TYPE, record.getConnectType());
        form.setItemInputValue(KEY_HOST, record.getHost());
        form.setItemInputValue(KEY_USER, record.getUser());
        form.setItemInputValue(KEY_PORT, record.getPort());
        form.setItemInputValue(KEY_SERVER_DIR, record.getServerDir());
        form.setItemInputValue(KEY_CREATE_TIME, record.getCreateTime());
        super.openDialog();
    }
}
