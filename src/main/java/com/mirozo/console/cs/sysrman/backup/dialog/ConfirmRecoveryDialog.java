/*
 * Collects operating system credentials to confirm the recovery of one instance, then runs that
 * confirmation in a ConfirmRecoverWorker while showing its log. The instance id and type come from
 * the constructor, and the form and log area are created inside the loading panel's
 * createMainComp. onConfirm builds ConfirmRecoverParams from both sources and wires the worker's
 * loading, log, error and success callbacks back into the dialog before starting it. On success
 * the dialog closes and the optional onSuccess consumer receives the worker's result.
 */
package com.mirozo.console.cs.sysrman.backup.dialog;

import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.model.InstanceTypeEnum;
import com.mirozo.console.cbb.sysrman.model.ConfirmRecoverParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.sysrman.worker.ConfirmRecoverWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.Component;
import java.awt.Insets;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class ConfirmRecoveryDialog extends KDialog {

	public static final String KEY_SYSTEM_USER = "SYSRMAN.TEXT.SYSTEM_USER";// 操作系统用户
	public static final String KEY_SYSTEM_USER_PASSWORD = "SYSRMAN.TEXT.SYSTEM_USER_PASSWORD";// 操作系统用户密码

	/**
	 * Target instance, fixed at construction and copied into every confirmation request.
	 */
	private final String instanceId;
	private final InstanceTypeEnum instanceType;
	private KForm form;
	private KAutoScrollTextArea logTextArea;// 进程日志文本区域
	private LoadingPanel loadingPanel;
	private Consumer<Object> onSuccess;

	public ConfirmRecoveryDialog(String instanceId, InstanceTypeEnum instanceType) {
		// Java requires super to run first, so the two final fields are assigned only after the
		// superclass constructor returns.
		super(KConsoleGUI.mainFrame, createDialogOptions());
		this.instanceId = instanceId;
		this.instanceType = instanceType;
	}

	private static KDialogOptions createDialogOptions() {
		KDialogOptions options = new KDialogOptions();
		options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CONFIRM_RECOVER"));
		options.setDialogWidth(500);
		options.setDialogHeight(400);
		return options;
	}

	@Override
	protected Component initContentComponent() {
		this.loadingPanel = new LoadingPanel();
		return loadingPanel;
	}

	@Override
	protected void onConfirm(Object e) {
		// Both form items are required; the form shows the error and nothing is sent while one of
		// them is empty.
		if (!this.form.validateForm().isValid()) {
			return;
		}
		// Buttons are disabled at once so the user cannot confirm again while the worker runs;
		// both the error and success callbacks below turn them back on.
		super.setButtonsEnable(false);
		ConfirmRecoverParams params = new ConfirmRecoverParams();
		params.setInstanceId(this.instanceId);
		params.setInstanceType(this.instanceType);
		// Values are read from the form at the moment of confirming, which needs the form created
		// in createMainComp to exist.
		params.setUser(this.form.getItemInputStringValue(KEY_SYSTEM_USER));
		params.setPassword(this.form.getItemInputStringValue(KEY_SYSTEM_USER_PASSWORD));
		ConfirmRecoverWorker worker = new ConfirmRecoverWorker(params);
		// Loading updates from the worker are forwarded to the loading panel, so the panel state
		// follows the worker's progress.
		worker.setChangeLoading(loadingData -> {
			this.loadingPanel.changeLoading(loadingData);
		});
		worker.setLogConsumer(log -> {
			logTextArea.append(log);
		});
		// On failure only the buttons come back. The dialog stays open with the entered values and
		// the log, so the user can try again.
		worker.setErrorCallback(result -> {
			super.setButtonsEnable(true);
		});
		worker.setSuccessCallback(result -> {
			// Success turns the buttons back on, closes the dialog, and then passes the result to
			// onSuccess if one was set. Without a consumer the dialog just closes.
			super.setButtonsEnable(true);
			closeDialog();
			if (this.onSuccess != null)
				this.onSuccess.accept(result);
		});
		// execute is called last so that all four callbacks are in place before the worker starts.
		worker.execute();
	}

	/**
	 * Assigns logTextArea as a side effect; the log consumer in onConfirm appends to this
	 * instance.
	 */
	private JPanel createProcessLogPanel() {
		JPanel logPanel = new JPanel(new SpringLayout());
		logPanel.setOpaque(false);

		// 标题
		JLabel titleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_LOG"));
		titleLabel.setFont(titleLabel.getFont().deriveFont(13f));

		// 日志文本区（滚动）
		logTextArea = new KAutoScrollTextArea();

		// 垂直布局：标题在上，日志区自适应高度
		SpringLayoutUtils.topFixedAndBottomAdapt(logPanel, titleLabel, logTextArea, 5);
		return logPanel;
	}

	/**
	 * 内部加载面板类
	 */
	class LoadingPanel extends KLoadingPanel {
		@Override
		protected JComponent createMainComp() {
			JPanel mainPanel = new JPanel(new SpringLayout());
			mainPanel.setOpaque(false);
			mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			// 表单
			form = new KForm(new Insets(0, 0, 0, 0));
			form.setLabelWidth(100);
			form.item(KEY_SYSTEM_USER, new KFormItemTextField(DefaultValue.DEFAULT_SYSTEM_USER), true);
			form.item(KEY_SYSTEM_USER_PASSWORD, new KFormItemPasswordFiled(), true);

			// 进程日志面板
			JPanel logPanel = createProcessLogPanel();

			mainPanel.add(form);
			mainPanel.add(logPanel);

			// The form keeps its natural height, and the log panel fills the rest below it with a
			// gap of 5.
			SpringLayoutUtils.topFixedAndBottomAdapt(mainPanel, form, logPanel, 5);

			return mainPanel;
		}
	}

	/**
	 * Optional; if it is never set, a successful confirmation only closes the dialog.
	 */
	public void setOnSuccess(Consumer<Object> onSuccess) {
		this.onSuccess = onSuccess;
	}

}
