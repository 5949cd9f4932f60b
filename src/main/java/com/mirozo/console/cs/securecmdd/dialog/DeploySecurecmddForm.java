/*
 * Builds the panel for deploying the secure command agent to a host. A KForm collects host, user
 * type, OS user, passwords, SSH and agent ports, the package zip and the install directory, and a
 * process log area sits below it. A change listener keeps the form consistent: it rewrites the
 * install directory when the user changes, and it swaps between the fixed root user and an
 * editable user when the user type flips. getFormData turns the inputs into
 * DeploySecurecmddParams. submit runs a check worker and starts the deploy worker only from the
 * check's success, streaming the deploy log into the text area. submit does not validate, so
 * validateForm is for the caller to run first.
 */
package com.mirozo.console.cs.securecmdd.dialog;

import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.securecmdd.SecurecmddDefaultValue;
import com.mirozo.console.cbb.securecmdd.enums.UserTypeEnum;
import com.mirozo.console.cbb.securecmdd.model.DeploySecurecmddParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.console.cs.securecmdd.worker.CheckSecurecmddWorker;
import com.mirozo.console.cs.securecmdd.worker.DeploySecurecmddWorker;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemFileField;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.form.input.KFormItemRadio;
import com.mirozo.swing.form.input.KFormItemTextArea;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.loading.LoadingData;
import com.mirozo.swing.radio.KRadioItem;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.Dimension;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * 部署安全命令代理表单
 *
 */
public class DeploySecurecmddForm extends JPanel {
    /**
     * Item keys shared by the form construction, the change listener, the password rule and
     * getFormData; the same key must be used everywhere for an item to be found.
     */
    public static final String KEY_HOST = "SECURECMDD.HOST";
    public static final String KEY_USER = "SECURECMDD.USER";
    public static final String KEY_PASSWORD = "SECURECMDD.PASSWORD";
    public static final String KEY_ROOT_PASSWORD = "SECURECMDD.ROOT_PASSWORD";
    /**
     * Holds the SSH port input, which getFormData reads as an int into the SSH port parameter.
     */
    public static final String KEY_SSH_HOST = "SECURECMDD.SSH_HOST";
    public static final String KEY_SCMD_PORT = "SECURECMDD.SCMD_PORT";
    public static final String KEY_SCMD_DIR = "SECURECMDD.SCMD_DIR";
    public static final String KEY_SCMD_ZIP = "SECURECMDD.SCMD_ZIP";
    public static final String KEY_USER_TYPE = "SECURECMDD.USER_TYPE";
    public static final String KEY_REMARK = "SECURECMDD.REMARK";

    private KForm form;
    /**
     * Created inside createProcessLogPanel, which the constructor calls, so it is set before
     * submit can append to or clear it.
     */
    private KAutoScrollTextArea logTextArea;

    public DeploySecurecmddForm() {
        // Captured once and reused as the value restored when the user type switches back from
        // root, so earlier typed users are not remembered.
        String user = DefaultValue.DEFAULT_OS_USER;
        String zipPath = AppConfig.getDefaultScmdZipPath();
        // Uses the same helper as the change listener, so the initial directory matches what the
        // listener would compute for the default user.
        String scmdDir = SecurecmddDefaultValue.getDefaultSecurecmddDir(user);

        form = new KForm();
        form.setLabelWidth(120);

        // 主机
        form.item(KEY_HOST, new KFormItemTextField(), true);
        // 用户类型
        form.item(KEY_USER_TYPE, new KFormItemRadio(UserTypeEnum.GENERAL.getValue(),
                KFieldOptions.toRadioOptions(UserTypeEnum.values())));
        // 操作系统用户
        form.item(KEY_USER, new KFormItemTextField(user), true);
        // 密码、root密码
        form.row(
                // 密码
                form.rowItem(KEY_PASSWORD, new KFormItemPasswordFiled(), new KFormItemOption().addRule(createPasswordItemRule())),
                // root密码
                form.rowItem(KEY_ROOT_PASSWORD, new KFormItemPasswordFiled(), true)
        );
        // ssh端口、port
        form.row(
                // ssh端口
                form.rowItem(KEY_SSH_HOST, new KFormItemTextField(String.valueOf(DefaultValue.SSH_PORT)), true),
                // port
                form.rowItem(KEY_SCMD_PORT, new KFormItemTextField(String.valueOf(DefaultValue.SECURECMDD_PORT)), true)
        );
        // zip文件
        form.item(KEY_SCMD_ZIP, new KFormItemFileField(zipPath), true);
        // 路径
        form.item(KEY_SCMD_DIR, new KFormItemTextField(scmdDir, false), true);
        // 备注
        KFormItemOption itemOption = new KFormItemOption();
        itemOption.setItemHeight(50);
        form.item(KEY_REMARK, new KFormItemTextArea(), itemOption);

        // Runs on every item change and reacts only to the user and user-type keys; all other keys
        // fall through untouched.
        form.onChangedValues(item -> {
            // 监听用户
            final String key = item.getKey();
            if (KEY_USER.equals(key)) {
                // 根据用户生成代理安装目录
                String value = (String) item.getValue();
                // Any change to the user replaces the install directory with the default computed
                // for the new user.
                form.setItemInputValue(KEY_SCMD_DIR, SecurecmddDefaultValue.getDefaultSecurecmddDir(value));
            }
            // 监听用户类型
            if (KEY_USER_TYPE.equals(key)) {
                // The radio item's value is a KRadioItem, whose string value is mapped back to
                // UserTypeEnum.
                final String value = ((KRadioItem) item.getValue()).getValue();
                UserTypeEnum userType = UserTypeEnum.fromValue(value);
                // For root the user is forced to the root account and hidden together with the
                // password, because getFormData then sends only the root password.
                if (UserTypeEnum.ROOT.equals(userType)) {
                    form.setItemInputValue(KEY_USER, DefaultValue.ROOT_USER);
                    form.hideItem(KEY_USER);
                    // 隐藏密码
                    form.hideItem(KEY_PASSWORD);
                } else {
                    // Restores the default OS user captured in the constructor and makes user and
                    // password visible and editable again.
                    form.setItemInputValue(KEY_USER, user);
                    form.showItem(KEY_USER);
                    // 显示密码
                    form.showItem(KEY_PASSWORD);
                }
            }

        });

        // 初始化容器
        this.setOpaque(false);
        this.setLayout(new SpringLayout());

        JPanel logPanel = createProcessLogPanel();
        // 添加基本信息分组
        this.add(form);
        // 添加输出日志
        this.add(logPanel);

        // Pins the form to the top edge across the full width and lets the log panel fill the rest
        // below it, inset 10 px left, right and bottom.
        SpringLayout sl = (SpringLayout) this.getLayout();
        sl.putConstraint("West", form, 0, "West", this);
        sl.putConstraint("East", form, 0, "East", this);
        sl.putConstraint("North", form, 0, "North", this);

        sl.putConstraint("North", logPanel, 0, "South", form);
        sl.putConstraint("West", logPanel, 10, "West", this);
        sl.putConstraint("East", logPanel, -10, "East", this);
        sl.putConstraint("South", logPanel, -10, "South", this);

    }


    /**
     * The password is required only for the general user type. The validator reads the password
     * from the form instead of using val, and it always passes for root, whose password item is
     * hidden. Example: type general with password "  " is blank, so it returns the NOT_BLANK
     * error.
     */
    private KFormItemRule createPasswordItemRule() {
        return new KFormItemRule(val -> {
            UserTypeEnum userType = UserTypeEnum.fromValue(form.getItemInputStringValue(KEY_USER_TYPE));
            if (UserTypeEnum.GENERAL.equals(userType)) {
                String password = form.getItemInputStringValue(KEY_PASSWORD);
                if (StringUtils.isBlank(password)) {
                    return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.NOT_BLANK"));
                }
            }
            return KFormItemRule.ValidatorResult.success();
        });
    }

    /**
     * 创建进度日志组件
     *
     * @return 进度日志面板
     */
    private JPanel createProcessLogPanel() {
        JPanel logPanel = new JPanel(new SpringLayout());
        logPanel.setOpaque(false);
        // Width 0 leaves the width to the parent's SpringLayout constraints; only the 220 px
        // height is a real preference.
        logPanel.setPreferredSize(new Dimension(0, 220));

        JLabel titleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_LOG"));
        titleLabel.setFont(titleLabel.getFont().deriveFont(13f));

        logTextArea = new KAutoScrollTextArea();

        logPanel.add(titleLabel);
        logPanel.add(logTextArea);

        SpringLayout logLayout = (SpringLayout) logPanel.getLayout();
        logLayout.putConstraint("West", titleLabel, 0, "West", logPanel);
        logLayout.putConstraint("East", titleLabel, 0, "East", logPanel);
        logLayout.putConstraint("North", titleLabel, 0, "North", logPanel);

        logLayout.putConstraint("West", logTextArea, 0, "West", logPanel);
        logLayout.putConstraint("East", logTextArea, 0, "East", logPanel);
        // The text area starts 10 px below the title and stretches to the panel's bottom edge,
        // taking all remaining height.
        logLayout.putConstraint("North", logTextArea, 10, "South", titleLabel);
        logLayout.putConstraint("South", logTextArea, 0, "South", logPanel);

        return logPanel;
    }

    /**
     * For root only the root password is copied and user and password stay unset. For general the
     * user, password and root password are all copied. Host, type, both ports, zip path and remark
     * are copied in either case.
     */
    private DeploySecurecmddParams getFormData() {
        final DeploySecurecmddParams params = new DeploySecurecmddParams();
        UserTypeEnum userType = UserTypeEnum.fromValue(form.getItemInputStringValue(KEY_USER_TYPE));
        if (UserTypeEnum.ROOT.equals(userType)) {
            params.setRootPassword(form.getItemInputStringValue(KEY_ROOT_PASSWORD));
        } else {
            params.setUser(form.getItemInputStringValue(KEY_USER));
            params.setPassword(form.getItemInputStringValue(KEY_PASSWORD));
            params.setRootPassword(form.getItemInputStringValue(KEY_ROOT_PASSWORD));
        }
        params.setHost(form.getItemInputStringValue(KEY_HOST));
        params.setUserType(userType);
        // Both ports are read with getItemInputIntValue, so their text must parse as integers.
        params.setSshPort(form.getItemInputIntValue(KEY_SSH_HOST));
        params.setScmdPort(form.getItemInputIntValue(KEY_SCMD_PORT));
        params.setScmdZipPath(form.getItemInputStringValue(KEY_SCMD_ZIP));
        params.setRemark(form.getItemInputStringValue(KEY_REMARK));
        return params;
    }

    public void setRemark(String remark) {
        form.setItemInputValue(KEY_REMARK, remark);
    }

    /**
     * 校验表单
     *
     * @return 结果
     */
    public boolean validateForm() {
        // Runs every item rule, including the conditional password rule, and reduces the result to
        // a single flag.
        return form.validateForm().isValid();
    }

    /**
     * 提交表单
     *
     * @param loadingCallback 加载回调
     * @param successCallback 成功回调
     */
    public void submit(Consumer<LoadingData> loadingCallback, Consumer<ManagerResult> successCallback) {
        // Parameters are taken once before any worker runs, so edits made while the check or
        // deploy is in progress do not affect this run.
        DeploySecurecmddParams node = this.getFormData();
        loadingCallback.accept(new LoadingData(true, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.HANDING")));
        CheckSecurecmddWorker checkWorker = new CheckSecurecmddWorker(node);
        // A failed check only clears the loading state; the deploy worker is never created.
        checkWorker.setCheckErrorCallback(error -> loadingCallback.accept(new LoadingData(false, "")));
        // The deploy worker is built only here, so deploying always follows a successful check,
        // and the loading state turned on above stays on between the two workers.
        checkWorker.setSuccessCallback(checkResult -> {
            DeploySecurecmddWorker deployWorker = new DeploySecurecmddWorker(node);
            deployWorker.setLogConsumer(log -> logTextArea.append(log));
            deployWorker.setErrorCallback(err -> loadingCallback.accept(new LoadingData(false, "")));
            // On success the loading state is cleared before the result goes to the caller's
            // callback.
            deployWorker.setSuccessCallback((deployResult) -> {
                loadingCallback.accept(new LoadingData(false, ""));
                successCallback.accept(deployResult);
            });
            deployWorker.execute();
        });

        // 每次提交刷新输出
        logTextArea.clear();
        checkWorker.execute();
    }

}
