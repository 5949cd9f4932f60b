/*
 * Shows a dialog that starts the LAC agent with one scheduled-task option, and streams the start
 * output into a log area. Confirm validates the form, turns the checkbox into LacStartAgentParams
 * and runs a LacAgentStartWorker. That worker's log, loading, error and success callbacks update
 * this dialog. initContentComponent must run first, since it creates the form, log area and
 * loading panel the callbacks use. Success closes the dialog, shows a success notice and passes
 * the worker's result to the optional onSuccess consumer.
 */
package com.mirozo.console.cs.license.dialog;

import com.mirozo.console.cbb.license.model.LacStartAgentParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.license.worker.LacAgentStartWorker;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemCheckBox;
import com.mirozo.swing.loading.KLoadingPanel;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.Component;
import java.awt.Insets;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * LAC Agent启动Dialog
 */
public class LACStartAgentDialog extends KDialog {

	/** 定时任务选项，未勾选时设置nocrontab */
	private final static String KEY_LAC_START_SCHEDULER = "LICENSE.TEXT.LAC_START_SCHEDULER";

	/**
	 * Holds the scheduler checkbox; it is built in initContentComponent and read in onConfirm.
	 */
	private KForm form;

	/** 日志输出区 */
	private KAutoScrollTextArea logTextArea;

	/** loading */
	private KLoadingPanel loadingPanel;
	/**
	 * Optional hook for the success result; if it is left null, success only closes the dialog and
	 * shows the notice.
	 */
	private Consumer<Object> onSuccess;

	public LACStartAgentDialog() {
		super(KConsoleGUI.getCurrentFrame(), new DialogOptions());
	}

	@Override
	protected Component initContentComponent() {

		JPanel mainPnl = new JPanel(new SpringLayout());
		mainPnl.setOpaque(false);
		mainPnl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		form = new KForm(new Insets(0, 0, 0, 0));
		form.setLabelWidth(100);
		// Checked by default, so an untouched form sends nocrontab = false.
		form.item(KEY_LAC_START_SCHEDULER, new KFormItemCheckBox("", true));

		JPanel logPnl = createProcessLogPanel();

		KScrollPane formScrollPane = new KScrollPane(form);
		mainPnl.add(formScrollPane);
		mainPnl.add(logPnl);
		SpringLayoutUtils.topFixedAndBottomAdapt(mainPnl, formScrollPane, logPnl, 5);

		// Returned wrapper around all content; the worker's loading updates are applied to it.
		loadingPanel = new KLoadingPanel(mainPnl);
		return loadingPanel;

	}

	/**
	 * Also assigns logTextArea, which onConfirm and the log callback rely on.
	 */
	private JPanel createProcessLogPanel() {
		JPanel processLogPanel = new JPanel(new SpringLayout());
		processLogPanel.setOpaque(false);

		JLabel processLogLabel = new JLabel(
						KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_LOG"));
		processLogLabel.setFont(processLogLabel.getFont().deriveFont(13f));
		logTextArea = new KAutoScrollTextArea();

		SpringLayoutUtils.topFixedAndBottomAdapt(processLogPanel, processLogLabel,
						logTextArea, 5);
		return processLogPanel;
	}

	@Override
	protected void onConfirm(Object actionEvent) {

		// Nothing is cleared, disabled or started when validation fails.
		if (form.validateForm().isValid()) {
			logTextArea.clear();
			// Buttons are disabled during the run to prevent a second start. They are re-enabled
			// only on error, because success closes the dialog.
			setButtonsEnable(false);

			LacStartAgentParams params = new LacStartAgentParams();
			// The flag is the checkbox inverted: checked gives nocrontab false, and unchecked
			// gives nocrontab true.
			params.setNocrontab(!form.getItemInputBoolValue(KEY_LAC_START_SCHEDULER));

			LacAgentStartWorker agentStartWorker = new LacAgentStartWorker(params);

			agentStartWorker.setLogConsumer(log -> {
				logTextArea.append(log);
			});
			agentStartWorker.setChangeLoading(loadingData -> {
				loadingPanel.changeLoading(loadingData);
			});
			agentStartWorker.setErrorCallback(result -> {
				setButtonsEnable(true);
			});
			agentStartWorker.setSuccessCallback(result -> {
				// The hook is queued on the event dispatch thread and runs in a later turn, not
				// inside this callback.
				SwingUtilities.invokeLater(()->{
					if (this.onSuccess != null) {
						this.onSuccess.accept(result);
					}
				});
				closeDialog();
				KDialog.success(KConsoleGUI.getCurrentFrame(),
								KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
			});

			agentStartWorker.execute();
		}
	}

	public void setOnSuccess (Consumer<Object> onSuccess) {
		this.onSuccess = onSuccess;
	}

	@Data
	@EqualsAndHashCode(callSuper = false)
	static class DialogOptions extends KDialogOptions {

		public DialogOptions() {
			setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_START_AGENT"));
			setDialogWidth(500);
			setDialogHeight(400);
		}
	}
}
