/*
 * Lets the user pick a local .dat license file and sends it to a background LocalAuthWorker,
 * together with the data directory given at construction. While the worker runs, the confirm
 * button is disabled and relabeled. On success the dialog closes and the optional onSuccess
 * consumer is queued on the event thread. Then either a plain success message or a
 * LicenseCheckWarnDialog listing the disabled items is shown.
 */
package com.mirozo.console.cs.license.dialog;

import com.mirozo.console.cbb.common.kes.model.CheckLicenseResult;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.license.model.LocalAuthParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.license.worker.LocalAuthWorker;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemFileField;
import com.mirozo.swing.loading.LoadingData;

import java.awt.Component;
import java.io.File;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

public class LocalLicenseDialog extends KDialog {

    private static final String KEY_LICENSE_FILE = "LICENSE.TEXT.LICENSE_FILE";

    private KForm form;

    private String dataDir;

    private Consumer<Object> onSuccess;

    public LocalLicenseDialog(String dataDir) {
        super(KConsoleGUI.getCurrentFrame(), createDialogOptions());
        this.dataDir = dataDir;
    }

    private static KDialogOptions createDialogOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LOCAL_AUTH"));
        options.setDialogWidth(400);
        options.setDialogHeight(150);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        this.form = new KForm();
        // The file field offers only files with the dat extension, and onConfirm reads its value
        // back under the same key.
        this.form.item(KEY_LICENSE_FILE, new KFormItemFileField(new String[]{"dat"}), true);
        return this.form;
    }

    @Override
    protected void onConfirm(Object o) {
        if (!form.validateForm().isValid()) {
            return;
        }
        // The label is captured before the worker starts so the loading callback can restore it
        // when loading ends.
        String buttonText = this.confirmButton.getText();
        LocalAuthParams authLocalParams = new LocalAuthParams();
        authLocalParams.setDataDir(this.dataDir);
        authLocalParams.setLicenseFile(new File(form.getItemInputStringValue(KEY_LICENSE_FILE)));
        LocalAuthWorker authLocalWorker = new LocalAuthWorker(authLocalParams);
        authLocalWorker.setChangeLoading((LoadingData loadingData) -> {
            confirmButton.setText(loadingData.isLoading() ? KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.CHECKING") : buttonText);
            // Disabling the button while loading stops a second click from starting another worker
            // for the same file.
            confirmButton.setEnabled(!loadingData.isLoading());
        });
        authLocalWorker.setSuccessCallback((result) -> {
            // The worker's result is cast to a ManagerDataResult that wraps the
            // CheckLicenseResult. onSuccess receives the whole wrapper, not the inner data.
            ManagerDataResult<CheckLicenseResult> dataResult = (ManagerDataResult<CheckLicenseResult>) result;
            CheckLicenseResult licenseResult = dataResult.getData();
            this.closeDialog();
            SwingUtilities.invokeLater(() -> {
                if (onSuccess != null) {
                    onSuccess.accept(result);
                }
            });
            // An empty disabled-item list means full success. Otherwise the warning dialog shows
            // which items were disabled, along with the check message.
            if (licenseResult.getDisabledItems().isEmpty()) {
                KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_SUCCESS"));
            } else {
                LicenseCheckWarnDialog warnDialog = new LicenseCheckWarnDialog(licenseResult);
                warnDialog.openDialog();
            }
        });
        authLocalWorker.execute();
    }

    public void setOnSuccess(Consumer<Object> onSuccess) {
        this.onSuccess = onSuccess;
    }
}
