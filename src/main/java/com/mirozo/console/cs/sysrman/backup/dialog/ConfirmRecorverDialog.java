/*
 * Builds a recovery confirmation dialog that asks for an operating system user and password, with
 * a process log area below them. The content is built inside a loading panel whose createMainComp
 * fills the form and logTextArea fields, so both stay null until that panel is created. Confirming
 * disables the dialog buttons, and setOnSuccess stores a consumer for the result.
 */
package com.mirozo.console.cs.sysrman.backup.dialog;

import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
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

public class ConfirmRecorverDialog extends KDialog {

	/**
	 * Public item keys, shared by the form and by any lookup of its values.
	 */
	public static final String KEY_SYSTEM_USER = "SYSRMAN.TEXT.SYSTEM_USER";// 操作系统用户
	public static final String KEY_SYSTEM_USER_PASSWORD = "SYSRMAN.TEXT.SYSTEM_USER_PASSWORD";// 操作系统用户密码
	public static final String KEY_BACKUP_USER = "SYSRMAN.TEXT.BACKUP_USER";// 备份用户名
	public static final String KEY_BACKUP_USER_PASSWORD = "SYSRMAN.TEXT.BACKUP_USER_PASSWORD";// 备份用户密码

	private KForm form;
	private KAutoScrollTextArea logTextArea;// 进程日志文本区域
	private LoadingPanel loadingPanel;
	private Consumer<Object> onSuccess;

	public ConfirmRecorverDialog() {
		super(KConsoleGUI.mainFrame, createDialogOptions());
	}

	private static KDialogOptions createDialogOptions() {
		KDialogOptions options = new KDialogOptions();
		// The title is a literal string here, not a resource bundle lookup.
		options.setDialogTitle("确认恢复");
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
		super.setButtonsEnable(false);
	}

	/**
	 * Builds the titled log section and, as a side effect, assigns logTextArea, so it must run
	 * before anything appends to the log.
	 */
	private JPanel createProcessLogPanel() {
		JPanel logPanel = new JPanel(new SpringLayout());
		logPanel.setOpaque(false);

		// 标题
		JLabel titleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_LOG"));
		// deriveFont with a float changes only the size, to 13 points, keeping the label's default
		// family and style.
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
			// The user field is prefilled with DefaultValue.DEFAULT_SYSTEM_USER, and the password
			// field starts empty.
			form.item(KEY_SYSTEM_USER, new KFormItemTextField(DefaultValue.DEFAULT_SYSTEM_USER), true);
			form.item(KEY_SYSTEM_USER_PASSWORD, new KFormItemPasswordFiled(), true);

			// 进程日志面板
			JPanel logPanel = createProcessLogPanel();

			mainPanel.add(form);
			mainPanel.add(logPanel);

			// The form keeps its natural height at the top, and the log panel takes the remaining
			// height with a gap of 5.
			SpringLayoutUtils.topFixedAndBottomAdapt(mainPanel, form, logPanel, 5);

			return mainPanel;
		}
	}

	public void setOnSuccess(Consumer<Object> onSuccess) {
		this.onSuccess = onSuccess;
	}

}
