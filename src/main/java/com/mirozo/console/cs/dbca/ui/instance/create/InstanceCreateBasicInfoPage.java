/*
 * Form for the instance's name, port, data directory and log directory, pre-filled from the
 * defaults that AbstractBasicInfoPage placed in CreateInstanceParams. Each field carries a
 * required option plus a rule from the base class. A change listener keeps the data and log
 * directories following the instance name. verification runs the form rules and then the base port
 * check, and savePageData copies the four field values back into the model.
 */
package com.mirozo.console.cs.dbca.ui.instance.create;

import com.mirozo.console.cbb.common.kes.dir.KesDataDir;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemDirFileField;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemPortField;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormValidateResult;
import com.mirozo.swing.form.input.KFormItemTextField;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 实例基本参数
 */
public class InstanceCreateBasicInfoPage extends AbstractBasicInfoPage {

    private static final String KEY_INSTANCE_NAME = "INSTANCE.TEXT.INSTANCE_NAME";
    private static final String KEY_DB_PORT = "INSTANCE.TEXT.PORT";
    private static final String KEY_DATA_DIR = "INSTANCE.TEXT.DATA_DIR";
    private static final String KEY_LOG_DIR = "INSTANCE.TEXT.LOG_DIR";
    /**
     * With PAGE_GAP at 20, the page border is 40 on top and 20 on the other sides.
     */
    private static final int PAGE_GAP = 20;

    private KForm form;

    public InstanceCreateBasicInfoPage(InstanceCreateModel createModel) {
        super(createModel);
    }

    @Override
    protected void initUI() {
        this.setLayout(new BorderLayout());
        this.setOpaque(false);
        this.setBorder(BorderFactory.createEmptyBorder(PAGE_GAP * 2, PAGE_GAP, PAGE_GAP, PAGE_GAP));

        InstanceParams instanceParams = createModel.getInstanceParams();
        form = new KForm();
        form.setRowMargin(10);

        // 实例名称
        form.item(KEY_INSTANCE_NAME,
                new KFormItemTextField(instanceParams.getInstanceName()),
                KFormItemOption.requiredItemOption(true).addRule(createInstanceNameItemRule()));
        // 端口
        form.item(KEY_DB_PORT,
                new KFormItemPortField(instanceParams.getPort(), (port) -> form.validateItem(KEY_DB_PORT).isValid()),
                KFormItemOption.requiredItemOption(true).addRule(createPortItemRule()));
        // 数据目录
        form.item(KEY_DATA_DIR,
                new KFormItemDirFileField(instanceParams.getDataDir()),
                KFormItemOption.requiredItemOption(true).addRule(createDataDirItemRule()));
        // 日志目录
        form.item(KEY_LOG_DIR,
                new KFormItemDirFileField(instanceParams.getLogDir()),
                KFormItemOption.requiredItemOption(true).addRule(createDirItemRule()));

        // When the name changes, the data directory's last path segment is replaced by the new
        // name and the log directory is rebuilt from the result. For example, data dir
        // "/opt/a/inst1" and new name "inst2" give "/opt/a/inst2". A blank data directory is left
        // untouched. An edit to the data directory rebuilds only the log directory.
        form.onChangedValues(itemValue -> {
            String key = itemValue.getKey();

            // 根据实例名动态获取实例目录和日志目录
            if (KEY_INSTANCE_NAME.equals(key)) {
                String newValue = (String) itemValue.getValue();
                String dataDir = form.getItemInputStringValue(KEY_DATA_DIR);
                if (StringUtils.isNotBlank(dataDir)) {
                    String newDataDir = getNewDataDirOnInstanceNameChange(newValue, dataDir);
                    form.setItemInputValue(KEY_DATA_DIR,  newDataDir);
                    form.setItemInputValue(KEY_LOG_DIR, KesDataDir.buildByDataDir(newDataDir).getDefaultLogDir());
                }
            }

            // 根据数据目录动态获取日志目录
            if (KEY_DATA_DIR.equals(key)) {
                String dataDir = (String) itemValue.getValue();
                form.setItemInputValue(KEY_LOG_DIR, KesDataDir.buildByDataDir(dataDir).getDefaultLogDir());
            }

        });

        this.add(form);
    }

    @Override
    public boolean verification() {
        // Because of the && order, checkPortValid, with its error dialogs and port-in-use probe,
        // runs only after every form rule has passed.
        KFormValidateResult validFormResult = form.validateForm();
        return validFormResult.isValid() && super.checkPortValid(form.getItemInputStringValue(KEY_DB_PORT));
    }

    @Override
    public void savePageData() {
        CreateInstanceParams instanceParams = createModel.getInstanceParams();
        // Values are read from the form inputs as strings; the port is stored as text, not parsed.
        instanceParams.setInstanceName(form.getItemInputStringValue(KEY_INSTANCE_NAME));
        instanceParams.setPort(form.getItemInputStringValue(KEY_DB_PORT));
        instanceParams.setDataDir(form.getItemInputStringValue(KEY_DATA_DIR));
        instanceParams.setLogDir(form.getItemInputStringValue(KEY_LOG_DIR));
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TITLE.BASIC_CONFIG");
    }

}
