/*
 * Loading panel holding the form that registers an agent already installed on a host: host, OS
 * user, agent port, install directory and remark. The install directory can be typed or looked up.
 * Its button validates the other fields, runs FindSecurecmddDirWorker with host, user and port,
 * and writes the returned path back into the field, showing progress on this panel's own loading
 * overlay. submit hands the collected parameters to RegisterSecurecmddWorker, which reports
 * loading and success through the caller's callbacks.
 */
package com.mirozo.console.cs.securecmdd.dialog;

import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.securecmdd.model.FindSecurecmddDirParams;
import com.mirozo.console.cbb.securecmdd.model.RegisterSecurecmddParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.securecmdd.worker.FindSecurecmddDirWorker;
import com.mirozo.console.cs.securecmdd.worker.RegisterSecurecmddWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormValidateResult;
import com.mirozo.swing.form.input.KFormItemTextArea;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.form.input.KFormItemTextFieldButton;
import com.mirozo.swing.form.input.KFormItemTextFieldButtonOptions;
import com.mirozo.swing.loading.LoadingData;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 注册安全命令代理表单
 *
 */
public class RegisterSecurecmddForm extends KLoadingPanel {
    public static final String KEY_HOST = "SECURECMDD.HOST";
    public static final String KEY_USER = "SECURECMDD.USER";
    public static final String KEY_SCMD_PORT = "SECURECMDD.SCMD_PORT";
    public static final String KEY_SCMD_DIR = "SECURECMDD.SCMD_DIR";
    public static final String KEY_REMARK = "SECURECMDD.REMARK";

    /**
     * Assigned in createMainComp; every other method reads it and depends on that having run.
     */
    private KForm form;

    @Override
    protected JComponent createMainComp() {

        JPanel container = new JPanel(new BorderLayout());
        container.setOpaque(false);

        form = new KForm();
        form.setLabelWidth(120);

        // 主机
        form.item(KEY_HOST, new KFormItemTextField(), true);
        // 操作系统用户名
        form.item(KEY_USER, new KFormItemTextField(), true);
        // 端口
        form.item(KEY_SCMD_PORT, new KFormItemTextField(String.valueOf(DefaultValue.SECURECMDD_PORT)), true);
        // 代理安装路径
        KFormItemTextFieldButtonOptions options = new KFormItemTextFieldButtonOptions();
        options.setButtonText(KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.GET_SCMD_DIR"));
        options.setClickCallback(e -> {
            // 监听点击事件
            KFormValidateResult validateResult = form.validateFormExcludeKeys(Collections.singletonList(KEY_SCMD_DIR));
            if (validateResult.isValid()) {
                FindSecurecmddDirParams params = new FindSecurecmddDirParams();
                params.setHost(form.getItemInputStringValue(KEY_HOST));
                params.setUser(form.getItemInputStringValue(KEY_USER));
                params.setScmdPort(form.getItemInputIntValue(KEY_SCMD_PORT));
                FindSecurecmddDirWorker worker = new FindSecurecmddDirWorker(params);
                // The lookup's loading state is shown on this panel itself, not through the submit
                // callbacks.
                worker.setChangeLoading(loadingData -> super.changeLoading(loadingData));
                worker.setSuccessCallback(result -> {
                    // 回填代理安装路径
                    ManagerDataResult<String> dataResult = (ManagerDataResult<String>) result;
                    form.setItemInputValue(KEY_SCMD_DIR, dataResult.getData());
                });

                worker.execute();
            }
        });
        form.item(KEY_SCMD_DIR, new KFormItemTextFieldButton(options), true);

        // 备注
        KFormItemOption itemOption = new KFormItemOption();
        itemOption.setItemHeight(50);
        form.item(KEY_REMARK, new KFormItemTextArea(), itemOption);

        container.add(form);

        return container;
    }

    /**
     * Copies host, user, port (parsed as int), the install directory, which becomes the bin
     * directory parameter, and the remark.
     */
    private RegisterSecurecmddParams getFormData() {
        final RegisterSecurecmddParams params = new RegisterSecurecmddParams();
        params.setHost(form.getItemInputStringValue(KEY_HOST));
        params.setUser(form.getItemInputStringValue(KEY_USER));
        params.setScmdPort(form.getItemInputIntValue(KEY_SCMD_PORT));
        params.setBinDir(form.getItemInputStringValue(KEY_SCMD_DIR));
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
        return form.validateForm().isValid();
    }

    /**
     * 提交表单
     *
     * @param loadingCallback 加载回调
     * @param successCallback 成功回调
     */
    public void submit(Consumer<LoadingData> loadingCallback, Consumer<ManagerResult> successCallback) {
        // submit does not validate; the worker drives the caller's loading and success callbacks
        // directly.
        RegisterSecurecmddWorker worker = new RegisterSecurecmddWorker(this.getFormData());
        worker.setChangeLoading(loadingCallback);
        worker.setSuccessCallback(successCallback);
        worker.execute();
    }

}
