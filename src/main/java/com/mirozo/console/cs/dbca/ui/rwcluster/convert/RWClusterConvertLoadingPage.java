/*
 * Loads the instance named in the conversion model in the background, stores it in the model, lets
 * the select-instance page derive the remaining model data from it, and then advances the router.
 * A blank instance name shows a localized error instead of loading.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.convert;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterConvertModel;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractLoadingTempPage;
import com.mirozo.console.cs.dbca.worker.instance.InstanceGetWorker;
import com.mirozo.swing.layout.IRouter;

import org.apache.commons.lang3.StringUtils;

public class RWClusterConvertLoadingPage extends AbstractLoadingTempPage {

    private final IRouter router;
    private final RWClusterConvertModel convertEntity;

    public RWClusterConvertLoadingPage(IRouter router, RWClusterConvertModel convertEntity) {
        this.router = router;
        this.convertEntity = convertEntity;
    }

    @Override
    protected void initData() {

        if (StringUtils.isNotBlank(convertEntity.getInstanceName())) {
            // Progress from the worker goes to the loading panel. On completion the instance is
            // set before savePageData, so the shared initialization sees it, and only then does
            // the router move on.
            new InstanceGetWorker(convertEntity.getInstanceName(), loadingData -> loadingPanel.changeLoading(loadingData), instance -> {
                convertEntity.setInstance(instance);
                savePageData();
                router.next();
            }).execute();
        } else {
            showErrorLabel(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.EMPTY_INSTANCE_NAME"));
        }

    }

    @Override
    public void savePageData() {
        RWClusterConvertSelectInstancePage.initInstanceData(convertEntity);
    }
}
