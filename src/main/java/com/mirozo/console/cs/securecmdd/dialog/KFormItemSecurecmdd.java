/*
 * Combo box with an add button for choosing a registered secure command agent. Its options come
 * from SecurecmddManager. The add button opens AddSecurecmddDialog and reloads the list when that
 * dialog reports success, so a newly added agent shows up without rebuilding the form.
 */
package com.mirozo.console.cs.securecmdd.dialog;

import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.securecmdd.SecurecmddManager;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddDetail;
import com.mirozo.console.cbb.securecmdd.persistence.SecurecmddPersistenceObject;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.form.input.KFormItemComBoxAndButton;
import com.mirozo.swing.form.input.KFormItemComboBoxOptions;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

/**
 * 安全命令代理选择组件
 *
 */
public class KFormItemSecurecmdd extends KFormItemComBoxAndButton {

    /**
     * Fetched from the Spring context when the component is constructed.
     */
    SecurecmddManager securecmddManager = SpringUtils.getBean(SecurecmddManager.class);

    public KFormItemSecurecmdd() {

        final KFormItemComboBoxOptions options = new KFormItemComboBoxOptions()
                .buildButtonText(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ADD"))
                .buildClickCallback(e -> {
                    // 新增安全命令代理
                    AddSecurecmddDialog dialog = new AddSecurecmddDialog();
                    dialog.setSuccessCallback(result -> loadData());
                    dialog.openDialog();
                });
        // 初始化组件
        initUI(options);
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The query and the option rebuild are deferred to the event thread, and each call
        // replaces the whole option list.
        SwingUtilities.invokeLater(() -> {
            // 查询安全命令列表
            List<SecurecmddDetail> nodes = securecmddManager.getSecurecmddNodes();
            List<KComboBoxOption> options = nodes.stream().map(this::toKComboBoxOption).collect(Collectors.toList());
            // The placeholder has an empty id at index 0, matching the "" selection passed to
            // setOptions, so no real agent is preselected.
            options.add(0, new KComboBoxOption("", KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PLEASE_SELECT")));
            this.setOptions("", options);
        });
    }

    private KComboBoxOption toKComboBoxOption(SecurecmddPersistenceObject po) {
        // Labels each agent as "host:port", keeps its id as the option value and attaches the
        // object itself.
        return new KComboBoxOption(po.getId(), String.format("%s:%d", po.getHost(), po.getScmdPort()), po);
    }
}
