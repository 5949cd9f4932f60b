/*
 * A JTree that lists check results grouped by host and hides its String root, so hosts appear as
 * top-level rows. addNodes replaces all children with one node per ClusterNodeCheckResult, each
 * holding one child per check item, then reloads the model and expands every row. error replaces
 * everything with a single localized message. Cells are drawn by ClusterCheckTreeCellRenderer with
 * the change link turned off.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterCheck;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.rwcluster.manage.enums.CheckStatusEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * kingbase节点列表检测树
 */
public class ClusterOneCheckTree extends JTree {

    public ClusterOneCheckTree() {
        // The root holds a placeholder string. Since the root is hidden, its text never shows.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
        setModel(new DefaultTreeModel(rootNode));
        // 设置透明
        setOpaque(false);
        // 设置节点高度
        setRowHeight(25);
        // 设置图标、文本宽度700,对齐图标
        setCellRenderer(new ClusterCheckTreeCellRenderer(700, false));
        // 不显示根节点
        setRootVisible(false);
    }

    /**
     * 添加节点
     *
     * @param checkResults
     */
    public void addNodes(List<ClusterNodeCheckResult> checkResults) {
        // This cast relies on the DefaultTreeModel set in the constructor. Setting a model of
        // another type breaks both this method and error.
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model.getRoot();
        // Clearing first makes each call a full replace rather than an append, so calling twice
        // with the same list does not duplicate hosts.
        rootNode.removeAllChildren();

        for (ClusterNodeCheckResult checkResult : checkResults) {
            // 创建集群节点树节点
            DefaultMutableTreeNode clusterNodeTreeNode = new DefaultMutableTreeNode(checkResult);

            // 创建集群节点下面的检测项树节点
            List<CheckItem> checkItems = checkResult.getCheckItems();
            for (CheckItem checkItem : checkItems) {
                DefaultMutableTreeNode ck;
                // Items with status NONE are stored as their bare name. The renderer then draws
                // them as a plain label with no icon or message, while every other item keeps its
                // CheckItem and gets the full icon row.
                if (checkItem.getCheckStatus().equals(CheckStatusEnum.NONE)) {
                    ck = new DefaultMutableTreeNode(checkItem.getName());
                } else {
                    ck = new DefaultMutableTreeNode(checkItem);
                }
                clusterNodeTreeNode.add(ck);
            }

            rootNode.add(clusterNodeTreeNode);
        }

        // The children were changed directly on the root node. reload is what tells the tree about
        // that structural change; without it the view keeps showing the old rows.
        model.reload();

        // getRowCount is read again on every pass and grows as rows expand, so later host rows are
        // still reached. Example: two hosts give 2 rows. Expanding row 0, which has three items,
        // makes 5 rows, and the loop goes on to expand row 4, the second host.
        for (int i = 0; i < getRowCount(); i++) {
            expandRow(i);
        }
    }

    public void error() {
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model.getRoot();
        rootNode.removeAllChildren();
        // The message is stored as a String node, so the renderer draws it as a plain label.
        rootNode.add(new DefaultMutableTreeNode(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHECK.ERROR")));
        model.reload();
        for (int i = 0; i < getRowCount(); i++) {
            expandRow(i);
        }
    }
}
