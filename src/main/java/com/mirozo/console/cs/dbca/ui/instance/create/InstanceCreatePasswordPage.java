/*
 * Builds the password step of instance creation, letting the user set separate passwords for the
 * system, SAO and SSO users or one shared password for all three. initData rebuilds the page on
 * each call from the auth method stored in the shared InstanceCreateModel; that method decides
 * whether the shared-password option is offered at all. The diffPwdRadio selection is the single
 * switch: it enables one input area and disables the other, and it chooses which one verification
 * checks and which one savePageData copies into CreateInstanceParams.
 */
package com.mirozo.console.cs.dbca.ui.instance.create;

import com.mirozo.console.cbb.common.AppArgs;
import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.enums.AuthMethodEnum;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.ui.instance.widgets.PasswordMangePanel;
import com.mirozo.console.cs.dbca.ui.instance.widgets.PasswordMangeRecord;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.radio.KRadioButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

public class InstanceCreatePasswordPage extends AbstractActionPage {
	/**
	 * Keys of the two shared-password form items. The radio listener, the confirm rule and
	 * savePageData all look those items up by these keys.
	 */
	private static final String KEY_USER_PASSWORD = "COMMON.TEXT.USER_PASSWORD";
	private static final String KEY_CONFIRM_PASSWORD = "COMMON.TEXT.USER_CONFIRM_PASSWORD";

	private final InstanceCreateModel createModel;

	/**
	 * Its selection alone picks the branch in verification and savePageData, so it must stay in
	 * step with which input area is enabled.
	 */
	private KRadioButton diffPwdRadio;
	private PasswordMangePanel diffPwdPanel;
	private KForm samePwdForm;

	public InstanceCreatePasswordPage(InstanceCreateModel createModel) {
		this.createModel = createModel;
		this.initDefaultData();
	}

	/**
	 * Runs once, from the constructor, so the params hold the default system, SAO and SSO user
	 * names even before savePageData has run.
	 */
	private void initDefaultData() {
		CreateInstanceParams instanceParams = this.createModel.getInstanceParams();
		instanceParams.setUsername(DefaultValue.DEFAULT_SYSTEM_USER);
		instanceParams.setSaoname(DefaultValue.DEFAULT_SAO_USER);
		instanceParams.setSsoname(DefaultValue.DEFAULT_SSO_USER);
	}

	@Override
	protected void initData() {
		// Clears any earlier build so that running initData again does not stack duplicate
		// components, and so the current auth method is read afresh.
		this.removeAll();
		boolean allowSetPwd = isAllowSetSsoAndSaoPwd();

		JPanel container = new JPanel();
		container.setOpaque(false);
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

		this.diffPwdRadio = new KRadioButton(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DIFFERENT_PASSWORD"));
		this.diffPwdRadio.setActionCommand(RadioEnum.DIFF_RADIO.getValue());
		// Different passwords is the default. createSamePwdForm reads this state, so the
		// shared-password fields start disabled.
		this.diffPwdRadio.setSelected(true);

		KRadioButton samePwdRadio = new KRadioButton(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.SAME_PASSWORD"));
		samePwdRadio.setActionCommand(RadioEnum.SAME_RADIO.getValue());

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(this.diffPwdRadio);
		// The shared-password radio only joins the group when it will also be added to the
		// container below.
		if (allowSetPwd) {
			buttonGroup.add(samePwdRadio);
		}

		// The listener uses this.diffPwdPanel and this.samePwdForm, which are only assigned
		// further down. This works because the listener only fires on a user click, after initData
		// has finished. For example, choosing the shared option disables the panel and enables
		// both shared-password fields.
		ActionListener radioChangeListener = e -> {
			KRadioButton selectedButton = (KRadioButton) e.getSource();
			boolean isSelectedDiff = selectedButton.getActionCommand().equals(RadioEnum.DIFF_RADIO.getValue());
			this.diffPwdPanel.setEnable(isSelectedDiff);

			this.samePwdForm.setItemInputEnable(KEY_USER_PASSWORD, !isSelectedDiff);
			this.samePwdForm.setItemInputEnable(KEY_CONFIRM_PASSWORD, !isSelectedDiff);
		};
		this.diffPwdRadio.addActionListener(radioChangeListener);
		samePwdRadio.addActionListener(radioChangeListener);

		this.diffPwdPanel = new PasswordMangePanel(allowSetPwd);

		JPanel diffPwdPanelWrapper = new JPanel(new BorderLayout());
		diffPwdPanelWrapper.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		diffPwdPanelWrapper.setOpaque(false);
		diffPwdPanelWrapper.add(this.diffPwdPanel);
		diffPwdPanelWrapper.setMaximumSize(new Dimension(Short.MAX_VALUE, 200));

		// Must run after diffPwdRadio is created and selected, because the form reads that
		// selection to set the initial enabled state of its fields.
		this.samePwdForm = createSamePwdForm();

		container.add(this.createRadioWrapper(this.diffPwdRadio));
		container.add(diffPwdPanelWrapper);
		container.add(Box.createVerticalStrut(10));
		if (allowSetPwd) { // 选择的认证算法不支持, 不显示设置sao/sso密码radio
			container.add(this.createRadioWrapper(samePwdRadio));
			container.add(this.samePwdForm);
		}

		this.add(container);

		// Deferred with invokeLater so the warning appears after the page has been rebuilt. It
		// names the chosen auth method and says the SSO and SAO passwords cannot be set because
		// the required dependency is not configured.
		if (!isAllowSetSsoAndSaoPwd()) {
			SwingUtilities.invokeLater(() -> {
				AuthMethodEnum authMethod = AuthMethodEnum.fromValue(this.createModel.getInstanceParams().getAuth());
				KDialog.warning(KConsoleGUI.getCurrentFrame(), "无法设置SSO和SAO密码",
						String.format("选择%s算法，但是未配置jdbc依赖的bcprov-jdk15on-1.70.jar", authMethod.getTitle()),
						new Dimension(400, 150));
			});
		}
	}

	/**
	 * Returns false only when the chosen auth method needs bcprov and AppArgs reports it as
	 * unavailable. Every other combination returns true.
	 */
	private boolean isAllowSetSsoAndSaoPwd() {
		// 认证算法依赖bcprov时, 需要已配置bcprov依赖包
		AuthMethodEnum authMethod = AuthMethodEnum.fromValue(this.createModel.getInstanceParams().getAuth());
		return !authMethod.isBcprov() || AppArgs.isBcprov();
	}

	private JPanel createRadioWrapper(KRadioButton radioButton) {
		JPanel wrapperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		wrapperPanel.setOpaque(false);
		wrapperPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 25));
		wrapperPanel.add(radioButton);
		return wrapperPanel;
	}

	private KForm createSamePwdForm() {
		KForm samePwdForm = new KForm(20, 20, 0, 0);
		samePwdForm.setLabelWidth(120);
		// The same value is used as both maximum and minimum height so the vertical BoxLayout
		// neither stretches nor squeezes the form.
		int height = 150;
		samePwdForm.setMaximumSize(new Dimension(Short.MAX_VALUE, height));
		samePwdForm.setMinimumSize(new Dimension(0, height));


        samePwdForm.item(KEY_USER_PASSWORD,  new KFormItemPasswordFiled("", !this.diffPwdRadio.isSelected()), true);
		// The supplier reads the password field when validation runs, not now, so the rule always
		// compares against the value currently typed.
		KFormItemOption confirmPwdOption = createConfirmPwdOption(() -> samePwdForm.getItemInputStringValue(KEY_USER_PASSWORD));
        samePwdForm.item(KEY_CONFIRM_PASSWORD, new KFormItemPasswordFiled("", !this.diffPwdRadio.isSelected()), confirmPwdOption);
		return samePwdForm;
	}

	/**
	 * Confirmation is only required once a password is entered. Password "abc" with confirmation
	 * "" gives the need-confirm error, "abc" with "abd" gives the different-password error, and an
	 * empty password passes whatever the confirmation holds.
	 */
	private KFormItemOption createConfirmPwdOption(Supplier<String> getTargetVal) {
		KFormItemRule rule = new KFormItemRule(val -> {
			String confirmPwd = (String) val;
			String targetVal = getTargetVal.get();
			if (StringUtils.isNotBlank(targetVal)) {
				if (StringUtils.isBlank(confirmPwd)) {
					return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.ERROR.NEED_CONFIRM_USERNAME"));
				}

				if (!targetVal.equals(confirmPwd)) {
					return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.DIFFERENT_PASSWORD"));
				}

				return KFormItemRule.ValidatorResult.success();
			}

			return KFormItemRule.ValidatorResult.success();
		});

		return new KFormItemOption().addRule(rule);
	}

	@Override
	public boolean verification() {
		// Only the active input area is validated. Whatever is in the disabled one is ignored.
		boolean isDiffPwd = this.diffPwdRadio.isSelected();
		if (isDiffPwd) {
			return this.diffPwdPanel.valid();
		} else {
			return this.samePwdForm.validateForm().isValid();
		}
	}

	@Override
	public void savePageData() {
		CreateInstanceParams instanceParams = this.createModel.getInstanceParams();
		boolean isDiffPwd = this.diffPwdRadio.isSelected();
		if (isDiffPwd) {
			PasswordMangeRecord systemRecord = this.diffPwdPanel.getSystemRecord();
			PasswordMangeRecord saoRecord = this.diffPwdPanel.getSAORecord();
			PasswordMangeRecord ssoRecord = this.diffPwdPanel.getSSORecord();

			instanceParams.setUsername(systemRecord.getUsername());
			instanceParams.setPassword(systemRecord.getPassword());
			instanceParams.setSaoname(saoRecord.getUsername());
			instanceParams.setSaoPassword(saoRecord.getPassword());
			instanceParams.setSsoname(ssoRecord.getUsername());
			instanceParams.setSsoPassword(ssoRecord.getPassword());
		} else {
			// In shared mode the one password goes to all three users, and the names are reset to
			// the defaults, replacing any names already stored.
			String password = this.samePwdForm.getItemInputStringValue(KEY_USER_PASSWORD);

			instanceParams.setUsername(DefaultValue.DEFAULT_SYSTEM_USER);
			instanceParams.setPassword(password);

			instanceParams.setSaoname(DefaultValue.DEFAULT_SAO_USER);
			instanceParams.setSaoPassword(password);

			instanceParams.setSsoname(DefaultValue.DEFAULT_SSO_USER);
			instanceParams.setSsoPassword(password);
		}
	}

	@Override
	public String getTitle() {
		return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TITLE.PASSWORD_CONFIG");
	}

	/**
	 * Title and value are the same string. The value is used as the radios' action command, which
	 * the listener compares to tell the two radios apart.
	 */
	public enum RadioEnum implements EnumOption {
		DIFF_RADIO("diff_radio"),
		SAME_RADIO("same_radio");

		private String name;

		RadioEnum(String name) {
			this.name = name;
		}

		@Override
		public String getTitle() {
			return this.name;
		}

		@Override
		public String getValue() {
			return this.name;
		}
	}
}
