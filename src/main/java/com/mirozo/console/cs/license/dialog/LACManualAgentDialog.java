/*
 * Shows a dialog that runs the LAC agent manually with one force option, and streams the run's
 * output into a log area. Confirm validates the form, copies the force checkbox into
 * LacManualAgentParams and hands it to a LacAgentManualWorker. The worker's log, loading, error
 * and success callbacks are wired back to this dialog's widgets. initContentComponent must run
 * before onConfirm, because it creates the form, log area and loading panel that those callbacks
 * touch. On success the dialog closes, a success notice is shown, and the caller's onSuccess
 * consumer, if one is set, receives the worker's result.
 */
package com.mirozo.console.cs.license.dialog;

import com.mirozo.console.cbb.license.model.LacManualAgentParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.license.worker.LacAgentManualWorker;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemCheckBox;
import com.mirozo.swing.loading.KLoadingPanel;
import com.mirozo.swing.textarea.KAutoScrollTextArea;
import com.mirozo.swing.textarea.KTextArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * LAC Agent手动执行Dialog
 */
public class LACManualAgentDialog extends KDialog {

	/** 是否强制执行 */
	private static final String KEY_LAC_MANUAL_FORCE = "LICENSE.TEXT.LAC_MANUAL_FORCE";

	/**
	 * Holds the force checkbox; it is created in initContentComponent and read in onConfirm.
	 */
	private KForm form;

	/** 日志输出区 */
	private KAutoScrollTextArea logTextArea;

	/** loading */
	private KLoadingPanel loadingPanel;
	/**
	 * Optional caller hook that receives the worker's success result; when it is null, nobody is
	 * notified.
	 */
	private Consumer<Object> onSuccess;

	public LACManualAgentDialog() {
		super(KConsoleGUI.getCurrentFrame(), new DialogOptions());
	}

	@Override
	protected Component initContentComponent() {

		JPanel mainPnl = new JPanel(new SpringLayout());
		mainPnl.setOpaque(false);
		mainPnl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel optionPnl = new JPanel(new SpringLayout());
		optionPnl.setOpaque(false);
		// Fixes the option area at 80 pixels tall; the width of 0 leaves the horizontal size to
		// the layout.
		optionPnl.setPreferredSize(new Dimension(0, 80));

		form = new KForm(new Insets(0, 5, 0, 0));
		form.setLabelWidth(60);
		// Force is off by default, so an untouched form sends force = false.
		form.item(KEY_LAC_MANUAL_FORCE, new KFormItemCheckBox("", false));
		KTextArea tipTxt = new KTextArea(
						KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_MANUAL_FORCE_TIP"));
		tipTxt.setColor(Color.RED);
		SpringLayoutUtils.addVerticalItems(optionPnl, Arrays.asList(form, tipTxt), 0);

		JPanel logPnl = createProcessLogPanel();
		SpringLayoutUtils.topFixedAndBottomAdapt(mainPnl, optionPnl, logPnl, 5);

		// The loading panel wraps all content, which is why it, not mainPnl, is returned and later
		// driven by the worker's loading updates.
		loadingPanel = new KLoadingPanel(mainPnl);
		return loadingPanel;

	}

	/**
	 * Builds the label-plus-log block and also assigns logTextArea, so it must run before
	 * onConfirm or the log callback use that field.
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

		// An invalid form leaves the log and the buttons untouched and starts no worker.
		if (form.validateForm().isValid()) {
			logTextArea.clear();
			// Buttons stay disabled while the worker runs, which blocks a second run. Only the
			// error callback turns them back on, because success closes the dialog.
			setButtonsEnable(false);

			LacManualAgentParams params = new LacManualAgentParams();
			params.setForce(form.getItemInputBoolValue(KEY_LAC_MANUAL_FORCE));

			LacAgentManualWorker agentManualWorker = new LacAgentManualWorker(params);

			agentManualWorker.setLogConsumer(log -> {
				logTextArea.append(log);
			});
			agentManualWorker.setChangeLoading(loadingData -> {
				loadingPanel.changeLoading(loadingData);
			});
			agentManualWorker.setErrorCallback(result -> {
				setButtonsEnable(true);
			});
			agentManualWorker.setSuccessCallback(result -> {
				// The caller's hook is queued on the event dispatch thread, so it runs in a later
				// turn rather than inside this callback.
				SwingUtilities.invokeLater(()->{
					if (this.onSuccess != null) {
						this.onSuccess.accept(result);
					}
				});
				closeDialog();
				KDialog.success(KConsoleGUI.getCurrentFrame(),
								KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
			});

			agentManualWorker.execute();
		}
	}

	public void setOnSuccess (Consumer<Object> onSuccess) {
		this.onSuccess = onSuccess;
	}

	@Data
	@EqualsAndHashCode(callSuper = false)
	static class DialogOptions extends KDialogOptions {

		public DialogOptions() {
			setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_MANUAL_AGENT"));
			// Fixed 500 by 400 size, the same as the start and stop agent dialogs.
			setDialogWidth(500);
			setDialogHeight(400);
		}
	}
}
