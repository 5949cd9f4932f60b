package com.mirozo.console.cs.instance.dialog;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mirozo.console.cbb.common.exec.ExecOptions;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.exec.remote.JSchUtils;
import com.mirozo.console.cbb.common.exec.remote.RemoteExec;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cbb.rwcluster.manage.impl.ClusterConstant;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemNumberField;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.tab.KTabbedPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

/** 实例管理-执行服务脚本弹窗 */
public class InstanceExecServiceScriptDialog extends KDialog {
	/**
	 * These are static because the static crateOptions reads them before the constructor body
	 * runs.
	 */
	private static final int dialogWidth = 500;
	private static final int dialogHeight = 350;

	/**
	 * Only this instance's id is used, to fetch a fresh copy after the script runs. The callback
	 * receives that fresh copy, not this object.
	 */
	private final PersistenceInstance instance;
	/**
	 * Set by open. Both the instruction text and execCmd read it, so it stays null until open is
	 * called.
	 */
	private String cmd;

	private KForm pwdForm;
	private JTextArea cmdTextArea;

	/** 执行脚本成功的回调，参数为PersistenceInstance */
	private Consumer<PersistenceInstance> onSuccess;

	/**
	 * Each key is both the label text key and the form item key used to read the value back in
	 * execCmd and in the password rule.
	 */
	public static final String KEY_ROOT_PASSWORD = "COMMON.TEXT.ROOT_PASSWD";
	public static final String KEY_SSH_PORT = "COMMON.TEXT.SSH_PORT";

	private static KDialogOptions crateOptions() {
		KDialogOptions options = new KDialogOptions();
		options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.INPUT_ROOT_PASSWD"));
		options.setDialogWidth(dialogWidth);
		options.setDialogHeight(dialogHeight);
		// No footer, because each tab has its own action button.
		options.setShowFoot(false);
		return options;
	}

	public InstanceExecServiceScriptDialog(PersistenceInstance instance) {
		super(KConsoleGUI.mainFrame, crateOptions());
		this.instance = instance;
	}

	@Override
	protected Component initContentComponent() {
		int gap = 8;
		JPanel container = new JPanel(new SpringLayout());
		container.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
		container.setOpaque(false);

		JComponent tipTextPanel = createTipTextPanel();
		// A width of 0 is harmless because the west and east constraints stretch the panel. The 60
		// px height fixes the tip area so the tabs take the rest of the space.
		tipTextPanel.setPreferredSize(new Dimension(0, 60));

		KTabbedPane tabbedPane = new KTabbedPane();
		tabbedPane.addTab(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.INPUT_ROOT_PASSWORD"),
				createRootPwdPanel());
		tabbedPane.addTab(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.MANUAL_EXEC_CMD"),
				createManualCmdPanel());

		container.add(tipTextPanel);
		container.add(tabbedPane);

		SpringLayout sl = (SpringLayout) container.getLayout();
		sl.putConstraint(SpringLayout.WEST, tipTextPanel, 0, SpringLayout.WEST, container);
		sl.putConstraint(SpringLayout.NORTH, tipTextPanel, 0, SpringLayout.NORTH, container);
		sl.putConstraint(SpringLayout.EAST, tipTextPanel, 0, SpringLayout.EAST, container);
		sl.putConstraint(SpringLayout.WEST, tabbedPane, 0, SpringLayout.WEST, container);
		sl.putConstraint(SpringLayout.NORTH, tabbedPane, 10, SpringLayout.SOUTH, tipTextPanel);
		sl.putConstraint(SpringLayout.EAST, tabbedPane, 0, SpringLayout.EAST, container);
		sl.putConstraint(SpringLayout.SOUTH, tabbedPane, 0, SpringLayout.SOUTH, container);

		return container;
	}

	/** 构建输入root用户密码的输入框 */
	private JPanel createRootPwdPanel() {
		// The password is required and is also checked by an SSH login rule. The port field starts
		// at "22" and is read as text, then parsed when connecting.
		JPanel containerPanel = new JPanel(new SpringLayout());
		containerPanel.setOpaque(false);
		pwdForm = new KForm();
		pwdForm.setLabelWidth(80);
		pwdForm.item(KEY_ROOT_PASSWORD, new KFormItemPasswordFiled(),
				KFormItemOption.requiredItemOption(true).addRule(validPasswordRule()));
		pwdForm.item(KEY_SSH_PORT, new KFormItemNumberField(ClusterConstant.DEFAULT_SSH_PORT), true);

		JScrollPane scrollPane = new KScrollPane(pwdForm);

		KButton confirmBtn = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CONFIRM"),
				KButtonType.PRIMARY);
		confirmBtn.setPreferredSize(new Dimension(100, 30));
		confirmBtn.onClick((e) -> {
			// Validation runs the password rule, which performs a full SSH login, before the
			// button changes state.
			if (pwdForm.validateForm().isValid()) {
				String btnText = confirmBtn.getText();
				confirmBtn.setText(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.EXEC_SCRIPT") + "...");
				confirmBtn.setEnabled(false);
				// The command runs in a task queued after the button's new text and disabled
				// state, so those updates are handled first. The SSH work itself still runs on the
				// Swing event thread.
				SwingUtilities.invokeLater(() -> {
					execCmd(instance -> {
						// The button's text and enabled state are restored in the success callback,
						// after which the dialog closes and a success message is shown.
						confirmBtn.setText(btnText);
						confirmBtn.setEnabled(true);
						close();
						KDialog.success(KConsoleGUI.mainFrame,
								KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.EXEC_SCRIPT_SUCCESS"));
						// 执行命令成功，通知调用方
						onSuccess.accept(instance);
					});
					// Restore the button on every outcome so the user can retry after a failure.
					confirmBtn.setText(btnText);
					confirmBtn.setEnabled(true);
				});
			}
		});

		containerPanel.add(scrollPane);
		containerPanel.add(confirmBtn);

		SpringLayout sl = (SpringLayout) containerPanel.getLayout();
		sl.putConstraint(SpringLayout.WEST, scrollPane, 0, SpringLayout.WEST, containerPanel);
		sl.putConstraint(SpringLayout.NORTH, scrollPane, 0, SpringLayout.NORTH, containerPanel);
		sl.putConstraint(SpringLayout.EAST, scrollPane, 0, SpringLayout.EAST, containerPanel);
		sl.putConstraint(SpringLayout.SOUTH, scrollPane, -8, SpringLayout.NORTH, confirmBtn);
		sl.putConstraint(SpringLayout.SOUTH, confirmBtn, -8, SpringLayout.SOUTH, containerPanel);
		sl.putConstraint(SpringLayout.EAST, confirmBtn, -8, SpringLayout.EAST, containerPanel);

		return containerPanel;
	}

	/** 显示手动执行脚本的面板 */
	private JPanel createManualCmdPanel() {
		// A read-only, wrapping text area shows the steps that open writes into it, with the
		// manual-confirm button anchored bottom-right.
		JPanel container = new JPanel(new SpringLayout());
		container.setOpaque(false);

		JPanel rightPanel = new JPanel();
		rightPanel.setOpaque(false);
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.setOpaque(false);
		JLabel stepTitle = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.FOLLOW") + "：");
		stepTitle.setFont(stepTitle.getFont().deriveFont(13f));
		stepTitle.setOpaque(false);
		titlePanel.add(stepTitle);
		cmdTextArea = new JTextArea();
		cmdTextArea.setLineWrap(true);
		cmdTextArea.setEditable(false);
		rightPanel.add(titlePanel);
		rightPanel.add(Box.createVerticalStrut(8));
		rightPanel.add(cmdTextArea);

		container.add(rightPanel);
		SpringLayout sl = (SpringLayout) container.getLayout();
		sl.putConstraint(SpringLayout.WEST, rightPanel, 5, SpringLayout.WEST, container);
		sl.putConstraint(SpringLayout.NORTH, rightPanel, 0, SpringLayout.NORTH, container);
		sl.putConstraint(SpringLayout.SOUTH, rightPanel, 0, SpringLayout.SOUTH, container);
		sl.putConstraint(SpringLayout.EAST, rightPanel, 0, SpringLayout.EAST, container);

		KButton manualBtn = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.MANUAL_EXECUTE"),
				KButtonType.PRIMARY);
		manualBtn.setPreferredSize(new Dimension(90, 30));
		manualBtn.onClick(e -> {
			// Nothing runs until the user accepts the confirmation.
			KDialog.confirm(KConsoleGUI.mainFrame,
					KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.FOLLOW_CONFIRM"), o -> {
						// 用户确认后，查询实例最新信息并回调
						SwingUtilities.invokeLater(() -> {
							// The queued fetch runs after close below, so the callback gets the
							// refreshed instance after the dialog has been hidden.
							getNewInstance(onSuccess);
						});
						// 关闭当前弹窗
						close();
					});
		});

		int gap = 8;
		JPanel contentPanel = new JPanel(new SpringLayout());
		contentPanel.setOpaque(false);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
		contentPanel.add(container);
		contentPanel.add(manualBtn);

		SpringLayout sly = (SpringLayout) contentPanel.getLayout();
		sly.putConstraint(SpringLayout.WEST, container, 0, SpringLayout.WEST, contentPanel);
		sly.putConstraint(SpringLayout.NORTH, container, 0, SpringLayout.NORTH, contentPanel);
		sly.putConstraint(SpringLayout.EAST, container, 0, SpringLayout.EAST, contentPanel);
		sly.putConstraint(SpringLayout.SOUTH, container, -8, SpringLayout.NORTH, manualBtn);
		sly.putConstraint(SpringLayout.SOUTH, manualBtn, -8, SpringLayout.SOUTH, contentPanel);
		sly.putConstraint(SpringLayout.EAST, manualBtn, -8, SpringLayout.EAST, contentPanel);

		return contentPanel;
	}

	/** 构建顶部提示文本 */
	private JComponent createTipTextPanel() {
		// Three explanation lines are stacked vertically with 6 px gaps.
		JPanel containerPanel = new JPanel();
		containerPanel.setOpaque(false);
		containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.Y_AXIS));
		JLabel tipLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.SELECT_ANY_METHOD_SERVICE"));
		JLabel line2 = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.AUTO_METHOD"));
		JLabel line3 = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.MANUAL_METHOD"));
		containerPanel.add(tipLabel);
		containerPanel.add(Box.createVerticalStrut(6));
		containerPanel.add(line2);
		containerPanel.add(Box.createVerticalStrut(6));
		containerPanel.add(line3);
		return containerPanel;
	}

	private KFormItemRule validPasswordRule() {
		// A password counts as valid only if a root SSH login to the local host succeeds on the
		// entered port. The session is closed at once, since execCmd opens its own.
		return new KFormItemRule((value) -> {
			String password = (String) value;
			try {
				String sshPort = pwdForm.getItemInputStringValue(KEY_SSH_PORT);
				Session session = connectSSH(password, sshPort);
				session.disconnect();
				return true;
			} catch (JSchException e) {
				// A failed login returns false quietly, so the form shows this rule's error text.
				// Any other JSch error, such as a refused connection, also gets a separate error
				// dialog with its message.
				if (!e.getMessage().contains("Auth fail")) {
					KDialog.error(KConsoleGUI.mainFrame, e.getMessage());
				}
				return false;
			}
		}, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.ROOT_PASSWD_ERROR"));
	}

	private Session connectSSH(String password, String sshPort) throws JSchException {
		// The host is always the loopback address and the user is always the root constant. The
		// last argument is the connect timeout passed to JSchUtils.
		return JSchUtils.connectSSH("127.0.0.1", ClusterConstant.ROOT_USER, password, Integer.parseInt(sshPort), 1000);
	}

	private void getNewInstance(Consumer<PersistenceInstance> onSuccess) {
		InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
		// Looks the instance up again by its stored id. On failure it shows the manager's message
		// and does not call the callback.
		ManagerDataResult<PersistenceInstance> dataResult = instanceManager.getDbInstance(instance.getId());
		if (!dataResult.isSuccess()) {
			KDialog.error(KConsoleGUI.mainFrame, dataResult.getMsg());
			return;
		}
		onSuccess.accept(dataResult.getData());
	}

	/** 通过SSH以root用户连接本机执行cmd指令，成功后查询实例并调用回调函数 */
	private void execCmd(Consumer<PersistenceInstance> onSuccess) {
		// The password and port are read again from the form, since the validation session was
		// already closed.
		Session session = null;
		try {
			String password = pwdForm.getItemInputStringValue(KEY_ROOT_PASSWORD);
			String sshPort = pwdForm.getItemInputStringValue(KEY_SSH_PORT);
			session = connectSSH(password, sshPort);
			ExecOptions execOptions = ExecOptions.buildLocalSession(session);
			// Standard output is sent to /dev/null and the exit status decides success; standard
			// error is kept for the error dialog.
			// For example, a cmd of "sh start.sh" runs as "sh start.sh 1>/dev/null".
			ExecResult result = new RemoteExec().exec(String.format("%s 1>/dev/null", cmd), execOptions);
			if (!result.isReturnOk()) {
				KDialog.error(KConsoleGUI.mainFrame, result.getErrorContent());
				return;
			}
			getNewInstance(onSuccess);
		} catch (JSchException e) {
			e.printStackTrace();
			KDialog.error(KConsoleGUI.mainFrame, e.getMessage());
			return;
		} finally {
			// The finally block closes the session on every path, including the early return after
			// a failed command.
			if (session != null && session.isConnected()) {
				session.disconnect();
			}
		}
	}

	public void close() {
		// The dialog is only hidden, not disposed, so it can be reopened later with open.
		setVisible(false);
	}

	public void open(String cmd) {
		this.cmd = cmd;
		// The text reads as two numbered steps. For example, with cmd "sh start.sh" it ends with
		// ": sh start.sh". cmdTextArea exists only after initContentComponent has run.
		cmdTextArea.setText(String.format("1. %s\n2. %s: %s",
				KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.USE_ROOT"),
				KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CALL"), cmd));
		super.openDialog();
	}

	public void setOnSuccess(Consumer<PersistenceInstance> onSuccess) {
		this.onSuccess = onSuccess;
	}
}
