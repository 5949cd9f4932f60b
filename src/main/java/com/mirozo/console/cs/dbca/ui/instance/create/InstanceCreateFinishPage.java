/*
 * Last step of instance creation. It shows the name, port, data directory and log directory held
 * in CreateInstanceParams. Through the inherited backup action, it opens a backup window for the
 * instance in InstanceCreateModel.
 */
package com.mirozo.console.cs.dbca.ui.instance.create;

import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractFinishPage;
import com.mirozo.console.cs.sysrman.backup.BackupInstance;
import com.mirozo.console.cs.sysrman.backup.CreateBackupFrame;

public class InstanceCreateFinishPage extends AbstractFinishPage {

    private final InstanceCreateModel createModel;

    public InstanceCreateFinishPage(InstanceCreateModel createModel) {
        this.createModel = createModel;
        // Sets the inherited isShowBackup flag, which this page pairs with its navBackup override.
        this.isShowBackup = true;
    }

    @Override
    protected String supplyFinishTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.INSTANCE_CREATE_FINISH");
    }

    @Override
    protected void initData() {
        // Values come from the model as saved by the earlier steps, not from any form, so this
        // page shows exactly what their savePageData stored.
        InstanceParams instanceParams = createModel.getInstanceParams();
        addInfoItem(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.INSTANCE_NAME"), instanceParams.getInstanceName());
        addInfoItem(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.PORT"), instanceParams.getPort());
        addInfoItem(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DATA_DIR"), instanceParams.getDataDir());
        addInfoItem(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.LOG_DIR"), instanceParams.getLogDir());
    }

    @Override
    protected void navBackup() {
        // The result of createModel.getInstance() is passed to BackupInstance.buildByInstance, and
        // the callback handed to the frame does nothing.
        CreateBackupFrame backupFrame = new CreateBackupFrame(BackupInstance.buildByInstance(createModel.getInstance()), o -> {});
        KConsoleGUI.openSubFrame(backupFrame);
    }
}
