/*
 * Runs the registration with the collected RegisterInstanceParams and shows its progress.
 * getProcessActions supplies the register steps to display. onExec disables the buttons and starts
 * an InstanceRegisterWorker, whose action and log events go to the parent's handlers. When the
 * worker finishes, the page re-enables the buttons and moves forward only on success.
 */
package com.mirozo.console.cs.dbca.ui.instance.register;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.instance.enums.OperateEnum;
import com.mirozo.console.cbb.instance.model.RegisterInstanceParams;
import com.mirozo.console.cs.common.utils.KConsoleNotify;
import com.mirozo.console.cs.dbca.ui.instance.AbstractProcessPage;
import com.mirozo.console.cs.dbca.worker.instance.InstanceRegisterWorker;
import com.mirozo.swing.layout.IRouter;

import java.util.List;

public class InstanceRegisterProcessPage extends AbstractProcessPage {

    private final RegisterInstanceParams instanceParams;

    public InstanceRegisterProcessPage(RegisterInstanceParams instanceParams) {
        super(instanceParams);
        // The start and service checkboxes are hidden on this page.
        this.showStartCheckbox = false;
        this.showServiceCheckbox = false;
        this.instanceParams = instanceParams;
    }

    @Override
    protected List<ActionLog> getProcessActions() {
        // The steps are those InstanceManager lists for the register operation on these params.
        return instanceManager.getActionLogs(instanceParams, OperateEnum.register);
    }

    @Override
    protected void onExec(IRouter router) {
        super.enableButtons(false);

        // 注册实例
        InstanceRegisterWorker worker = new InstanceRegisterWorker(instanceParams);
        worker.setActionConsumer(actionLog -> super.handleAction(actionLog));
        worker.setLogConsumer(log -> super.handleLog(log));
        // The buttons are re-enabled whatever the result. On failure the page stays where it is,
        // so the user can see the logs or cancel.
        worker.setSuccessCallback(result -> {
            super.enableButtons(true);
            if (result.isSuccess()) {
                // 实例注册成功，进入下一步
                router.next();
                // A refresh notice is sent only after a successful registration, once the router
                // has moved on.
                KConsoleNotify.notifyRefresh();
            }
        });
        worker.setErrorCallback(worker.getSuccessCallback());
        worker.execute();
    }

}
