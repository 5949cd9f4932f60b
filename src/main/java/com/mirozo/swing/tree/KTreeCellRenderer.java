/*
 * Turns each tree node's user object into a newly built Swing component. A KTreeNodeData becomes a
 * transparent, left-aligned panel holding an optional icon, the name and an optional ": value". A
 * String becomes a plain label, and anything else becomes an empty label. The selected, expanded
 * and focus arguments are never read, so selected rows look like all others.
 */
package com.mirozo.swing.tree;

import com.mirozo.swing.KStyles;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import org.apache.commons.lang3.StringUtils;

/**
 * 树控件自定义组件渲染
 */
public class KTreeCellRenderer implements TreeCellRenderer {

    private JComponent renderTreeNode(KTreeNodeData treeNode) {
        JPanel container = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        container.setOpaque(false);
        if (treeNode.getIcon() != null) {
            JLabel iconLabel = new JLabel(treeNode.getIcon());
            container.add(iconLabel);
        }
        //名称
        JLabel nameLabel = new JLabel(treeNode.getName());
        // Root nodes get a bold 13-point font derived from the shared KStyles font. Other nodes
        // get the same size without bold.
        if (treeNode.isRoot()) {
            //根节点特殊处理
            nameLabel.setFont(KStyles.getFont().deriveFont(13f).deriveFont(Font.BOLD));
        } else {
            nameLabel.setFont(KStyles.getFont().deriveFont(13f));
        }
        container.add(nameLabel);
        // isNotBlank skips null, empty and whitespace-only values, so nodes built with the default
        // "" value show only their name, with no colon.
        if (StringUtils.isNotBlank(treeNode.getValue())) {
            //属性值
            JLabel valueLabel = new JLabel(treeNode.getValue());
            container.add(new JLabel(":"));
            container.add(valueLabel);
        }
        return container;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The cast assumes the model holds DefaultMutableTreeNode instances, which is what KTree
        // builds.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        Object userObject = node.getUserObject();
        if (userObject instanceof KTreeNodeData) {
            return renderTreeNode((KTreeNodeData) userObject);
        } else if (userObject instanceof String) {
            return new JLabel((String) userObject);
        } else {
            return new JLabel();
        }
    }
}
