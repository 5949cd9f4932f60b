/*
 * Holds the extensions step of the update flow. At the first load, the installed extensions of the
 * instance are recorded as the baseline. Once the page has been saved, the display is rebuilt from
 * the saved selection. savePageData stores the selection and splits it against the baseline, by
 * name, into extensions to add, update and remove. These three lists are kept in
 * InstanceConfigModel for the preview page.
 */
package com.mirozo.console.cs.dbca.ui.instance.update;

import com.mirozo.console.cbb.instance.extension.model.Extension;
import com.mirozo.console.cbb.instance.model.UpdateInstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.dbca.model.instance.InstanceConfigModel;
import com.mirozo.console.cs.dbca.ui.instance.AbstractExtensionPage;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class InstanceUpdateExtendsPage extends AbstractExtensionPage {

    /**
     * This is set by savePageData. It switches supplyInitExtensions from the fetched install state
     * to the saved selection.
     */
    private boolean isSaved = false;

    private final InstanceConfigModel configModel;

    /**
     * The baseline is filled only while it is empty. An instance with no installed extensions
     * therefore recomputes it on every load, and it stays empty.
     */
    private List<Extension> defaultExtensions = new ArrayList<>();

    public InstanceUpdateExtendsPage(InstanceConfigModel configModel) {
        super();
        this.configModel = configModel;
    }

    private List<Extension> copyDefaultInstall(List<Extension> allExtensions) {
        return allExtensions.stream().filter(Extension::getInstalled).collect(Collectors.toList());
    }

    @Override
    protected List<Extension> supplyInitExtensions() {
        PersistenceInstance instance = configModel.getInstance();
        List<Extension> allExtensions = instanceManager.getInstanceExtensions(
                instance.getDbMode(),
                instance.getDataDirectory());

        if (defaultExtensions.isEmpty()) {
            defaultExtensions = copyDefaultInstall(allExtensions);
        }

        // The Installed flag of the returned objects is changed in place. A saved extension
        // replaces the fetched one, so the parameter values that were edited stay visible.
        if (isSaved) {
            List<Extension> selectExtensions = configModel.getInstanceParams().getExtensions();
            return allExtensions.stream().map(ext -> {
                Extension newExt = selectExtensions.stream().filter(nexExt -> nexExt.getName().equals(ext.getName()))
                        .findFirst().orElse(null);
                if (newExt != null) {
                    newExt.setInstalled(true);
                    return newExt;
                }
                ext.setInstalled(false);
                return ext;
            }).collect(Collectors.toList());
        }
        return allExtensions;
    }

    /**
     * An extension is added when it is selected but its name is not in the baseline.
     */
    private List<Extension> findAddExtensions(List<Extension> selectedExtensions) {
        return selectedExtensions.stream()
                .filter(newExt -> defaultExtensions.stream().noneMatch(ext -> ext.getName().equals(newExt.getName()))).collect(Collectors.toList());
    }

    /**
     * A parameter counts as changed when its value is non-null and differs from the string form of
     * its default, with a null default taken as "". For example, a default of 100 and a value
     * "200" is a change, while a null value never is.
     */
    private boolean isUpdateExtension(Extension newExt) {
        return newExt.getParams().stream()
                .anyMatch(item -> {
                    String defaultValue = item.getDefaultValue() != null ? item.getDefaultValue().toString() : "";
                    return item.getValue() != null && !item.getValue().equals(defaultValue);
                });
    }

    /**
     * An extension is updated when it is selected, is also in the baseline, and has at least one
     * changed parameter.
     */
    private List<Extension> findUpdateExtensions(List<Extension> selectedExtensions) {
        return selectedExtensions.stream()
                .filter(ext -> defaultExtensions.stream()
                        .anyMatch(defaultExt -> defaultExt.getName().equals(ext.getName()) && isUpdateExtension(ext)))
                .collect(Collectors.toList());
    }

    /**
     * An extension is removed when it is in the baseline but not selected.
     */
    private List<Extension> findRemoveExtensions(List<Extension> selectedExtensions) {
        return defaultExtensions.stream()
                .filter(newExt -> selectedExtensions.stream().noneMatch(ext -> ext.getName().equals(newExt.getName()))).collect(Collectors.toList());
    }

    @Override
    public void savePageData() {
        isSaved = true;
        List<Extension> selectedExtensions = super.getSelectedExtensions();
        UpdateInstanceParams instanceParams = configModel.getInstanceParams();
        // The full selection is stored here, not just the differences.
        instanceParams.getExtensions().clear();
        selectedExtensions.forEach(instanceParams::addExtension);

        List<Extension> addExtensions = findAddExtensions(selectedExtensions);
        List<Extension> updateExtensions = findUpdateExtensions(selectedExtensions);
        List<Extension> removeExtensions = findRemoveExtensions(selectedExtensions);

        configModel.setAddExtensions(addExtensions);
        configModel.setUpdateExtensions(updateExtensions);
        configModel.setRemoveExtensions(removeExtensions);

    }
}
