/*
 * Shows a dialog for renaming a database instance: the current name fills the first field, and the
 * user types a new name into a second field. On confirm, the form is validated, and then an
 * InstanceUpdateNameWorker carries out the rename. When the worker reports success, the updated
 * PersistenceInstance goes to the onSuccess consumer, the dialog closes and a success message
 * appears. setOnSuccess has to be called before a rename can finish, because the success path
 * calls onSuccess without checking it.
 */
package com.mirozo.console.cs.instance.dialog;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.instance.model.UpdateInstanceNameParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.instance.worker.InstanceUpdateNameWorker;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.form.input.KFormItemTextFieldOptions;
import com.mirozo.swing.textfield.KTextFieldFilter;

import java.awt.Component;
import java.util.Collections;
import java.util.function.Consumer;

public class InstanceUpdateNameDialog extends KDialog {
    private static final String KEY_OLD_NAME = "INSTANCE.TEXT.OLD_INSTANCE_NAME";
    private static final String KEY_NEW_NAME = "INSTANCE.TEXT.NEW_INSTANCE_NAME";

    private KForm form;
    /**
     * Receives the renamed instance record after a successful update; it is set only through
     * setOnSuccess.
     */
    private java.util.function.Consumer<PersistenceInstance> onSuccess;

    public InstanceUpdateNameDialog(String instanceName) {
        // The name is carried inside DialogOptions because initContentComponent reads it back from
        // this.options.
        super(KConsoleGUI.mainFrame, new DialogOptions(instanceName));
    }

    @Override
    protected Component initContentComponent() {
        // This cast holds because the only constructor always passes a DialogOptions.
        DialogOptions dialogOptions = (DialogOptions) this.options;
        this.form = new KForm();
        // This field is prefilled with the constructor's name, and its value is later read as the
        // old name by both the rule and the request.
        this.form.item(KEY_OLD_NAME, new KFormItemTextField(dialogOptions.getInstanceName(), false));

        // Typed characters must pass varNameFilter, the field is required, and it must also pass
        // the rule that rejects the unchanged name.
        this.form.item(KEY_NEW_NAME,
                new KFormItemTextField(new KFormItemTextFieldOptions()
                        .buildCharFilters(Collections.singletonList(KTextFieldFilter.varNameFilter()))),
                KFormItemOption.requiredItemOption(true)
                        .addRule(createInstanceNameRule()));
        return this.form;
    }

    @Override
    protected void onConfirm(Object e) {
        // If validation fails, nothing is sent and the dialog stays open so the user can correct
        // the input.
        if (this.form.validateForm().isValid()) {
            UpdateInstanceNameParams params = new UpdateInstanceNameParams();
            // The old name is read back from the form rather than from the options, so the request
            // and the rule compare the same value.
            params.setOldInstanceName(this.form.getItemInputStringValue(KEY_OLD_NAME));
            params.setNewInstanceName(this.form.getItemInputStringValue(KEY_NEW_NAME));
            InstanceUpdateNameWorker worker = new InstanceUpdateNameWorker(params);
            // Only a successful result is handled here; on a failed result the dialog stays open
            // and this callback does nothing more.
            worker.setSuccessCallback(result -> {
                // This unchecked cast relies on updateInstanceName returning a ManagerDataResult
                // that carries the updated PersistenceInstance.
                ManagerDataResult<PersistenceInstance> dataResult = (ManagerDataResult<PersistenceInstance>) result;
                if (dataResult.isSuccess()) {
                    // The caller is notified first, then the dialog closes, and only then does the
                    // success message show over the main frame.
                    this.onSuccess.accept(dataResult.getData());
                    closeDialog();
                    KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.MODIFY_SUCCESS"));
                }
            });
            // Starts the worker and returns at once; the success callback runs later, once the
            // worker has a result.
            worker.execute();
        }
    }

    // The new name must differ from the current one.
    private KFormItemRule createInstanceNameRule() {
        // Comparison uses equals, so it is case-sensitive: with old name "db1", typing "db1" gives
        // the error, while "DB1" or "db2" passes.
        return new KFormItemRule(val -> {
            String oldName = this.form.getItemInputStringValue(KEY_OLD_NAME);
            String newName = (String) val;
            if (oldName.equals(newName)) {
                return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.NOT_SAME_OLD_INSTANCE_NAME"));
            }
            return KFormItemRule.ValidatorResult.success();
        });
    }

    public void setOnSuccess(Consumer<PersistenceInstance> onSuccess) {
        this.onSuccess = onSuccess;
    }

    /**
     * Carries the instance name along with a fixed 400 by 200 size and a localized title.
     */
    private static class DialogOptions extends KDialogOptions {
        private String instanceName;

        public DialogOptions(String instanceName) {
            this.instanceName = instanceName;
            this.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.UPDATE_INSTANCE_NAME"));
            this.setDialogWidth(400);
            this.setDialogHeight(200);
        }

        public String getInstanceName() {
            return instanceName;
        }
    }
}
