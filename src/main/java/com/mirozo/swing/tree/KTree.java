/*
 * Shows a hierarchy of KTreeNodeData in a Swing tree. The constructor wraps the root data in a
 * DefaultTreeModel and installs KTreeCellRenderer. reloadData then replaces every child of that
 * root by recursively wrapping each data object in a DefaultMutableTreeNode, reloads the model and
 * expands all rows. The root node persists across reloads and only its children change.
 */
package com.mirozo.swing.tree;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

// Tree 组件
public class KTree extends JTree {

    private DefaultTreeModel treeModel;

    public KTree(KTreeNodeData rootNode) {
        setOpaque(false);
        setCellRenderer(new KTreeCellRenderer());
        treeModel = new DefaultTreeModel(new DefaultMutableTreeNode(rootNode));
        setModel(treeModel);
    }

    /**
     * Recursion depth follows the data's nesting. Each node's child list must be non-null, because
     * isEmpty is called on it.
     */
    private List<DefaultMutableTreeNode> toDefaultMutableTreeNodes(List<KTreeNodeData> treeNodes) {
        return treeNodes
                .stream()
                .map(nodeData -> {
                    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(nodeData);
                    if (!nodeData.getTreeNodes().isEmpty()) {
                        List<DefaultMutableTreeNode> subTreeNodes = toDefaultMutableTreeNodes(nodeData.getTreeNodes());
                        subTreeNodes.forEach(treeNode::add);
                    }
                    return treeNode;
                })
                .collect(Collectors.toList());
    }

    public void reloadData(List<KTreeNodeData> treeNodeDataList) {
        List<DefaultMutableTreeNode> treeNodes = toDefaultMutableTreeNodes(treeNodeDataList);
        final DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        // Old children are dropped before the new ones are added, so repeated calls never
        // accumulate duplicates.
        rootNode.removeAllChildren();
        for (DefaultMutableTreeNode treeNode : treeNodes) {
            rootNode.add(treeNode);
        }
        treeModel.reload();
        // getRowCount grows as rows expand, so the loop also reaches descendants that only become
        // visible mid-loop, and the whole tree ends up expanded.
        for (int i = 0; i < getRowCount(); i++) {
            expandRow(i);
        }
    }
}
