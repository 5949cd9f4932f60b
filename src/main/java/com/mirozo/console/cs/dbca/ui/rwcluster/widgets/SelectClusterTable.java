/*
 * Lists read-write clusters in a table with a view-detail action on each row. toTableRow turns
 * each RWClusterInfo into a row whose values line up with the first five columns from
 * supplyTableColumns; the sixth column holds the action. Row selection goes to onSelectRow through
 * the base table, and the action passes that row's record to onViewDetail.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets;

import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.table.ActionColumnItem;
import com.mirozo.swing.table.KActionTable;
import com.mirozo.swing.table.KTableColumn;
import com.mirozo.swing.table.TableOptions;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class SelectClusterTable extends KActionTable<RWClusterInfo> {
    /**
     * May be null; the action then does nothing.
     */
    private final Consumer<RWClusterInfo> onViewDetail;

    public SelectClusterTable(Consumer<RWClusterInfo> onSelectRow, Consumer<RWClusterInfo> onViewDetail) {
        super(new TableOptions());
        super.setOnSelectedRecord(onSelectRow);
        this.onViewDetail = onViewDetail;
    }

    @Override
    protected List<KTableColumn> supplyTableColumns(TableOptions options) {
        KTableColumn actionColumn = new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION"));
        ActionColumnItem actionItem = new ActionColumnItem(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.VIEW_DETAIL"),
                (rowIndex) -> {
                    if(this.onViewDetail != null){
                        this.onViewDetail.accept(super.getRecord(rowIndex));
                    }
                }
        );
        actionColumn.getActionColumnItems().add(actionItem);
        // The column order must match the order of values in the array built by toTableRow.
        KTableColumn[] tableColumns = {
                new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.CLUSTER_NAME")),
                new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.DEPLOY_USER")),
                new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NODE_NUM"), 150),
                new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.CLUSTER_STATUS"), 50),
                new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.DEPLOY_TIME"), 100),
                actionColumn
        };
        return Arrays.asList(tableColumns);
    }

    /**
     * Keeps the nodes for which isNodeType matches, in their original order.
     */
    private List<RWClusterNode> getClusterNodes(RWClusterInfo clusterInfo, RWClusterNodeTypeEnum nodeType){
        return clusterInfo.getClusterNodes().stream()
                .filter((node) -> node.isNodeType(nodeType))
                .collect(Collectors.toList());
    }

    @Override
    protected Object[] toTableRow(RWClusterInfo clusterInfo) {
        // For example, one primary, two standby and no witness nodes give "<primary>: 1；<standby>:
        // 2". The standby and witness parts appear only when their count is above zero, while the
        // primary part is always present, even when its count is zero.
        List<RWClusterNode> primaryNodes = getClusterNodes(clusterInfo, RWClusterNodeTypeEnum.primary);
        List<RWClusterNode> standbyNodes = getClusterNodes(clusterInfo, RWClusterNodeTypeEnum.standby);
        List<RWClusterNode> witnessNodes = getClusterNodes(clusterInfo, RWClusterNodeTypeEnum.witness);
        String primaryNodeStatsText = String.format(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.PRIMARY_NODE") + ": %d", primaryNodes.size());
        // A full-width semicolon goes in front of each optional part, so the text never starts or
        // ends with a separator.
        String standbyNodeStatsText = (standbyNodes.size() > 0) ? String.format("；" + KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.STANDBY_NODE") + ": %d", standbyNodes.size()) : "";
        String witnessNodeStatsText = (witnessNodes.size() > 0) ? String.format("；" + KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.WITNESS_NODE") + ": %d", witnessNodes.size()) : "";
        String nodeText = primaryNodeStatsText + standbyNodeStatsText + witnessNodeStatsText;
        // getClusterStatus must not return null here, since getTitle is called on its result
        // directly.
        String nodeStatus = clusterInfo.getClusterStatus().getTitle();
        // Five values for six columns; the action column draws its own content.
        return new Object[]{
                clusterInfo.getClusterName(),
                clusterInfo.getDeployUser(),
                nodeText,
                nodeStatus,
                clusterInfo.getCreateTime(),
        };
    }
}
