/*
 * Stops securecmdd for an existing record. It reads the SSH port and password from the form and
 * runs a stop worker that drives the loading panel and appends to the log area. On success it
 * closes the dialog, shows a success notice and passes the result on to the dialog's
 * successCallback.
 */
package com.mirozo.console.cs.securecmdd.dialog;

import com.mirozo.console.cbb.securecmdd.model.StopSecurecmddParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.securecmdd.SecurecmddRecord;
import com.mirozo.console.cs.securecmdd.worker.StopSecurecmddWorker;
import com.mirozo.swing.dialog.KDialog;

/**
 * 停止securecmdd
 *
 */
public class StopSecurecmddDialog extends AbstractSecurecmddDialog {

    public StopSecurecmddDialog(SecurecmddRecord record) {
        super(record, KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.STOP_DIALOG_TITLE"));
    }

    @Override
    protected void onConfirm(Object e) {
        SecurecmddRecord record = getRecord();

        // The record id selects the target; the port and password are read from the form items
        // keyed by their i18n text keys.
        StopSecurecmddParams stopParams = new StopSecurecmddParams();
        stopParams.setId(record.getId());
        stopParams.setSshPort(form.getItemInputIntValue("COMMON.TEXT.SSH_PORT"));
        stopParams.setSshPassword(form.getItemInputStringValue("COMMON.TEXT.SSH_PASSWORD"));

        StopSecurecmddWorker worker = new StopSecurecmddWorker(stopParams);
        worker.setChangeLoading(loadingData -> loadingPanel.changeLoading(loadingData));
        worker.setLogConsumer(log -> logTextArea.append(log));
        // The dialog closes before the success notice is shown, and the same result is then handed
        // to successCallback.
        worker.setSuccessCallback(result -> {
            closeDialog();
            KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
            successCallback.accept(result);
        });
        worker.execute();
    }
}
