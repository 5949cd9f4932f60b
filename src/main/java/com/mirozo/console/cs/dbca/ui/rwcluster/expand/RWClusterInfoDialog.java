/*
 * Shows a chosen cluster's details as a scrollable tree in a 500 by 450 dialog with no footer. The
 * tree is created when the dialog builds its content, and open refills it with the given cluster
 * before showing the dialog, so one dialog instance is reused for every cluster the user inspects.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.expand;

import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * @description 集群信息弹窗
 **/
public class RWClusterInfoDialog extends KDialog {

    private RWClusterInfoTree clusterInfoTree;

    private static KDialogOptions createDialogOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.VIEW_CLUSTER_INFO"));
        options.setDialogWidth(500);
        options.setDialogHeight(450);
        options.setShowFoot(false);
        return options;
    }

    public RWClusterInfoDialog() {
        super(KConsoleGUI.getCurrentFrame(), createDialogOptions());
    }

    @Override
    protected Component initContentComponent() {
        this.clusterInfoTree = new RWClusterInfoTree();

        JScrollPane scrollPane = new JScrollPane(this.clusterInfoTree);
        scrollPane.setOpaque(false);
        // Pixel padding of 5 above and below and 10 left and right around the tree, with the
        // scroll pane and viewport left transparent.
        scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        scrollPane.getViewport().setOpaque(false);
        return scrollPane;
    }

    public void open(RWClusterInfo clusterInfo) {
        // This depends on initContentComponent having already created clusterInfoTree; until then
        // the field is null.
        this.clusterInfoTree.init(clusterInfo);
        super.openDialog();
    }
}
