/*
 * Renders each tree cell by choosing a component from the node's user object: a CheckItem becomes
 * a CheckItemTreeNode row, a ClusterNodeCheckResult becomes a ClusterHostTreeNode header, a String
 * becomes a plain label, and anything else becomes an empty label. A new component is built on
 * every call, so each repaint reflects the object's current state. The isVisibleChange flag set at
 * construction is passed to every host row this renderer builds.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterCheck;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * 描述：树节点渲染器
 */
public class ClusterCheckTreeCellRenderer implements TreeCellRenderer {

    private int nameLabelWidth = 200;
    /**
     * Whether host rows add their change link. It is passed unchanged to each ClusterHostTreeNode.
     */
    private boolean isVisibleChange = true;
    /**
     * Overwritten each time a host row is painted, so it only holds whichever host result was
     * rendered last.
     */
    ClusterNodeCheckResult checkResult;

    public ClusterCheckTreeCellRenderer() {
        this(200, true);
    }

    public ClusterCheckTreeCellRenderer(int nameLabelWidth, boolean isVisibleChange) {
        this.nameLabelWidth = nameLabelWidth;
        this.isVisibleChange = isVisibleChange;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The cast assumes the tree is built from DefaultMutableTreeNode. Any other node type
        // throws ClassCastException here.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        Object userObject = node.getUserObject();
        if (userObject instanceof CheckItem) {
            CheckItem checkItem = (CheckItem) userObject;
            return new CheckItemTreeNode(checkItem);
        } else if (userObject instanceof ClusterNodeCheckResult) {
            checkResult = (ClusterNodeCheckResult) userObject;
            return new ClusterHostTreeNode(checkResult, isVisibleChange);
        } else if (userObject instanceof String) {
            String str = (String) userObject;
            return new JLabel(str);
        } else {
            // A null user object fails every instanceof test and ends up here as an empty label.
            return new JLabel();
        }
    }
}
