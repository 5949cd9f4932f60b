/*
 * Shows cluster nodes as rows of an action table, with a trailing edit/delete column. The column
 * set is fixed when the table is built, from the VIP and custom-sync flags in
 * ClusterNodeTableOptions. toTableRow must produce cells in the same order and number as
 * supplyTableColumns. Edits are handed to a caller-supplied consumer, while deletes remove the row
 * directly.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode;

import com.mirozo.console.cbb.rwcluster.manage.enums.SyncTypeEnum;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.enums.ScmdDeployEnum;
import com.mirozo.swing.table.ActionColumnItem;
import com.mirozo.swing.table.ActionColumnValue;
import com.mirozo.swing.table.KActionTable;
import com.mirozo.swing.table.KTableColumn;
import com.mirozo.swing.table.TableOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class ClusterNodeTable extends KActionTable<ClusterNodeFormData> {

    /**
     * Receives the record whose edit action was clicked; it may be null, and then edit does
     * nothing.
     */
    private Consumer<ClusterNodeFormData> onEditRecord;


    public ClusterNodeTable(boolean isVIP, boolean isCustomSync,Consumer<ClusterNodeFormData> onEditRecord) {
        // The options object built here reaches supplyTableColumns as tableOptions, which is why
        // the cast there is made. Row selection is turned off.
        super(new ClusterNodeTableOptions(isVIP, isCustomSync).buildRowSelectionAllowed(false));
        this.onEditRecord = onEditRecord;
    }

    @Override
    protected List<KTableColumn> supplyTableColumns(TableOptions tableOptions) {
        // The cast fails if the superclass passes back any options type other than
        // ClusterNodeTableOptions.
        ClusterNodeTableOptions options = (ClusterNodeTableOptions) tableOptions;

        List<KTableColumn> tableColumns = new ArrayList<>();
        tableColumns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NODE_NAME")));
        tableColumns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NODE_HOST"),120));
        tableColumns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.USE_SCMD")));
        tableColumns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SSH_PORT"),50));
        tableColumns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.STANDBY_MAX_RATE")));

        // Column visibility follows the table-level flags, but the matching row cells follow each
        // record's own isVIP() and isCustomSynchronous(). Callers must keep these consistent, or a
        // row's cell count will not match the columns.
        if (options.isVIP()){
            tableColumns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NET_DEVICE")));
            tableColumns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.NET_DEVICE_IP"),120));
        }

        if (options.isCustomSync()){
            tableColumns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.SYNC_TYPE")));
        }

        // 添加操作列
        ActionColumnItem editActionItem= new ActionColumnItem(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.EDIT"), (rowIndex) -> {
            // Looks up the record by row index at click time, so the current row contents are
            // passed, not the record as it was when the table was built.
            if (this.onEditRecord != null){
                ClusterNodeFormData record = super.getRecord(rowIndex);
                this.onEditRecord.accept(record);
            }
        });
        // Delete is bound straight to removeRecord with no confirmation or callback, so the caller
        // learns of removals only by reading the records again.
        ActionColumnItem deleteActionItem = new ActionColumnItem(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DELETE"), super::removeRecord);
        KTableColumn actionColumn = new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION"));
        actionColumn.getActionColumnItems().addAll(Arrays.asList(editActionItem, deleteActionItem));
        tableColumns.add(actionColumn);
        return tableColumns;
    }

    @Override
    protected Object[] toTableRow(ClusterNodeFormData formData) {
        List<Object> rowData = new ArrayList<>();
        rowData.add(formData.getNodeName());
        rowData.add(formData.getNodeHost());
        // Converts the stored flag value into its display title.
        rowData.add(ScmdDeployEnum.fromValue(formData.getNodeUseScmd()).getTitle());
        rowData.add(formData.getSshPort());
        rowData.add(formData.getHumanizedMaxRate());
        if (formData.isVIP()){
            rowData.add(formData.getNetDevice());
            rowData.add(formData.getNetDeviceIP());
        }
        if (formData.isCustomSynchronous()){
            // Shown only for custom sync mode, mapping the syncType value to its SyncTypeEnum
            // title.
            rowData.add(SyncTypeEnum.fromValue(formData.getSyncType()).getTitle());
        }

        // The action cell gets the negation of isDeployedNode, so an already deployed node gets
        // false and any other node gets true.
        rowData.add(new ActionColumnValue(!formData.isDeployedNode()));
        return rowData.toArray();
    }
}
