/*
 * Holds one tree node's icon, name, optional value, root flag and child list, with Lombok @Data
 * generating the accessors. The convenience constructors and the rootNodeData factories all
 * delegate to the full constructor. They pass "" as the value and a fresh ArrayList, so addChild
 * works on any node they create.
 */
package com.mirozo.swing.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import lombok.Data;

/**
 * 树控件节点数据
 */
@Data
public class KTreeNodeData {

    /**
     * 图标
     */
    private Icon icon;
    /**
     * 节点名
     */
    private String name;

    /**
     * 值
     */
    private String value;

    /**
     * 是否是根节点
     */
    private boolean isRoot = false;

    /**
     * 子节点
     */
    private List<KTreeNodeData> treeNodes;

    /**
     * The list is stored by reference, not copied, so later changes to the caller's list show up
     * in this node. addChild requires that list to be mutable.
     */
    public KTreeNodeData(Icon icon, String name, String value, boolean isRoot, List<KTreeNodeData> treeNodes) {
        this.icon = icon;
        this.name = name;
        this.value = value;
        this.isRoot = isRoot;
        this.treeNodes = treeNodes;
    }

    public KTreeNodeData(String name) {
        this(null, name, "", false, new ArrayList<>());
    }

    /**
     * Keeps the caller's list directly, and the node is never marked as root.
     */
    public KTreeNodeData(String name, List<KTreeNodeData> treeNodes) {
        this(null, name, "", false, treeNodes);
    }

    public KTreeNodeData(String name, String value) {
        this(null, name, value, false, new ArrayList<>());
    }


    public KTreeNodeData(Icon icon, String name) {
        this(icon, name, "", false, new ArrayList<>());
    }

    /**
     * Children added here appear in a KTree only after reloadData is called again, because the
     * wrapping happens there.
     */
    public void addChild(KTreeNodeData child) {
        this.treeNodes.add(child);
    }

    public static KTreeNodeData rootNodeData(Icon icon, String name) {
        return new KTreeNodeData(icon, name, "", true, new ArrayList<>());
    }

    public static KTreeNodeData rootNodeData(String name) {
        return new KTreeNodeData(null, name, "", true, new ArrayList<>());
    }
}
