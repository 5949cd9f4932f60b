/*
 * Supplies the preview step of the update flow from the shared InstanceConfigModel. The
 * authentication rules, database parameters and the three extension lists are the values that the
 * earlier pages left in the model when they saved.
 */
package com.mirozo.console.cs.dbca.ui.instance.update;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.instance.extension.model.Extension;
import com.mirozo.console.cs.dbca.model.instance.InstanceConfigModel;
import com.mirozo.console.cs.dbca.ui.instance.AbstractPreviewPage;

import java.util.List;

public class InstanceUpdatePreviewPage extends AbstractPreviewPage {

    private final InstanceConfigModel configModel;

    public InstanceUpdatePreviewPage(InstanceConfigModel configModel) {
        super();
        this.configModel = configModel;
    }

    @Override
    protected List<SysHbaConf> supplySysHbaConfItems() {
        // This list is empty when the rules were not changed, because the auth page stores the
        // rules only when they differ from the baseline.
        return configModel.getInstanceParams().getSysHbaConfList();
    }

    @Override
    protected List<Extension> supplyAddExtensions() {
        // The add, update and remove lists are the ones worked out by the extensions page when it
        // saved.
        return configModel.getAddExtensions();
    }

    @Override
    protected List<Extension> supplyUpdateExtensions() {
        return configModel.getUpdateExtensions();
    }

    @Override
    protected List<Extension> supplyRemoveExtensions() {
        return configModel.getRemoveExtensions();
    }

    @Override
    protected List<ConfItem> supplyConfItems() {
        // The list holds only the parameters reported as changed by the database page.
        return configModel.getInstanceParams().getKingbaseConfItems();
    }
}
