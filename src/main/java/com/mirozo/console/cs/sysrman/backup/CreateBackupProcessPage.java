/*
 * Runs backup creation on the execution step of the wizard. The expected action list comes from
 * the SysrmanBackupManager bean for the shared params. onExec starts a CreateBackupWorker that
 * feeds action and log updates into the inherited handlers. Buttons stay disabled while it runs,
 * and the router advances only on a successful result.
 */
package com.mirozo.console.cs.sysrman.backup;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanBackupManager;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cs.common.page.AbstractProcessPage;
import com.mirozo.console.cs.sysrman.worker.CreateBackupWorker;
import com.mirozo.swing.layout.IRouter;

import java.util.List;

public class CreateBackupProcessPage extends AbstractProcessPage {

    private final CreateBackupParams backupParams;

    public CreateBackupProcessPage(CreateBackupParams backupParams) {
        this.backupParams = backupParams;
    }

    @Override
    protected List<ActionLog> getProcessActions() {
        // The manager bean is looked up from the Spring context on each call instead of being held
        // in a field.
        SysrmanBackupManager sysrmanManager = SpringUtils.getBean(SysrmanBackupManager.class);
        return sysrmanManager.getBackupActions(backupParams);
    }

    @Override
    protected void onExec(IRouter router) {
        // 禁用按钮操作
        super.enableButtons(false);

        // Each execution builds a new worker, so a retry after a failure starts from a fresh
        // worker rather than reusing a finished one.
        CreateBackupWorker worker = new CreateBackupWorker(backupParams);
        worker.setActionConsumer(this::handleAction);
        worker.setLogConsumer(this::handleLog);

        // On error the buttons are only re-enabled, so the user stays on this page and can run the
        // step again.
        worker.setErrorCallback(result -> {
            // 启用按钮操作
            super.enableButtons(true);
        });

        worker.setSuccessCallback(result -> {
            // 启用按钮操作
            super.enableButtons(true);

            // The success callback can still carry a failed result. The router moves to the finish
            // page only when isSuccess is true; otherwise the page stays put with its buttons
            // re-enabled.
            if (result.isSuccess()) {
                router.next();
            }
        });

        worker.execute();
    }
}
