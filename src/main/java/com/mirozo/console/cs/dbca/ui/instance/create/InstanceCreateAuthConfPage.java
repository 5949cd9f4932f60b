/*
 * Authentication-configuration step of instance creation. It supplies the host-based access
 * entries shown by AbstractAuthConfPage and stores the edited entries back into the shared
 * CreateInstanceParams.
 */
package com.mirozo.console.cs.dbca.ui.instance.create;

import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.ui.instance.AbstractAuthConfPage;

import java.util.List;

public class InstanceCreateAuthConfPage extends AbstractAuthConfPage {

    private final InstanceCreateModel createModel;

    public InstanceCreateAuthConfPage(InstanceCreateModel createModel) {
        this.createModel = createModel;
    }

    @Override
    protected List<SysHbaConf> getSysHbaConfList(boolean isReset) {
        CreateInstanceParams instanceParams = createModel.getInstanceParams();

        // Entries saved on an earlier visit are reused unless a reset is requested. An empty saved
        // list, or isReset, falls through to the defaults built from the chosen auth method.
        if (!instanceParams.getSysHbaConfList().isEmpty() && !isReset) {
            return instanceParams.getSysHbaConfList();
        }

        return instanceManager.getInitAuthParams(instanceParams.getAuth());
    }

    @Override
    public void savePageData() {
        CreateInstanceParams instanceParams = createModel.getInstanceParams();
        // Clearing first stops repeated saves from appending the same entries twice.
        instanceParams.getSysHbaConfList().clear();
        super.toSysHbaConfParams().forEach(instanceParams::addSysHbaConfItem);
    }

}
