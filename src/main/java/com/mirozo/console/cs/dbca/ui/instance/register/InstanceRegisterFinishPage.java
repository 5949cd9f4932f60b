/*
 * Builds the last page of the register flow, which shows a summary of the instance that was just
 * registered. The title comes from a resource-bundle key. initData adds one label/value row for
 * each of four fields read from the InstanceParams given to the constructor.
 */
package com.mirozo.console.cs.dbca.ui.instance.register;

import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractFinishPage;

/**
 * @Description 实例注册完成页面
 */
public class InstanceRegisterFinishPage extends AbstractFinishPage {


    /**
     * 实例参数
     */
    private final InstanceParams instanceParams;

    /**
     * Only a reference is kept here. Each value is read from instanceParams when initData runs, so
     * the page shows whatever the params hold at that moment.
     */
    public InstanceRegisterFinishPage(InstanceParams instanceParams) {
        this.instanceParams = instanceParams;
    }

    @Override
    protected String supplyFinishTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.INSTANCE_REGISTER_FINISH");
    }

    @Override
    protected void initData() {
        // Each row pairs a localized label with the current value. The rows are the name, port,
        // data directory and log directory.
        addInfoItem(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.INSTANCE_NAME"),
                instanceParams.getInstanceName());
        addInfoItem(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.PORT"),
                instanceParams.getPort());
        addInfoItem(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DATA_DIR"),
                instanceParams.getDataDir());
        addInfoItem(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.LOG_DIR"),
                instanceParams.getLogDir());
    }
}
