/*
 * Runs the instance update step of a wizard: it lists the update's action log entries and, on
 * execution, may first ask for database credentials before starting a background worker. The
 * worker's action and log events feed the base page's display. Buttons stay disabled while the
 * worker runs and come back in its success callback. Only a successful result advances the router
 * and triggers a console refresh. The configuration model supplies both the update parameters and
 * the chosen instance's started state.
 */
package com.mirozo.console.cs.dbca.ui.instance.update;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.instance.enums.OperateEnum;
import com.mirozo.console.cbb.instance.model.UpdateInstanceParams;
import com.mirozo.console.cs.common.utils.KConsoleNotify;
import com.mirozo.console.cs.dbca.model.instance.InstanceConfigModel;
import com.mirozo.console.cs.dbca.ui.instance.AbstractProcessPage;
import com.mirozo.console.cs.dbca.ui.instance.widgets.UsernamePasswordDialog;
import com.mirozo.console.cs.dbca.worker.instance.InstanceUpdateWorker;
import com.mirozo.swing.layout.IRouter;

import java.util.List;

/**
 * 实例更新处理页面
 */
public class InstanceUpdateProcessPage extends AbstractProcessPage {
    private final InstanceConfigModel configModel;

    /**
     * 创建实例更新处理页面
     *
     * @param configModel 配置模型
     */
    public InstanceUpdateProcessPage(InstanceConfigModel configModel) {
        super(configModel.getInstanceParams());
        this.showStartCheckbox = false;
        this.showServiceCheckbox = false;
        this.configModel = configModel;
    }

    /**
     * 获取实例更新的动作日志
     *
     * @return 日志列表
     */
    @Override
    protected List<ActionLog> getProcessActions() {
        return instanceManager.getActionLogs(this.configModel.getInstanceParams(), OperateEnum.update);
    }

    private void execUpdateWorker(IRouter router, UpdateInstanceParams instanceParams) {
        super.enableButtons(false);
        InstanceUpdateWorker worker = new InstanceUpdateWorker(instanceParams);
        // Worker events are forwarded to the base page so progress shows while the update runs.
        worker.setActionConsumer(actionLog -> super.handleAction(actionLog));
        worker.setLogConsumer(log -> super.handleLog(log));
        worker.setSuccessCallback(result -> {
            // Buttons come back whatever the result; a failed result leaves the router where it
            // is.
            super.enableButtons(true);
            if (result.isSuccess()) {
                router.next();
                KConsoleNotify.notifyRefresh();
            }
        });
        worker.setErrorCallback(worker.getSuccessCallback());
        worker.execute();
    }

    /**
     * 执行更新动作
     *
     * @param router 路由
     */
    @Override
    protected void onExec(IRouter router) {
        boolean isStarted = this.configModel.getInstance().isStart();
        UpdateInstanceParams instanceParams = this.configModel.getInstanceParams();
        // When containsDbPasswordAction() is true, the worker starts only after the credentials
        // dialog calls back; otherwise it starts at once.
        if (containsDbPasswordAction()) {
            new UsernamePasswordDialog(isStarted, instanceParams,
                    params -> execUpdateWorker(router, instanceParams)).openDialog();
        } else {
            execUpdateWorker(router, instanceParams);
        }
    }
}
