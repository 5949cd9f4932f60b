/*
 * Holds the authentication-rules step of the update flow, built on AbstractAuthConfPage. The rules
 * shown come either from the instance's data directory or from what was saved earlier in
 * UpdateInstanceParams. On save, the edited rules are compared with the last rules loaded from
 * disk, and they are stored only if they differ.
 */
package com.mirozo.console.cs.dbca.ui.instance.update;

import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.instance.model.UpdateInstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.dbca.model.instance.InstanceConfigModel;
import com.mirozo.console.cs.dbca.ui.instance.AbstractAuthConfPage;
import com.mirozo.swing.layout.foot.FooterAction;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

public class InstanceUpdateAuthConfPage extends AbstractAuthConfPage {


    private final InstanceConfigModel configModel;

    /**
     * This is the baseline used by isUpdate. It is refreshed only when the rules are loaded from
     * the data directory.
     */
    private List<SysHbaConf> defaultConfList = new ArrayList<>();

    public InstanceUpdateAuthConfPage(InstanceConfigModel configModel) {
        this.configModel = configModel;
    }

    @Override
    protected List<SysHbaConf> getSysHbaConfList(boolean isReset) {
        PersistenceInstance instance = configModel.getInstance();
        UpdateInstanceParams instanceParams = configModel.getInstanceParams();
        // The rules are reloaded from disk on a reset or when nothing has been saved. In that case
        // they become the new baseline.
        if (instanceParams.getSysHbaConfList().isEmpty() || isReset) {
            List<SysHbaConf> confList = instanceManager.getInstanceAuthParams(instance.getDataDirectory());
            defaultConfList = confList;
            return confList;
        }
        return instanceParams.getSysHbaConfList();
    }

    @Override
    public void savePageData() {
        UpdateInstanceParams instanceParams = configModel.getInstanceParams();
        // The saved list is cleared first. An unchanged set therefore leaves it empty, and the
        // next call to getSysHbaConfList reloads from disk.
        instanceParams.getSysHbaConfList().clear();

        List<SysHbaConf> newConfList = super.toSysHbaConfParams();

        if (isUpdate(newConfList)) {
            newConfList.forEach(instanceParams::addSysHbaConfItem);
        }

    }

    private boolean isUpdate(List<SysHbaConf> newConfList) {
        // Entries are compared by their toString text, position by position. For example, the
        // baseline [A, B] and the edited list [B, A] count as an update, and adding a rule C
        // changes the size and also counts as an update.
        return newConfList.size() != defaultConfList.size()
                || IntStream.range(0, newConfList.size())
                .anyMatch(i -> !newConfList.get(i).toString().equals(defaultConfList.get(i).toString()));
    }


    @Override
    public List<FooterAction> getActions() {
        List<FooterAction> actions = new ArrayList<>();
        actions.add(createNextAction(true));
        actions.add(createCancelAction());
        return actions;
    }
}
