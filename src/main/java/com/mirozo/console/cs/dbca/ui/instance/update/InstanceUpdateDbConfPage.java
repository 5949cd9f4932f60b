/*
 * Holds the database-parameters step of the update flow. getInitConfItems merges the instance's
 * current parameters with any values saved earlier. savePageData keeps only the items the parent
 * page reports as changed.
 */
package com.mirozo.console.cs.dbca.ui.instance.update;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.instance.model.UpdateInstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.dbca.model.instance.InstanceConfigModel;
import com.mirozo.console.cs.dbca.ui.instance.AbstractDbConfPage;

import java.util.List;
import java.util.stream.Collectors;

public class InstanceUpdateDbConfPage extends AbstractDbConfPage {


    private final InstanceConfigModel configModel;

    public InstanceUpdateDbConfPage(InstanceConfigModel configModel) {
        super();
        this.configModel = configModel;
    }

    @Override
    protected List<ConfItem> getInitConfItems() {
        PersistenceInstance instance = configModel.getInstance();
        List<ConfItem> allItems = instanceManager.getInstanceConfParams(instance.getDbMode(), instance.getDataDirectory());
        List<ConfItem> selectedItems = configModel.getInstanceParams().getKingbaseConfItems();
        // The result follows the order of allItems. A saved item replaces the fetched item with
        // the same name, and saved items whose names are not in allItems are dropped.
        return allItems.stream().map(item -> selectedItems.stream()
                .filter(selectedItem -> selectedItem.getName().equals(item.getName()))
                .findFirst().orElse(item)).collect(Collectors.toList());
    }

    @Override
    public void savePageData() {
        List<ConfItem> selectConfItems = super.getChangeConfItems();
        UpdateInstanceParams instanceParams = configModel.getInstanceParams();
        // After this, the params hold only the changed items. The preview page shows this same
        // list.
        instanceParams.getKingbaseConfItems().clear();
        selectConfItems.forEach(instanceParams::addKingbaseConfItem);
    }
}
