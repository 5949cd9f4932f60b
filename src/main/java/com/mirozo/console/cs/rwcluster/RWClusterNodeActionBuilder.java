/*
 * Builds the two row actions for one node of a read-write cluster, detail view and log view, each
 * calling its callback with the node given to the constructor. Setters must be called before
 * build, since each callback is captured when its action is made.
 */
package com.mirozo.console.cs.rwcluster;

import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cs.common.table.model.RecordAction;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class RWClusterNodeActionBuilder {
    private final RWClusterInfo clusterInfo;
    private final RWClusterNode clusterNode;
    /**
     * build appends to this field list, so calling build twice returns four actions, the two
     * repeated.
     */
    private final List<RecordAction> actions = new ArrayList<>();
    private Consumer<RWClusterNode> onViewParams;
    private Consumer<RWClusterNode> onViewLog;

    public RWClusterNodeActionBuilder(RWClusterInfo clusterInfo, RWClusterNode clusterNode) {
        this.clusterInfo = clusterInfo;
        this.clusterNode = clusterNode;
    }

    /**
     * A null callback still yields a visible action whose click does nothing; the clicked record
     * is ignored.
     */
    private RecordAction buildAction(String text, Consumer<RWClusterNode> callback) {
        return new RecordAction(text, record -> {
            if (callback != null) {
                callback.accept(clusterNode);
            }
        });
    }

    public List<RecordAction> build() {
        actions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.RW_CLUSTER_NODE_DETAIL_VIEW"), onViewParams));
        actions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.RW_CLUSTER_NODE_LOG_VIEW"), onViewLog));

        return actions;
    }

    public void setOnViewParams(Consumer<RWClusterNode> onViewParams) {
        this.onViewParams = onViewParams;
    }

    public void setOnViewLog(Consumer<RWClusterNode> onViewLog) {
        this.onViewLog = onViewLog;
    }
}
