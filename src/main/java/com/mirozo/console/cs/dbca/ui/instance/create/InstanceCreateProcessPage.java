/*
 * Runs the actual instance creation and moves the wizard forward when it succeeds. onExec starts
 * an InstanceCreateWorker that streams actions and logs back into this page. Its success callback
 * stores the resulting instance in the shared model and clears the failure record for the data
 * directory. On Linux, if a service was requested, the page waits for the root service script
 * dialog to succeed before advancing. A failure relabels the done button and records the data and
 * log directories in the model's OperateCount.
 */
package com.mirozo.console.cs.dbca.ui.instance.create;

import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.enums.OperateEnum;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cbb.instance.model.InstanceResultData;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.common.utils.KConsoleNotify;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.model.instance.OperateCount;
import com.mirozo.console.cs.dbca.ui.instance.AbstractProcessPage;
import com.mirozo.console.cs.dbca.worker.instance.InstanceCreateWorker;
import com.mirozo.console.cs.instance.dialog.InstanceExecServiceScriptDialog;
import com.mirozo.swing.layout.IRouter;

import java.util.List;

public class InstanceCreateProcessPage extends AbstractProcessPage {
	private final InstanceCreateModel createModel;

	public InstanceCreateProcessPage(InstanceCreateModel createModel) {
		super(createModel.getInstanceParams());
		this.createModel = createModel;
	}

	@Override
	protected List<ActionLog> getProcessActions() {
		return instanceManager.getActionLogs(this.createModel.getInstanceParams(), OperateEnum.create);
	}

	/**
	 * Advances the router before sending the refresh notice.
	 */
	private void nextStep(IRouter router) {
		router.next();
		KConsoleNotify.notifyRefresh();
	}

	@Override
	protected void onExec(IRouter router) {
		// The buttons stay disabled while the worker runs and are re-enabled in the callback
		// whatever the outcome, so creation cannot be started twice at once.
		super.enableButtons(false);
		CreateInstanceParams instanceParams = this.createModel.getInstanceParams();

		OperateCount operateCount = createModel.getOperateCount();
		InstanceCreateWorker worker = new InstanceCreateWorker(instanceParams);
		worker.setActionConsumer(this::handleAction);
		worker.setLogConsumer(this::handleLog);
		worker.setSuccessCallback(result -> {
			// On success the general result is cast to the instance result type so the persisted
			// instance can be read.
			super.enableButtons(true);
			if (result.isSuccess()) {
				ManagerDataResult<InstanceResultData> resultData = (ManagerDataResult<InstanceResultData>) result;
				this.createModel.setInstance(resultData.getData().getPersistenceInstance());

				// The failure record is keyed by data directory, so a retry that succeeds clears
				// the entry left by an earlier failed attempt.
				operateCount.removeFailInstance(instanceParams.getDataDir());
				//执行service脚本
				if (SystemUtils.isLinuxSystem() && this.createModel.getInstanceParams().getIsService()) {
					PersistenceInstance instance = resultData.getData().getPersistenceInstance();
					String cmd = AppConfig.getRootServiceShPath(instance.getInstanceName());
					InstanceExecServiceScriptDialog dialog = new InstanceExecServiceScriptDialog(instance);
					dialog.setOnSuccess((ins) -> this.nextStep(router));
					dialog.open(cmd);
				} else {
					this.nextStep(router);
				}
			} else {
				// The done button is relabelled with the RE_DONE text, and both directories are
				// recorded as belonging to a failed instance.
				super.doneBtn.setText(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.RE_DONE"));
				operateCount.addFailInstance(instanceParams.getDataDir(), instanceParams.getLogDir());
			}
		});
		// AbstractWorker hands a failed result only to the error callback, so both share one handler.
		worker.setErrorCallback(worker.getSuccessCallback());

		worker.execute();
	}

}
