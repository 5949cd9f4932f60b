/*
 * Pairs one cluster node with the list of check items gathered for it, as a mutable holder.
 * Equality and hashing take both fields and tolerate nulls. Two results for equal nodes with equal
 * item lists therefore compare equal and collapse to one entry in a set.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import lombok.Data;

import java.util.List;

/**
 * @Type : com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult
 */
@Data
public class ClusterNodeCheckResult {
    private ClusterNode clusterNode;
    private List<CheckItem>  checkItems;

    /**
     * Stores the given references as they are, with no copy of the list, so later changes to the
     * caller's list show through getCheckItems.
     */
    public ClusterNodeCheckResult(ClusterNode clusterNode, List<CheckItem> checkItems) {
        this.clusterNode = clusterNode;
        this.checkItems = checkItems;
    }

    public ClusterNode getClusterNode() {
        return clusterNode;
    }

    public List<CheckItem> getCheckItems() {
        return checkItems;
    }

    public void setClusterNode(ClusterNode clusterNode) {
        this.clusterNode = clusterNode;
    }

    public void setCheckItems(List<CheckItem>  checkItems) {
        this.checkItems = checkItems;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ClusterNodeCheckResult)) return false;
        ClusterNodeCheckResult other = (ClusterNodeCheckResult) o;
        // Lets a subclass that overrides canEqual refuse equality with a plain instance, which
        // keeps equals symmetric across the hierarchy.
        if (!other.canEqual(this)) return false;
        Object this$clusterNode = this.getClusterNode();
        Object other$clusterNode = other.getClusterNode();
        // Two null nodes count as equal; a null on only one side makes the results differ.
        if (this$clusterNode == null ? other$clusterNode != null : !this$clusterNode.equals(other$clusterNode))
            return false;
        Object this$checkItems = this.getCheckItems();
        Object other$checkItems = other.getCheckItems();
        if (this$checkItems == null ? other$checkItems != null : !this$checkItems.equals(other$checkItems))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof ClusterNodeCheckResult;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Starts at 1, and each field folds in as result * 59 + fieldHash, with 43 standing for
        // null; with both fields null: (1*59+43)*59+43 = 102*59+43 = 6061.
        int result = 1;
        Object $clusterNode = this.getClusterNode();
        result = result * PRIME + ($clusterNode == null ? 43 : $clusterNode.hashCode());
        Object $checkItems = this.getCheckItems();
        result = result * PRIME + ($checkItems == null ? 43 : $checkItems.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ClusterNodeCheckResult(clusterNode=" + this.getClusterNode() + ", checkItems=" + this.getCheckItems() + ")";
    }
}
