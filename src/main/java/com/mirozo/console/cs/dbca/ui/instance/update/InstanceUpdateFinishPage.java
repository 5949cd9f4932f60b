/*
 * Builds the last page of the update flow. It shows the localized title and one row for each of
 * four fields read from the InstanceParams given to the constructor.
 */
package com.mirozo.console.cs.dbca.ui.instance.update;

import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractFinishPage;

/**
 * @Description 实例修改完成页面
 */
public class InstanceUpdateFinishPage extends AbstractFinishPage {


    /**
     * 实例参数
     */
    private final InstanceParams instanceParams;

    /**
     * The values are read from the params in initData, not copied here. So the page shows the
     * state those params hold at that moment.
     */
    public InstanceUpdateFinishPage(InstanceParams instanceParams) {
        this.instanceParams = instanceParams;
    }

    @Override
    protected String supplyFinishTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.INSTANCE_UPDATE_FINISH");
    }

    @Override
    protected void initData() {
        // Each row pairs a localized label with a value from the params. These values were filled
        // in by the loading page.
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
