/*
 * Read-only dialog showing one agent record. Every field is a label, filled from SecurecmddRecord
 * just before the dialog opens, and the footer is hidden.
 */
package com.mirozo.console.cs.securecmdd.dialog;

import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.securecmdd.SecurecmddRecord;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemLabel;

import java.awt.Component;

/**
 * 安全命令代理详情
 *
 */
public class SecurecmddDetailDialog extends KDialog {

    public static final String KEY_HOST = "SECURECMDD.HOST";
    public static final String KEY_USER = "SECURECMDD.USER";
    public static final String KEY_PORT = "SECURECMDD.PORT";
    public static final String KEY_DIR = "SECURECMDD.DIR";
    public static final String KEY_FROM_TYPE = "SECURECMDD.TEXT.FROM_TYPE";
    public static final String KEY_CREATE_TIME = "COMMON.TEXT.CREATE_TIME";
    public static final String KEY_REMARK = "SECURECMDD.REMARK";

    private KForm form;

    public SecurecmddDetailDialog() {
        super(KConsoleGUI.getCurrentFrame(), createDialogOptions());
    }

    /**
     * Static so the options can be passed to the super constructor before the instance exists: 500
     * by 350 with no footer.
     */
    public static KDialogOptions createDialogOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.VIEW_DETAIL"));
        options.setDialogWidth(500);
        options.setDialogHeight(350);
        options.setShowFoot(false);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        // Builds a fresh form of label items; openDialog(record) writes into it, so this must have
        // run first.
        form = new KForm();
        form.item(KEY_HOST, new KFormItemLabel());
        form.item(KEY_USER, new KFormItemLabel());
        form.item(KEY_PORT, new KFormItemLabel());
        form.item(KEY_DIR, new KFormItemLabel());
        form.item(KEY_FROM_TYPE, new KFormItemLabel());
        form.item(KEY_CREATE_TIME, new KFormItemLabel());

        // 备注
        form.item(KEY_REMARK, new KFormItemLabel());

        return form;
    }

    /**
     * Fills every label from the record before opening, so the values are in place when the dialog
     * first shows; the port and create time are passed as the record returns them.
     */
    public void openDialog(SecurecmddRecord record) {
        form.setItemInputValue(KEY_HOST, record.getHost());
        form.setItemInputValue(KEY_USER, record.getUser());
        form.setItemInputValue(KEY_PORT, record.getScmdPort());
        form.setItemInputValue(KEY_DIR, record.getBinDir());
        form.setItemInputValue(KEY_FROM_TYPE, record.getFromType());
        form.setItemInputValue(KEY_CREATE_TIME, record.getCreateTime());

        form.setItemInputValue(KEY_REMARK, record.getRemark());

        super.openDialog();
    }
}
