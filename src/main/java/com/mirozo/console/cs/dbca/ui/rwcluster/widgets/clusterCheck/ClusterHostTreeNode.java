/*
 * Lays out a cluster host header row horizontally: an instance icon with the node's host name, a
 * 10 px gap, and optionally a blue clickable change label. The change label is visible only when
 * at least one of the host's check items is not SUCCESS. Clicking it opens a ChangeSystemDialog
 * for that cluster node.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterCheck;

import com.mirozo.console.cbb.rwcluster.manage.enums.CheckStatusEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;
import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.ChangeSystemDialog;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 描述：集群主机节点
 */
public class ClusterHostTreeNode extends JPanel {
    /**
     * Created in every case, but only added to the panel when isVisibleChange is true.
     */
    public JLabel changeLabel;

    public ClusterHostTreeNode(ClusterNodeCheckResult checkResult) {
        this(checkResult, true);
    }

    public ClusterHostTreeNode(ClusterNodeCheckResult checkResult, boolean isVisibleChange) {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setOpaque(false);

        String host = checkResult.getClusterNode().getNodeHost();
        ImageIcon icon = Icons.getInstanceIcon(18, 20);
        JLabel titleLabel = new JLabel(host);
        titleLabel.setIcon(icon);

        changeLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CHANGE_SYSTEM"));
        // Visibility is decided once, from the results passed in. Later changes to the items do
        // not update it unless a new panel is built.
        changeLabel.setVisible(isNotAllSuccess(checkResult));
        changeLabel.setForeground(Color.blue);
        changeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A check result carries no deploy parameters; only the check pages have them.
                new ChangeSystemDialog().open(null, checkResult.getClusterNode());
            }
        });
        add(titleLabel);
        add(Box.createHorizontalStrut(10));
        if (isVisibleChange) {
            add(changeLabel);
        }
    }

    public boolean isNotAllSuccess(ClusterNodeCheckResult checkResult) {
        // Statuses SUCCESS and WARNING give true. All SUCCESS gives false, and so does an empty
        // item list, because anyMatch on an empty stream is false.
        return checkResult.getCheckItems().stream().anyMatch(item -> !item.getCheckStatus().equals(CheckStatusEnum.SUCCESS));
    }
}
