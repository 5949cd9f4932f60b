/*
 * Runs an online licensing dialog in two stages that share one loading panel. The first stage logs
 * in with an SMS or email verification code or with a username and password; the second shows
 * machine and database details for the user to confirm. initContentComponent picks the starting
 * stage from the options' login-by-cache flag. A successful login stores the token in the dialog
 * options and calls loadConfirmInfo, whose worker result builds the authorization panel, and
 * showSubPanel swaps the single child of container between stages. Confirming runs an
 * authorization worker built from the token, the form values and the local IP, then closes the
 * dialog, queues the onSuccess consumer and opens a result dialog.
 */
package com.mirozo.console.cs.license.dialog;

import com.mirozo.console.cbb.common.kes.enums.DbModeEnum;
import com.mirozo.console.cbb.common.kes.enums.LicenseEditionEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.NetworkUtils;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.OnlineLicenseManager;
import com.mirozo.console.cbb.license.model.OnlineAuthConfirmInfo;
import com.mirozo.console.cbb.license.model.OnlineAuthParams;
import com.mirozo.console.cbb.license.model.OnlineLoginEmailParams;
import com.mirozo.console.cbb.license.model.OnlineLoginPasswordParams;
import com.mirozo.console.cbb.license.model.OnlineLoginSmsParams;
import com.mirozo.console.cbb.license.model.VerificationCodeTypeEnum;
import com.mirozo.console.cbb.license.online.BBSAuthData;
import com.mirozo.console.cbb.license.online.BBSLoginData;
import com.mirozo.console.cbb.license.online.BBSResponseResult;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.worker.AbstractWorker;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.console.cs.license.LicenseInstance;
import com.mirozo.console.cs.license.dialog.online.KTabPanel;
import com.mirozo.console.cs.license.dialog.online.LoginTypeEnum;
import com.mirozo.console.cs.license.worker.OnlineAuthWorker;
import com.mirozo.console.cs.license.worker.OnlineGetConfirmInfoWorker;
import com.mirozo.console.cs.license.worker.OnlineLoginEmailWorker;
import com.mirozo.console.cs.license.worker.OnlineLoginPasswordWorker;
import com.mirozo.console.cs.license.worker.OnlineLoginSmsWorker;
import com.mirozo.console.cs.license.worker.OnlineSendEmailWorker;
import com.mirozo.console.cs.license.worker.OnlineSendSmsWorker;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;
import com.mirozo.swing.button.KCountdown;
import com.mirozo.swing.button.KCountdownOptions;
import com.mirozo.swing.button.KLinkButton;
import com.mirozo.swing.checkbox.KCheckbox;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.TextDialog;
import com.mirozo.swing.dialog.TextDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemComBoxAndButton;
import com.mirozo.swing.form.input.KFormItemComboBox;
import com.mirozo.swing.form.input.KFormItemComboBoxOptions;
import com.mirozo.swing.form.input.KFormItemLabel;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.form.input.KFormItemRadio;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.form.input.KFormItemTextFieldButton;
import com.mirozo.swing.form.input.KFormItemTextFieldButtonOptions;
import com.mirozo.swing.loading.KLoadingPanel;
import com.mirozo.swing.radio.KRadioItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

/**
 * The dialog options act as state shared between stages: the login stage writes the token into
 * them and the authorization stage reads the token and the license instance back. Form fields are
 * reassigned whenever a stage panel is rebuilt, so lambdas that read the fields rather than locals
 * always reach the forms currently shown.
 */
public class OnLineLicenseDialog extends KDialog {
    /**
     * Each login key is the item key passed to a form's item call and also the key used for
     * validateItem and getItemInputStringValue, so building and reading a field must use the same
     * constant.
     */
    private static final String KEY_LOGIN_PWD_USERNAME = "LICENSE.TEXT.LOGIN_USERNAME";
    private static final String KEY_LOGIN_PWD_PASSWORD = "LICENSE.TEXT.LOGIN_PASSWORD";
    private static final String KEY_LOGIN_VERIFICATION_TYPE = "LICENSE.TEXT.LOGIN_VERIFICATION_TYPE";
    private static final String KEY_LOGIN_VERIFICATION_PHONE = "LICENSE.TEXT.LOGIN_VERIFICATION_PHONE";
    private static final String KEY_LOGIN_VERIFICATION_EMAIL = "LICENSE.TEXT.LOGIN_VERIFICATION_EMAIL";
    private static final String KEY_LOGIN_VERIFICATION_CODE = "LICENSE.TEXT.LOGIN_VERIFICATION_CODE";

    /**
     * Keys of the authorization form; auth reads license type, MAC address, OS type, database
     * version and database mode back by these keys to fill OnlineAuthParams.
     */
    private static final String KEY_AUTH_MAC_ADDR = "LICENSE.TEXT.AUTH_MAC_ADDR";
    private static final String KEY_AUTH_OS_TYPE = "LICENSE.TEXT.AUTH_OS_TYPE";
    private static final String KEY_AUTH_DB_VERSION = "LICENSE.TEXT.AUTH_DB_VERSION";
    private static final String KEY_AUTH_DB_MODE = "LICENSE.TEXT.AUTH_DB_MODE";
    private static final String KEY_AUTH_LICENSE_TYPE = "LICENSE.TEXT.AUTH_LICENSE_TYPE";
    private static final String KEY_AUTH_USER_IP = "LICENSE.TEXT.AUTH_USER_IP";
    private static final String KEY_AUTH_LICENSE_VERSION = "LICENSE.TEXT.AUTH_LICENSE_VERSION";
    /**
     * 加载面板
     */
    private KLoadingPanel loadingPanel;
    /**
     * 容器
     */
    private JPanel container;
    /**
     * 验证码类型表单
     */
    private KForm codeTypeForm;
    /**
     * 短信验证码表单
     */
    private KForm smsLoginForm;
    /**
     * 邮箱验证码表单
     */
    private KForm emailLoginForm;
    /**
     * 动态切换表单容器
     */
    private JPanel codeFormWrapper;
    /**
     * 密码登录表单
     */
    private KForm pwdLoginForm;
    /**
     * Authorization form, created in createAuthPanel and read in auth; it stays null until the
     * authorization stage has been built.
     */
    private KForm authForm;
    /**
     * 登录方式
     */
    private LoginTypeEnum loginType = LoginTypeEnum.VERIFICATION_CODE;
    /**
     * Length of the countdown started on the get-code button, shared by the SMS and email forms,
     * so a new code can be requested only after 120 seconds.
     */
    private static final int BBS_COUNTDOWN_SECONDS = 120;
    /**
     * 同意协议复选框
     */
    private KCheckbox agreeCheckbox;
    /**
     * 确定
     */
    private KButton confirmButton;
    /**
     * 成功回调函数
     */
    private Consumer<Object> onSuccess;

    /**
     * The owner window is the console's current frame, taken at construction time.
     */
    public OnLineLicenseDialog(OnLineLicenseDialogOptions dialogOptions) {
        super(KConsoleGUI.getCurrentFrame(), dialogOptions);
    }

    /**
     * Casts the inherited options field to the concrete type; the cast only succeeds because the
     * constructor accepts nothing but OnLineLicenseDialogOptions.
     */
    private OnLineLicenseDialogOptions getDialogOptions() {
        return (OnLineLicenseDialogOptions) this.options;
    }

    /**
     * 初始化组件
     *
     * @return {@link Component }
     */
    @Override
    protected Component initContentComponent() {
        // Read once here to decide the starting stage; the same object is later shared by the
        // login and authorization steps.
        OnLineLicenseDialogOptions dialogOptions = getDialogOptions();
        // container is the only target that showSubPanel swaps, and it receives a 20-pixel empty
        // margin on every side.
        container = new JPanel(new BorderLayout());
        container.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        container.setOpaque(false);
        // The loading panel wraps container so loading state forwarded from the confirm-info
        // worker can be shown over the current stage.
        loadingPanel = new KLoadingPanel(container);
        // Without a cached login the login panel is shown first; with one, confirm info is fetched
        // straight away, and the token that auth later reads must already be in the options
        // because this path never sets it.
        if (!dialogOptions.isLoginByCache()) {
            showSubPanel(createLoginPanel());
        } else {
            loadConfirmInfo();
        }
        // The loading panel, not container itself, is returned as the dialog content.
        return loadingPanel;
    }

    /**
     * Clears container and adds the new stage, so at most one stage panel is ever present;
     * revalidate and repaint are needed because the change happens after the dialog may already be
     * on screen.
     */
    private void showSubPanel(JPanel subPanel) {
        container.removeAll();
        container.add(subPanel);
        container.revalidate();
        container.repaint();
    }

    /**
     * Builds the login stage and reassigns codeTypeForm, smsLoginForm, emailLoginForm,
     * codeFormWrapper and pwdLoginForm; it runs again when the change-user link is used, replacing
     * the earlier form instances.
     */
    private JPanel createLoginPanel() {
        JPanel loginPanel = new JPanel(new SpringLayout());
        loginPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        loginPanel.setOpaque(false);

        // 标题
        JPanel titlePanel = new JPanel();
        titlePanel.setOpaque(false);
        JLabel loginTitle = new JLabel(
            KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LOGIN_KES_BBS"));
        loginTitle.setFont(loginTitle.getFont().deriveFont(Font.BOLD, 17f));
        titlePanel.add(loginTitle);
        titlePanel.setPreferredSize(new Dimension(0, 50));

        // 验证码类型表单
        codeTypeForm = new KForm(new Insets(0, 0, 0, 0));
        codeTypeForm.setLabelWidth(100);
        // The radio defaults to the SMS value, which matches codeFormWrapper starting with
        // smsLoginForm; if one default changes the other must change with it.
        codeTypeForm.item(KEY_LOGIN_VERIFICATION_TYPE,
            new KFormItemRadio(VerificationCodeTypeEnum.SMS.getValue(),
                KFieldOptions.toRadioOptions(VerificationCodeTypeEnum.values()))
        );
        // Only reacts to the code-type key; the new value is cast to KRadioItem and mapped through
        // fromValue.
        codeTypeForm.onChangedValues(itemValue -> {
            String key = itemValue.getKey();
            if (KEY_LOGIN_VERIFICATION_TYPE.equals(key)) {
                KRadioItem value = (KRadioItem)itemValue.getValue();
                VerificationCodeTypeEnum codeType = VerificationCodeTypeEnum.fromValue(
                    value.getValue());
                // removeAll keeps exactly one form in the wrapper; any code type other than SMS,
                // including a value fromValue cannot map, shows the email form.
                codeFormWrapper.removeAll();
                if (VerificationCodeTypeEnum.SMS.equals(codeType)) {
                    codeFormWrapper.add(smsLoginForm);
                } else {
                    codeFormWrapper.add(emailLoginForm);
                }
                codeFormWrapper.revalidate();
                codeFormWrapper.repaint();
            }
        });

        // One label text serves as the get-code button text for both forms and is also handed to
        // each KCountdownOptions together with the button and the duration.
        String codeText = KConsoleResourceBundleUtils.getI18nStr(
            "LICENSE.TEXT.LOGIN_GET_VERIFICATION_CODE");

        // 短信验证码登录表单
        smsLoginForm = new KForm(new Insets(0, 0, 0, 0));
        smsLoginForm.setLabelWidth(100);
        smsLoginForm.item(KEY_LOGIN_VERIFICATION_PHONE, new KFormItemTextField(),
            new KFormItemOption().addRule(phoneNumberItemRule())
        );
        smsLoginForm.item(KEY_LOGIN_VERIFICATION_CODE,
            new KFormItemTextFieldButton(
                new KFormItemTextFieldButtonOptions().buildButtonText(codeText)
                    .buildClickCallback(e ->
                    {
                        // 校验手机号文本
                        boolean validPhoneNumber = smsLoginForm.validateItem(
                            KEY_LOGIN_VERIFICATION_PHONE).isValid();
                        if (validPhoneNumber) {
                            new KCountdown(
                                new KCountdownOptions(e.getButton(), BBS_COUNTDOWN_SECONDS,
                                    codeText)).start();
                            sendSMSCode();
                        }
                    })), true
        );

        // 电子邮箱验证码登录表单
        emailLoginForm = new KForm(new Insets(0, 0, 0, 0));
        emailLoginForm.setLabelWidth(100);
        emailLoginForm.item(KEY_LOGIN_VERIFICATION_EMAIL, new KFormItemTextField(),
            new KFormItemOption().addRule(emailItemRule())
        );
        // Mirrors the SMS form with the email rule; both forms use KEY_LOGIN_VERIFICATION_CODE as
        // the item key, which works because every lookup goes through the specific form object.
        emailLoginForm.item(KEY_LOGIN_VERIFICATION_CODE,
            new KFormItemTextFieldButton(
                new KFormItemTextFieldButtonOptions().buildButtonText(codeText)
                    .buildClickCallback(e ->
                    {
                        // 校验邮箱文本
                        boolean validEmail = emailLoginForm.validateItem(
                            KEY_LOGIN_VERIFICATION_EMAIL).isValid();
                        if (validEmail) {
                            new KCountdown(
                                new KCountdownOptions(e.getButton(), BBS_COUNTDOWN_SECONDS,
                                    codeText)).start();
                            sendEmailCode();
                        }
                    })), true
        );

        // Holds whichever code form is selected, SMS at first, with a preferred height of 100 so
        // the tab area keeps its size when the forms swap.
        codeFormWrapper = new JPanel(new BorderLayout());
        codeFormWrapper.setOpaque(false);
        codeFormWrapper.add(smsLoginForm);
        codeFormWrapper.setPreferredSize(new Dimension(0, 100));

        // 验证码登录wrapper
        JPanel codeLoginWrapper = new JPanel(new SpringLayout());
        codeLoginWrapper.setOpaque(false);
        codeLoginWrapper.setBorder(BorderFactory.createEmptyBorder(30, 20, 0, 20));
        SpringLayoutUtils.addVerticalItem(codeLoginWrapper, codeTypeForm, 0);
        SpringLayoutUtils.addVerticalItem(codeLoginWrapper, codeFormWrapper, 0);

        // 密码登录表单
        pwdLoginForm = new KForm(new Insets(0, 0, 0, 0));
        // The password form uses a wider label column of 130 than the code forms' 100.
        pwdLoginForm.setLabelWidth(130);
        pwdLoginForm.item(KEY_LOGIN_PWD_USERNAME, new KFormItemTextField(), true);
        pwdLoginForm.item(KEY_LOGIN_PWD_PASSWORD, new KFormItemPasswordFiled(), true);
        pwdLoginForm.setPreferredSize(new Dimension(0, 100));
        JLabel tipLabel = new JLabel(
            KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.BBS_LOGIN_USERNAME_TIP"));
        tipLabel.setForeground(Color.GRAY);
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.setOpaque(false);
        // The 135-pixel strut is larger than the 130-pixel label width of pwdLoginForm, so the
        // gray tip starts in the column of the input fields; change both values together.
        labelPanel.add(Box.createHorizontalStrut(135));
        labelPanel.add(tipLabel);

        // 密码登录wrapper
        JPanel pwdFormWrapper = new JPanel(new SpringLayout());
        pwdFormWrapper.setOpaque(false);
        pwdFormWrapper.setBorder(BorderFactory.createEmptyBorder(30, 20, 0, 20));
        SpringLayoutUtils.addVerticalItem(pwdFormWrapper, labelPanel, 0);
        SpringLayoutUtils.addVerticalItem(pwdFormWrapper, pwdLoginForm, 0);

        // Each tab is registered under LoginTypeEnum.getValue(), and that key comes back to the
        // selection listener.
        KTabPanel tabPanel = new KTabPanel();
        tabPanel.setPreferredSize(new Dimension(0, 200));
        tabPanel.addTab(LoginTypeEnum.VERIFICATION_CODE.getValue(),
            LoginTypeEnum.VERIFICATION_CODE.getTitle(), codeLoginWrapper);
        tabPanel.addTab(LoginTypeEnum.PASSWORD.getValue(), LoginTypeEnum.PASSWORD.getTitle(),
            pwdFormWrapper);

        // 设置登录方式
        tabPanel.setOnSelected(key -> this.loginType = LoginTypeEnum.valueOf(key));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.setPreferredSize(new Dimension(0, 40));
        KButton loginButton = new KButton(
            KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LOGIN"), KButtonType.PRIMARY);
        loginButton.setPreferredSize(new Dimension(200, 30));
        // The button passes itself to login so executeLoginWorker can relabel and disable it while
        // the request runs.
        loginButton.onClick(e -> login(loginButton));
        buttonPanel.add(loginButton);

        // 注册、取回密码链接
        JPanel linksPanel = new JPanel();
        linksPanel.setOpaque(false);
        JPanel linksWrapper = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
        linksWrapper.setOpaque(false);
        // Register and forgot-password links both use openUrl, with the open-browser tip as the
        // title of the fallback dialog.
        KLinkButton registerButton = new KLinkButton(
            KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.REGISTER"), e -> openUrl(
            KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.OPEN_BROWSER_TIP"),
            getRegisterUrl()));
        KLinkButton forgotButton = new KLinkButton(
            KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.FORGOT_PASSWORD"), e -> openUrl(
            KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.OPEN_BROWSER_TIP"),
            getForgotPasswordUrl()));
        linksWrapper.add(registerButton);
        linksWrapper.add(forgotButton);
        linksPanel.add(linksWrapper);
        // Vertical order is title, tabs, login button, then links, with 5-pixel gaps after the
        // first two.
        SpringLayoutUtils.addVerticalItem(loginPanel, titlePanel, 5);
        SpringLayoutUtils.addVerticalItem(loginPanel, tabPanel, 5);
        SpringLayoutUtils.addVerticalItem(loginPanel, buttonPanel, 0);
        SpringLayoutUtils.addVerticalItem(loginPanel, linksPanel, 0);
        return loginPanel;
    }

    /**
     * When NetworkUtils.openBrowser reports failure, the URL is shown as text in a 150-pixel-high
     * dialog titled with the given tip so the user can open it by hand; on success nothing else is
     * shown.
     */
    private void openUrl(String title, String url) {
        boolean isOpened = NetworkUtils.openBrowser(url);
        if (!isOpened) {
            TextDialogOptions dialogOptions = new TextDialogOptions();
            dialogOptions.setDialogTitle(title);
            dialogOptions.setText(url);
            dialogOptions.setDialogHeight(150);
            TextDialog textDialog = new TextDialog(KConsoleGUI.getCurrentFrame(), dialogOptions);
            textDialog.openDialog();
        }
    }

    /**
     * Looks OnlineLicenseManager up from the Spring context on every call instead of keeping a
     * reference.
     */
    private String getBBSUrl() {
        OnlineLicenseManager licenseManager = SpringUtils.getBean(OnlineLicenseManager.class);
        return licenseManager.getBBSUrl();
    }

    private String getBBSAgreementUrl() {
        OnlineLicenseManager licenseManager = SpringUtils.getBean(OnlineLicenseManager.class);
        return licenseManager.getBBSAgreementUrl();
    }

    /**
     * Appends a path segment to the base BBS URL, so a base B becomes B/register;
     * getForgotPasswordUrl gives B/findPass in the same way.
     */
    private String getRegisterUrl() {
        return String.format("%s/register", getBBSUrl());
    }

    private String getForgotPasswordUrl() {
        return String.format("%s/findPass", getBBSUrl());
    }

    /**
     * 获取手机号校验规则
     *
     * @return {@link KFormItemRule }
     */
    private KFormItemRule phoneNumberItemRule() {
        // A blank value (null, empty or only whitespace) fails with the empty-phone message before
        // the pattern runs; a value that is not a String would throw ClassCastException at the
        // cast.
        return new KFormItemRule(value ->
        {
            String val = (String)value;
            if (StringUtils.isBlank(val)) {
                return KFormItemRule.ValidatorResult.error(
                    KConsoleResourceBundleUtils.getI18nStr("LICENSE.ERROR.LOGIN_PHONE_EMPTY"));
            }
            // Requires exactly 11 digits starting with 1: 10000000000 passes, while 20000000000, a
            // 10-digit or a 12-digit number fails, and so do spaces or a leading plus sign.
            if (!val.matches("^1\\d{10}$")) {
                return KFormItemRule.ValidatorResult.error(
                    KConsoleResourceBundleUtils.getI18nStr("LICENSE.ERROR.LOGIN_PHONE_INVALID"));
            }
            return KFormItemRule.ValidatorResult.success();
        });
    }

    /**
     * 获取邮箱校验规则
     *
     * @return {@link KFormItemRule }
     */
    private KFormItemRule emailItemRule() {
        // Same structure as the phone rule: blank input fails first with the empty-email message,
        // then the format is checked.
        return new KFormItemRule(value ->
        {
            String val = (String)value;
            if (StringUtils.isBlank(val)) {
                return KFormItemRule.ValidatorResult.error(
                    KConsoleResourceBundleUtils.getI18nStr("LICENSE.ERROR.LOGIN_EMAIL_EMPTY"));
            }
            if (!val.matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}$")) {
                return KFormItemRule.ValidatorResult.error(
                    KConsoleResourceBundleUtils.getI18nStr("LICENSE.ERROR.LOGIN_EMAIL_INVALID"));
            }
            return KFormItemRule.ValidatorResult.success();
        });
    }

    /**
     * Reads the phone that the click callback has just validated and starts a send worker with no
     * callbacks attached here.
     */
    private void sendSMSCode() {
        String phoneNumber = smsLoginForm.getItemInputStringValue(KEY_LOGIN_VERIFICATION_PHONE);
        OnlineSendSmsWorker worker = new OnlineSendSmsWorker(phoneNumber);
        worker.execute();
    }

    /**
     * Email counterpart of sendSMSCode; the address was validated by the click callback just
     * before this runs.
     */
    private void sendEmailCode() {
        String email = emailLoginForm.getItemInputStringValue(KEY_LOGIN_VERIFICATION_EMAIL);
        OnlineSendEmailWorker worker = new OnlineSendEmailWorker(email);
        worker.execute();
    }

    /**
     * Dispatches first on loginType, which the tab listener keeps current, then on the selected
     * code type; only the visible form is validated, and nothing is sent when validation fails.
     */
    private void login(KButton loginButton) {
        if (LoginTypeEnum.VERIFICATION_CODE.equals(loginType)) {
            // The code type is read as a string and mapped with fromValue; a value it cannot map
            // takes the email branch, the same as in the form-swap listener.
            String codeType = codeTypeForm.getItemInputStringValue(KEY_LOGIN_VERIFICATION_TYPE);
            VerificationCodeTypeEnum codeTypeEnum = VerificationCodeTypeEnum.fromValue(codeType);
            if (VerificationCodeTypeEnum.SMS.equals(codeTypeEnum)) {
                if (smsLoginForm.validateForm().isValid()) {
                    OnlineLoginSmsParams params = new OnlineLoginSmsParams();
                    params.setPhone(
                        smsLoginForm.getItemInputStringValue(KEY_LOGIN_VERIFICATION_PHONE));
                    params.setCode(
                        smsLoginForm.getItemInputStringValue(KEY_LOGIN_VERIFICATION_CODE));
                    OnlineLoginSmsWorker worker = new OnlineLoginSmsWorker(params);
                    executeLoginWorker(worker, loginButton);
                }
            } else {
                if (emailLoginForm.validateForm().isValid()) {
                    OnlineLoginEmailParams params = new OnlineLoginEmailParams();
                    params.setEmail(
                        emailLoginForm.getItemInputStringValue(KEY_LOGIN_VERIFICATION_EMAIL));
                    params.setCode(
                        emailLoginForm.getItemInputStringValue(KEY_LOGIN_VERIFICATION_CODE));
                    OnlineLoginEmailWorker worker = new OnlineLoginEmailWorker(params);
                    executeLoginWorker(worker, loginButton);
                }
            }
        } else {
            if (pwdLoginForm.validateForm().isValid()) {
                OnlineLoginPasswordParams params = new OnlineLoginPasswordParams();
                params.setUsername(pwdLoginForm.getItemInputStringValue(KEY_LOGIN_PWD_USERNAME));
                params.setPassword(pwdLoginForm.getItemInputStringValue(KEY_LOGIN_PWD_PASSWORD));
                OnlineLoginPasswordWorker worker = new OnlineLoginPasswordWorker(params);
                executeLoginWorker(worker, loginButton);
            }
        }
    }

    /**
     * Saves the current button text, shows the logging-in label and disables the button so
     * repeated clicks cannot start parallel logins; both callbacks restore the text and re-enable
     * it.
     */
    private void executeLoginWorker(AbstractWorker worker, KButton loginButton) {
        OnLineLicenseDialogOptions dialogOptions = getDialogOptions();
        String buttonText = loginButton.getText();
        loginButton.setText(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LOGINING"));
        loginButton.setEnabled(false);
        worker.setErrorCallback(result ->
        {
            loginButton.setText(buttonText);
            loginButton.setEnabled(true);
        });
        // All three login workers end up here, so each must deliver a ManagerDataResult whose data
        // is a BBSLoginData, or the unchecked cast below fails.
        worker.setSuccessCallback(result ->
        {
            ManagerDataResult<BBSLoginData> dataResult = (ManagerDataResult<BBSLoginData>)result;
            // The token goes into the shared options before loadConfirmInfo so that auth can send
            // it later; the button is restored even though this panel is about to be replaced.
            dialogOptions.setBbsToken(dataResult.getData().getToken());
            loginButton.setText(buttonText);
            loginButton.setEnabled(true);
            loadConfirmInfo();
        });
        worker.execute();
    }

    /**
     * The worker's loading changes go to loadingPanel, guarded against null; no error callback is
     * set here, so when the fetch fails the current panel stays.
     */
    private void loadConfirmInfo() {
        OnlineGetConfirmInfoWorker confirmWorker = new OnlineGetConfirmInfoWorker();
        confirmWorker.setChangeLoading(loadingData ->
        {
            if (loadingPanel != null) {
                loadingPanel.changeLoading(loadingData);
            }
        });
        confirmWorker.setSuccessCallback(confirmResult ->
        {
            // Unchecked cast: the worker result must be a ManagerDataResult holding
            // OnlineAuthConfirmInfo, which then feeds the whole authorization panel.
            ManagerDataResult<OnlineAuthConfirmInfo> dataRt = (ManagerDataResult<OnlineAuthConfirmInfo>)confirmResult;
            showSubPanel(createAuthPanel(dataRt.getData()));
        });
        confirmWorker.execute();
    }

    /**
     * Builds the authorization stage from confirmInfo and the instance in the options, reassigning
     * authForm, agreeCheckbox and confirmButton.
     */
    private JPanel createAuthPanel(OnlineAuthConfirmInfo confirmInfo) {
        OnLineLicenseDialogOptions dialogOptions = getDialogOptions();
        JPanel authPanel = new JPanel(new SpringLayout());
        authPanel.setOpaque(false);

        // Row margin 10 and a 30-pixel top inset spread out the authorization fields.
        authForm = new KForm(new Insets(30, 0, 0, 0));
        authForm.setLabelWidth(100);
        authForm.setRowMargin(10);

        // 授权类型
        LicenseEditionEnum defaultLicenseEdition = dialogOptions.getInstance().getLicenseEdition();
        // With no edition on the instance, a radio defaulting to ENT is offered; with a known
        // edition, a disabled combo is preset to it, and its button enables the combo so changing
        // the edition takes an explicit click.
        if (defaultLicenseEdition == null) {
            authForm.item(KEY_AUTH_LICENSE_TYPE,
                new KFormItemRadio(LicenseEditionEnum.ENT.getValue(),
                    KFieldOptions.toRadioOptions(LicenseEditionEnum.values())));
        } else {
            KFormItemComboBoxOptions comboBoxOptions = new KFormItemComboBoxOptions();
            comboBoxOptions.buildComboBoxEnable(false);
            comboBoxOptions.buildDefaultValue(defaultLicenseEdition.getValue());
            comboBoxOptions.buildItems(KFieldOptions.toComboBoxOptions(LicenseEditionEnum.values()));
            comboBoxOptions.buildButtonText(
                KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_CHANGE_LICENSE_TYPE"));
            comboBoxOptions.buildClickCallback(
                e -> authForm.setItemInputEnable(KEY_AUTH_LICENSE_TYPE, true));
            authForm.item(KEY_AUTH_LICENSE_TYPE,
                new KFormItemComBoxAndButton(comboBoxOptions));
        }

        // MAC地址
        authForm.item(KEY_AUTH_MAC_ADDR,
            new KFormItemComboBox(confirmInfo.getDefaultMacAddress(),
                toMacComboBoxOptions(confirmInfo.getMacAddressList())),
            true);
        authForm.item(KEY_AUTH_OS_TYPE,
            new KFormItemTextField(confirmInfo.getUserOperatingSystem()),
            true);
        // Database version and mode are display labels that auth still reads back by key; the mode
        // label shows the full name of the enum mapped from the instance's mode value.
        authForm.item(KEY_AUTH_DB_VERSION, new KFormItemLabel(confirmInfo.getDbVersion()));
        LicenseInstance instance = dialogOptions.getInstance();
        DbModeEnum dbModeEnum = DbModeEnum.fromValue(instance.getDbMode());
        authForm.item(KEY_AUTH_DB_MODE, new KFormItemLabel(dbModeEnum.getFullName()));
        authForm.setPreferredSize(new Dimension(0, 260));

        // 已阅读并同意协议
        JPanel agreePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        agreePanel.setOpaque(false);
        agreePanel.setPreferredSize(new Dimension(0, 25));
        agreeCheckbox = new KCheckbox(
            KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_READ_AGREE"));
        // The listener uses the confirmButton field, which is only assigned further down; this
        // works because it runs only on a user change after the panel is built.
        agreeCheckbox.onChange(checkbox ->
        {
            confirmButton.setEnabled(checkbox.isSelected());
        });
        KLinkButton agreementButton = new KLinkButton(
            KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_AGREEMENT"), e -> openUrl(
            KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.OPEN_BROWSER_TIP"),
            getBBSAgreementUrl()));
        agreementButton.setForeground(Color.BLUE);
        agreePanel.add(agreeCheckbox);
        agreePanel.add(agreementButton);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.setPreferredSize(new Dimension(0, 40));
        confirmButton = new KButton(
            KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_CONFIRM"), KButtonType.PRIMARY);
        // Starts disabled and is only enabled by checking the agreement box, so authorization
        // cannot run before the user agrees.
        confirmButton.setEnabled(false);
        confirmButton.setPreferredSize(new Dimension(120, 30));
        confirmButton.onClick(e -> auth(confirmButton, confirmInfo));
        buttonPanel.add(confirmButton);

        // Vertical order is form, agreement row, then confirm button, with a 10-pixel gap after
        // the button.
        SpringLayoutUtils.addVerticalItem(authPanel, authForm, 0);
        SpringLayoutUtils.addVerticalItem(authPanel, agreePanel, 0);
        SpringLayoutUtils.addVerticalItem(authPanel, buttonPanel, 10);
        // Only in cached-login mode: a change-user link asks for confirmation with the cached user
        // name formatted into the message, and on confirmation rebuilds and shows the login panel.
        if (dialogOptions.isLoginByCache()) {
            JPanel changeUserPanel = new JPanel();
            changeUserPanel.setOpaque(false);
            changeUserPanel.setPreferredSize(new Dimension(0, 25));
            KLinkButton changeUserBtn = new KLinkButton(
                KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.CHANGE_USER"),
                e -> confirm(KConsoleGUI.getCurrentFrame(), String.format(
                    KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.CHANGE_USER_CONFIRM"),
                    dialogOptions.getUserName()), o -> showSubPanel(createLoginPanel())));
            changeUserPanel.add(changeUserBtn);
            SpringLayoutUtils.addVerticalItem(authPanel, changeUserPanel, 0);
        }
        return authPanel;
    }

    /**
     * Each MAC string becomes a KComboBoxOption with identical value and label, keeping list
     * order; an empty list gives an empty array.
     */
    private KComboBoxOption[] toMacComboBoxOptions(List<String> macList) {
        return macList.stream().map(mac -> new KComboBoxOption(mac, mac))
            .collect(Collectors.toList()).toArray(new KComboBoxOption[0]);
    }

    /**
     * Collects the token from the options, the instance data directory, the authForm values,
     * confirmInfo's license version and the local IP, and disables the confirm button while the
     * worker runs.
     */
    private void auth(KButton confirmButton, OnlineAuthConfirmInfo confirmInfo) {
        OnLineLicenseDialogOptions dialogOptions = getDialogOptions();
        String buttonText = confirmButton.getText();
        confirmButton.setText(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTHING"));
        confirmButton.setEnabled(false);
        OnlineAuthParams params = new OnlineAuthParams();
        // 用户token
        params.setToken(dialogOptions.getBbsToken());
        LicenseInstance instance = dialogOptions.getInstance();
        params.setDataDir(instance.getDataDirectory());
        // 授权类型
        LicenseEditionEnum licenseEdition = LicenseEditionEnum.fromValue(
            authForm.getItemInputStringValue(KEY_AUTH_LICENSE_TYPE));
        params.setLicenseType(licenseEdition);
        // MAC地址
        String macAddress = authForm.getItemInputStringValue(KEY_AUTH_MAC_ADDR);
        params.setMacAddress(macAddress);
        // userOs
        params.setUserOs(authForm.getItemInputStringValue(KEY_AUTH_OS_TYPE));
        // 数据库版本
        params.setDbVer(authForm.getItemInputStringValue(KEY_AUTH_DB_VERSION));
        // 兼容性模式
        params.setCompatibilityMode(authForm.getItemInputStringValue(KEY_AUTH_DB_MODE));
        // 授权文件版本
        params.setLacVersion(confirmInfo.getLicenseVersion());
        // 本机ip
        params.setUserIp(NetworkUtils.getLocalIP());

        OnlineAuthWorker worker = new OnlineAuthWorker(params);
        // On error only the button is restored; the agreement box stays checked, so the user can
        // retry straight away.
        worker.setErrorCallback(result ->
        {
            confirmButton.setText(buttonText);
            confirmButton.setEnabled(true);
        });
        // On success the dialog closes, onSuccess is queued on the event dispatch thread instead
        // of being called inline, and the result is cast and shown in a result dialog together
        // with the MAC address and token.
        worker.setSuccessCallback(result ->
        {
            confirmButton.setText(buttonText);
            confirmButton.setEnabled(true);
            closeDialog();
            SwingUtilities.invokeLater(() ->
            {
                if (onSuccess != null) {
                    onSuccess.accept(result);
                }
            });
            // Unchecked cast: OnlineAuthWorker must deliver a ManagerDataResult whose data is a
            // BBSResponseResult of BBSAuthData.
            ManagerDataResult<BBSResponseResult<BBSAuthData>> dataResult = (ManagerDataResult<BBSResponseResult<BBSAuthData>>)result;
            BBSResponseResult<BBSAuthData> bssResult = dataResult.getData();
            OnLineAuthResultDialogOptions resultDialogOptions = new OnLineAuthResultDialogOptions(
                bssResult, macAddress, dialogOptions.getBbsToken());
            OnLineAuthResultDialog dialog = new OnLineAuthResultDialog(KConsoleGUI.getCurrentFrame(),
                resultDialogOptions);
            dialog.openDialog();
        });
        worker.execute();
    }

    /**
     * Must be set before the user confirms to take effect; it receives the raw worker result, and
     * when it is left null the success path skips it.
     */
    public void setOnSuccess(Consumer<Object> onSuccess) {
        this.onSuccess = onSuccess;
    }
}
