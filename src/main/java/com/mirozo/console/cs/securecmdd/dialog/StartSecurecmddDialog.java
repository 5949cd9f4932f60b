/*
 * Dialog that starts a registered agent. It builds on AbstractSecurecmddDialog, using its record,
 * form, log area, loading panel and success callback.
 */
package com.mirozo.console.cs.securecmdd.dialog;

import com.mirozo.console.cbb.securecmdd.model.StartSecurecmddParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.securecmdd.SecurecmddRecord;
import com.mirozo.console.cs.securecmdd.worker.StartSecurecmddWorker;
import com.mirozo.swing.dialog.KDialog;

/**
 * 启动安全命令代理对话框
 *
 */
public class StartSecurecmddDialog extends AbstractSecurecmddDialog {

    public StartSecurecmddDialog(SecurecmddRecord record) {
        super(record, KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.START_DIALOG_TITLE"));
    }

    @Override
    protected void onConfirm(Object e) {
        SecurecmddRecord record = getRecord();

        // 构造启动参数
        StartSecurecmddParams startParams = new StartSecurecmddParams();
        // 安全命令代理id
        startParams.setId(record.getId());
        // ssh密码
        startParams.setSshPassword(this.form.getItemInputStringValue("COMMON.TEXT.SSH_PASSWORD"));
        // ssh端口
        startParams.setSshPort(form.getItemInputIntValue("COMMON.TEXT.SSH_PORT"));

        StartSecurecmddWorker worker = new StartSecurecmddWorker(startParams);
        worker.setChangeLoading(loadingData -> loadingPanel.changeLoading(loadingData));
        worker.setLogConsumer(log -> logTextArea.append(log));
        // On success the dialog closes first, then the success message shows, and only then is the
        // result passed to the caller.
        worker.setSuccessCallback(result -> {
            closeDialog();
            KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
            this.successCallback.accept(result);
        });

        worker.execute();
    }
}
