/*
 * Page for the database initialisation parameters: mode, case flag, encoding, locale, auth method
 * and block size. initUI builds an InitDbParamsForm from the feature-based DBModeModel, and
 * initData copies the current CreateInstanceParams values into it. savePageData writes the inputs
 * back, skipping items the form may not contain.
 */
package com.mirozo.console.cs.dbca.ui.instance.create;

import com.mirozo.console.cbb.common.features.DBModeModel;
import com.mirozo.console.cbb.common.kes.enums.DBEncodeLocalMapping;
import com.mirozo.console.cbb.common.kes.enums.FlagEnum;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.form.InitDbParamsForm;

import java.awt.BorderLayout;
import java.awt.Insets;

/**
 * 数据库初始化参数页面
 */
public class InstanceCreateInitDbParamsPage extends AbstractActionPage {

    private final InstanceCreateModel createModel;
    private final DBModeModel dbModeModel;
    private static final int FORM_GAP = 30;
    private InitDbParamsForm form;

    public InstanceCreateInitDbParamsPage(InstanceCreateModel createModel) {
        this.createModel = createModel;
        this.dbModeModel = DBModeModel.buildByFeatures();
    }

    @Override
    protected void initUI() {
        this.setLayout(new BorderLayout());
        this.setOpaque(false);

        // With FORM_GAP at 30, the form insets are 60 on top and 30 on the left, bottom and right.
        Insets formInsets = new Insets(FORM_GAP * 2, FORM_GAP, FORM_GAP, FORM_GAP);
        form = new InitDbParamsForm(dbModeModel, formInsets);
        form.setRowMargin(20);
        form.setLabelWidth(100);
        // Row margin and label width are set before initForm, so they are in place when it builds
        // the rows.
        form.initForm();

        this.add(form);
    }

    @Override
    protected void initData() {
        CreateInstanceParams instanceParams = createModel.getInstanceParams();

        form.setItemInputValue("INSTANCE.TEXT.DB_MODE", instanceParams.getDbmode());

        // The boolean is turned into the FlagEnum value the form item expects; savePageData maps
        // it back by comparing with FlagEnum.YES.
        FlagEnum enableCiFlag = instanceParams.getEnableCi() ? FlagEnum.YES : FlagEnum.NO;
        form.setItemInputValue("INSTANCE.PARAMS.ENABLE_CI", enableCiFlag.getValue());

        form.setItemInputValue("INSTANCE.PARAMS.DB_ENCODING", instanceParams.getEncoding());
        // Locale is filled only on Linux, using the first locale that DBEncodeLocalMapping lists
        // for the current encoding. That lookup must return at least one entry, or indexing [0]
        // fails.
        if (SystemUtils.isLinuxSystem()) {
            form.setItemInputValue("INSTANCE.PARAMS.DB_LOCALE",
                    new DBEncodeLocalMapping().getLocalEnumsByEncodeValue(instanceParams.getEncoding())[0].getValue());
        }

        form.setItemInputValue("INSTANCE.TEXT.AUTH_METHOD", instanceParams.getAuth());
        form.setItemInputValue("INSTANCE.PARAMS.BLOCK_SIZE", instanceParams.getBlockSize());
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TITLE.INIT_DB_PARAMS");
    }

    @Override
    public void savePageData() {
        CreateInstanceParams instanceParams = createModel.getInstanceParams();

        // 存在模式属性则保存模式
        if (form.containsItem("INSTANCE.TEXT.DB_MODE")) {
            instanceParams.setDbmode(form.getItemInputStringValue("INSTANCE.TEXT.DB_MODE"));
        }

        if (form.containsItem("INSTANCE.PARAMS.ENABLE_CI")) {
            String enableCI = form.getItemInputStringValue("INSTANCE.PARAMS.ENABLE_CI");
            // Only a value equal to FlagEnum.YES's value gives true; any other value, including
            // null, gives false.
            instanceParams.setEnableCi(FlagEnum.YES.getValue().equals(enableCI));
        }

        instanceParams.setEncoding(form.getItemInputStringValue("INSTANCE.PARAMS.DB_ENCODING"));

        if (form.containsItem("INSTANCE.PARAMS.DB_LOCALE")) {
            instanceParams.setLocale(form.getItemInputStringValue("INSTANCE.PARAMS.DB_LOCALE"));
        }

        // The auth method saved here is the value that InstanceCreateAuthConfPage and
        // InstanceCreateExtensionPage read through getAuth().
        instanceParams.setAuth(form.getItemInputStringValue("INSTANCE.TEXT.AUTH_METHOD"));
        instanceParams.setBlockSize(form.getItemInputStringValue("INSTANCE.PARAMS.BLOCK_SIZE"));

    }

}
