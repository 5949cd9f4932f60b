/*
 * Shows a dialog for adding or editing a cluster node. It sizes and titles the dialog from the
 * initial form data and wires the caller's uniqueness checks into a ClusterNodeForm. On confirm it
 * validates the form, passes the form's data to the save callback, then closes the dialog and
 * resets the form.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode;

import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;

import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * 新增/修改集群节点组件
 *
 */
public class ClusterNodeAddDialog extends KDialog {
    private final ClusterNodeForm nodeForm;
    private final Consumer<ClusterNodeFormData> saveCallback;

    /**
     * Height is 340, plus 80 when exactly one of VIP or custom synchronous is set, plus 160 when
     * both are set. The second check overwrites the first, so both set gives 500 rather than 420.
     * A blank id picks the add title; otherwise the edit title is used.
     */
    private static KDialogOptions buildDialogOptions(ClusterNodeFormData nodeFormData) {
        int initHeight = 340;
        int height = initHeight;
        if (nodeFormData.isVIP() || nodeFormData.isCustomSynchronous()) height = initHeight + 80;
        if (nodeFormData.isVIP() && nodeFormData.isCustomSynchronous()) height = initHeight + 160;
        String dialogTitle = StringUtils.isBlank(nodeFormData.getId())
                ? KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.ADD_NODE_TITLE")
                : KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.EDIT_NODE_TITLE");
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(dialogTitle);
        options.setDialogWidth(420);
        options.setDialogHeight(height);
        return options;
    }

    public ClusterNodeAddDialog(ClusterNodeFormData nodeFormData,
                                Function<ClusterNodeFormData, Boolean> nodeNameUniqueCheck,
                                Function<ClusterNodeFormData, Boolean> nodeHostUniqueCheck,
                                Consumer<ClusterNodeFormData> saveCallback) {
        super(KConsoleGUI.getCurrentFrame(), buildDialogOptions(nodeFormData));
        this.saveCallback = saveCallback;
        this.nodeForm = new ClusterNodeForm();
        this.nodeForm.setLabelWidth(100);
        // The passed value is ignored. The check reads the whole current form data, and a null
        // check function always yields false.
        this.nodeForm.setNodeNameUniqueCheck(val -> {
            ClusterNodeFormData formData = nodeForm.getFormData();
            return nodeNameUniqueCheck != null && nodeNameUniqueCheck.apply(formData);
        });
        this.nodeForm.setNodeHostUniqueCheck(val -> {
            ClusterNodeFormData formData = nodeForm.getFormData();
            return nodeHostUniqueCheck != null && nodeHostUniqueCheck.apply(formData);
        });
        this.nodeForm.setFormData(nodeFormData);
        this.nodeForm.init();
        this.contentPanel.add(this.nodeForm);
    }

    @Override
    protected void onConfirm(Object e) {
        // An invalid form keeps the dialog open. With no save callback, confirm also leaves the
        // dialog open.
        if (!this.nodeForm.validateClusterNodeForm()) return;
        if (this.saveCallback != null) {
            this.saveCallback.accept(this.nodeForm.getFormData());
            this.close();
        }
    }

    private void close() {
        super.closeDialog();
        this.nodeForm.reset();
    }
}
