/*
 * Database-parameter step of instance creation. It gives AbstractDbConfPage the default
 * configuration items for the chosen mode, overlaid with items saved on an earlier visit, and
 * saves back only the changed items.
 */
package com.mirozo.console.cs.dbca.ui.instance.create;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.ui.instance.AbstractDbConfPage;

import java.util.List;
import java.util.stream.Collectors;

public class InstanceCreateDbConfPage extends AbstractDbConfPage {

    private final InstanceCreateModel createModel;

    public InstanceCreateDbConfPage(InstanceCreateModel createModel) {
        this.createModel = createModel;
    }

    @Override
    protected List<ConfItem> getInitConfItems() {
        CreateInstanceParams instanceParams = createModel.getInstanceParams();
        List<ConfItem> allItems = instanceManager.getInitConfParams(instanceParams.getDbmode());
        List<ConfItem> selectedItems = createModel.getInstanceParams().getKingbaseConfItems();

        // 保留原有属性
        return allItems.stream()
                .map(item -> selectedItems.stream()
                        .filter(selectedItem -> selectedItem.getName().equals(item.getName()))
                        .findFirst()
                        .orElse(item)
                )
                .collect(Collectors.toList());
    }

    @Override
    public void savePageData() {
        CreateInstanceParams instanceParams = this.createModel.getInstanceParams();
        // The list is cleared first so that it holds only the changes from this save.
        instanceParams.getKingbaseConfItems().clear();
        super.getChangeConfItems().forEach(instanceParams::addKingbaseConfItem);
    }
}
