/*
 * Runs an automatic fix for one failed check item of a backup setup, sending the worker's log to
 * the callback supplied by AbstractFixDialog. If the item needs a restart, a confirmation prompt
 * comes first and the worker starts only from its callback. Buttons stay disabled while the worker
 * runs. Success closes the dialog with a message; failure only re-enables the buttons.
 */
package com.mirozo.console.cs.sysrman.backup.dialog;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.dialog.AbstractFixDialog;
import com.mirozo.console.cs.common.dialog.FixDialogOptions;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.sysrman.worker.FixItemWorker;
import com.mirozo.swing.dialog.KDialog;

import java.util.function.Consumer;

public class FixBackupDialog extends AbstractFixDialog {

    private final CreateBackupParams backupParams;
    private final CheckItem checkItem;

    public FixBackupDialog(CreateBackupParams backupParams, CheckItem checkItem) {
        super(createDialogOptions(checkItem));
        this.backupParams = backupParams;
        this.checkItem = checkItem;
    }

    /**
     * The title is the localized auto-fix text, "--", and the item name; an item named "X" gives
     * "<text>--X".
     */
    private static FixDialogOptions createDialogOptions(CheckItem checkItem) {
        FixDialogOptions options = new FixDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.AUTO_FIX") + "--" + checkItem.getName());
        return options;
    }

    /**
     * Both callbacks re-enable the buttons. Only success closes the dialog and shows the message
     * over the current frame, so after an error the log stays visible for another attempt.
     */
    private void executeWorker(Consumer<String> logCallback) {
        setButtonsEnable(false);

        FixItemWorker worker = new FixItemWorker(backupParams, checkItem);
        worker.setLogConsumer(logCallback);
        worker.setErrorCallback(result -> setButtonsEnable(true));
        worker.setSuccessCallback(result -> {
            setButtonsEnable(true);
            closeDialog();
            KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.FIX_SUCCESS"));
        });
        worker.execute();
    }

    @Override
    protected void fix(Consumer<String> logCallback) {
        // The hard-coded prompt is not taken from the resource bundle. executeWorker is called
        // only from inside the confirmation's callback, so the fix starts only through that
        // prompt.
        if (checkItem.isRestart()) {
            KDialog.confirm(KConsoleGUI.getCurrentFrame(), "需要重新数据库实例, 确定要修复吗?", e -> {
                executeWorker(logCallback);
            });
        } else {
            executeWorker(logCallback);
        }
    }
}
