/*
 * Starts or stops a read-write cluster, depending on whether it is running, and shows the action's
 * log while it runs. The cluster info is carried in the nested options object.
 * initContentComponent copies it into the dialog's field before building the panel, and confirm's
 * worker uses that field. Confirm clears the log and launches a background worker; its callbacks
 * lock the close and action buttons during the run and unlock them afterwards. Cancel only clears
 * the log. A consumer set through setOnSuccess receives the cluster info the worker returns.
 */
package com.mirozo.console.cs.rwcluster.dialog;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.rwcluster.worker.RWClusterStartAndStopActionWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RWClusterStartAndStopDialog extends KDialog {

	private MainPanel mainPanel;

	private RWClusterInfo clusterInfo;

	/**
	 * Null unless setOnSuccess is called; the success callback skips it when null.
	 */
	private Consumer<RWClusterInfo> onSuccess;

	public RWClusterStartAndStopDialog(RWClusterInfo clusterInfo) {
		super(KConsoleGUI.mainFrame, new DialogOptions(clusterInfo));
	}

	@Override
	protected Component initContentComponent() {
		// The cast holds because the constructor always passes a DialogOptions. The field must be
		// filled here, before the panel exists, because confirm reads it.
		DialogOptions dialogOptions = ((DialogOptions) this.options);
		clusterInfo = dialogOptions.getClusterInfo();

		MainPanel mainPanel = new MainPanel();
		this.mainPanel = mainPanel;
		return mainPanel;
	}

	@Override
	protected void onConfirm(Object e) {
		this.mainPanel.confirm();
	}

	@Override
	protected void onCancel(Object e) {
		this.mainPanel.clearLog();
	}

	public void setOnSuccess(Consumer<RWClusterInfo> onSuccess) {
		this.onSuccess = onSuccess;
	}

	class MainPanel extends KLoadingPanel {
		private KAutoScrollTextArea logTextArea;

		@Override
		protected JComponent createMainComp() {
			JPanel container = new JPanel(new BorderLayout());
			container.setOpaque(false);
			int gap = 8;
			container.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));

			JPanel textBox = new JPanel(new BorderLayout());
			textBox.setOpaque(false);
			textBox.setBorder(BorderFactory.createTitledBorder(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_LOG")));
			this.logTextArea = new KAutoScrollTextArea();
			textBox.add(this.logTextArea);

			container.add(textBox);

			return container;
		}

		public void confirm() {
			// Clearing first means the log shows only the current run, even if the previous one
			// ended with an error.
			this.clearLog();
			RWClusterStartAndStopActionWorker worker = new RWClusterStartAndStopActionWorker(clusterInfo);
			// The loadingData value is ignored; any loading notice locks the close button and the
			// dialog buttons.
			worker.setChangeLoading(loadingData -> {
				RWClusterStartAndStopDialog.this.disableCloseButton();
				RWClusterStartAndStopDialog.this.setButtonsEnable(false);
			});
			worker.setLogConsumer(this::appendLog);
			// On success, only the close button and the cancel button are re-enabled.
			// setButtonsEnable(true) is used only on the error path.
			worker.setSuccessCallback(result -> {
				ManagerDataResult<RWClusterInfo> dataResult = (ManagerDataResult<RWClusterInfo>) result;

				RWClusterStartAndStopDialog.this.enableCloseButton();
				RWClusterStartAndStopDialog.this.cancelButton.setEnabled(true);
				if(onSuccess != null) {
					onSuccess.accept(dataResult.getData());
				}
				KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"), "");
			});
			// The error path unlocks everything without showing a message of its own here.
			worker.setErrorCallback(result -> {
				RWClusterStartAndStopDialog.this.enableCloseButton();
				RWClusterStartAndStopDialog.this.setButtonsEnable(true);
			});
			worker.execute();
		}

		public void clearLog() {
			this.logTextArea.setText("");
		}

		private void appendLog(String log) {
			this.logTextArea.append(log);
		}

	}

	private static class DialogOptions extends KDialogOptions {

		private final RWClusterInfo clusterInfo;

		public DialogOptions(RWClusterInfo clusterInfo) {
			this.clusterInfo = clusterInfo;
			String dialogTitle;
			// The title follows the cluster's state when the dialog is built: a running cluster
			// gets the stop title, and any other cluster gets the start title.
			if (clusterInfo.isRunning()) {
				dialogTitle = KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_MONITOR.STOP_DIALOG_TITLE");
			}
			else {
				dialogTitle = KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_MONITOR.START_DIALOG_TITLE");
			}
			setDialogTitle(dialogTitle);
			setDialogWidth(800);
			setDialogHeight(600);
		}

		public RWClusterInfo getClusterInfo() {
			return clusterInfo;
		}

	}

}
