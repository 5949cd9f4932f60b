/*
 * A small dialog that edits the static connect timeout in RWClusterSetting. The field shows the
 * value in seconds, and confirm writes it back in milliseconds, so the change reaches every later
 * reader of that static field in the process.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster;

import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterSetting;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemNumberField;

import java.awt.Component;

public class RWClusterSettingDialog extends KDialog {

    public static final String KEY_CONNECT_TIMEOUT = "RW_CLUSTER.TEXT.CONNECT_TIMEOUT";

    private KForm form;

    public RWClusterSettingDialog() {
        super(KConsoleGUI.getCurrentFrame(), crateOptions());
    }

    private static KDialogOptions crateOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.SETTING"));
        options.setDialogWidth(350);
        options.setDialogHeight(180);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        form = new KForm();
        form.setLabelWidth(140);
        // The stored milliseconds are shown divided by 1000; for example, 30000 appears as "30".
        form.item(KEY_CONNECT_TIMEOUT,
                new KFormItemNumberField(String.valueOf(RWClusterSetting.CONNECT_TIMEOUT / 1000)),
                true);
        return form;
    }

    @Override
    protected void onConfirm(Object e) {
        // Converts seconds back to milliseconds: entering 15 stores 15000. This confirm path is
        // the only place in this dialog that writes the setting.
        RWClusterSetting.CONNECT_TIMEOUT = form.getItemInputIntValue(KEY_CONNECT_TIMEOUT) * 1000;
        closeDialog();
    }
}
