/*
 * Asks for the KES bin directory and confirms only once a path is accepted. The single required
 * file field is validated by saving the chosen path through InstanceManager, so a passing
 * validation has already stored the directory. Confirming then hides the dialog and calls
 * onSuccess, while cancelling ends the process.
 */
package com.mirozo.console.cs.common.dialog;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemFileField;

import java.awt.Component;
import java.util.function.Consumer;

/**
 * @description  选择kes_bin目录
 */
public class ChooseKesBinDirDialog extends KDialog {

    private final static String KEY_KES_BIN_DIR = "KEY_KES_BIN_DIR";

    private final InstanceManager instanceManager;

    private KForm form;

    private final Consumer<Object> onSuccess;

    public ChooseKesBinDirDialog(Consumer<Object> onSuccess) {
        // No owner frame is passed, and setLocationRelativeTo(null) centres the dialog on the
        // screen.
        super(null, buildDialogOptions());
        setLocationRelativeTo(null);
        instanceManager = SpringUtils.getBean(InstanceManager.class);
        this.onSuccess = onSuccess;
    }

    private static KDialogOptions buildDialogOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.NOT_FOUND_KES"));
        options.setDialogWidth(500);
        options.setDialogHeight(150);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        form = new KForm();
        form.setLabelWidth(170);
        KFormItemOption itemOption = KFormItemOption.requiredItemOption(true);
        // The rule's pass or fail result and its message come straight from saveKesBinDir. Each
        // validation attempt therefore tries to save the entered path and shows the manager's
        // message when that fails.
        itemOption.addRule(new KFormItemRule(value -> {
            String binDir = (String)value;
            ManagerResult result = instanceManager.saveKesBinDir(binDir);
            return new KFormItemRule.ValidatorResult(result.isSuccess(), result.getMsg());
        }));
        form.item(KEY_KES_BIN_DIR, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.KES_BIN_DIR"), new KFormItemFileField(""), itemOption);
        return form;
    }


    @Override
    protected void onConfirm(Object e) {
        if (form.validateForm().isValid()) {
            // The dialog is hidden only after validation passes, and onSuccess receives the same
            // event object that triggered the confirm.
            super.setVisible(false);
            // 成功回调
            if (onSuccess != null) {
                onSuccess.accept(e);
            }
        }
    }

    @Override
    protected void onCancel(Object e) {
        // Cancelling terminates the JVM with status 0 instead of just closing the dialog.
        System.exit(0);
    }
}
