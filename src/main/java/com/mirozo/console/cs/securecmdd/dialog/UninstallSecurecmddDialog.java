/*
 * Uninstalls securecmdd for an existing record. Confirming builds uninstall parameters from the
 * record id and the form's SSH port and password, then runs an uninstall worker. The worker's
 * loading updates drive the loading panel, and its log lines append to the log area. On success
 * the dialog closes, shows an uninstall-specific notice and forwards the result to
 * successCallback.
 */
package com.mirozo.console.cs.securecmdd.dialog;

import com.mirozo.console.cbb.securecmdd.model.UninstallSecurecmddParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.securecmdd.SecurecmddRecord;
import com.mirozo.console.cs.securecmdd.worker.UninstallSecurecmddWorker;
import com.mirozo.swing.dialog.KDialog;

/**
 * 卸载securecmdd
 *
 */
public class UninstallSecurecmddDialog extends AbstractSecurecmddDialog {

    public UninstallSecurecmddDialog(SecurecmddRecord record) {
        super(record, KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.UNINSTALL_DIALOG_TITLE"));
    }

    /**
     * Names the target in the tip: for a record on host db1 with deploy dir /data/sc it yields
     * "<tip>: <uninstall tip> db1:/data/sc", each label taken from the resource bundle.
     */
    @Override
    protected String getTipText() {
        SecurecmddRecord record = getRecord();
        return String.format("%s: %s %s:%s", KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.TIP"),
                KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.UNINSTALL_TIP"), record.getHost(), record.getDeployDir());
    }

    @Override
    protected void onConfirm(Object e) {
        SecurecmddRecord record = getRecord();

        // Port and password are read when confirm is pressed, so the values then in the form are
        // the ones sent.
        UninstallSecurecmddParams params = new UninstallSecurecmddParams();
        params.setId(record.getId());
        params.setSshPort(form.getItemInputIntValue("COMMON.TEXT.SSH_PORT"));
        params.setSshPassword(form.getItemInputStringValue("COMMON.TEXT.SSH_PASSWORD"));

        UninstallSecurecmddWorker worker = new UninstallSecurecmddWorker(params);
        worker.setChangeLoading(loadingData -> loadingPanel.changeLoading(loadingData));
        worker.setLogConsumer(log -> logTextArea.append(log));
        worker.setSuccessCallback(result -> {
            closeDialog();
            KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.UNINSTALL_SUCCESS"));
            successCallback.accept(result);
        });
        worker.execute();
    }
}
