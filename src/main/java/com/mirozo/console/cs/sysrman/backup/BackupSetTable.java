/*
 * A Swing table that lists the backup sets of one persisted backup, one row per set, plus an
 * action column for viewing details, restoring and clearing. The owning backup is fixed at
 * construction and read whenever an action runs. toTableRow must yield values in the same order as
 * the first three columns built in supplyTableColumns. Clearing asks for confirmation, then runs
 * an ExpireBackupWorker, either directly or after a username and password dialog when storage is
 * remote without scmd. On success the removed record goes to onRemoveCallback, which the owner
 * sets through setOnRemoveCallback.
 */
package com.mirozo.console.cs.sysrman.backup;

import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.model.BackupSetRecord;
import com.mirozo.console.cbb.common.utils.TimeUtils;
import com.mirozo.console.cbb.sysrman.enums.StoreTypeEnum;
import com.mirozo.console.cbb.sysrman.manage.SysrmanBeanConvert;
import com.mirozo.console.cbb.sysrman.model.ExpireBackupParams;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.sysrman.backup.dialog.BackupRecordDetailDialog;
import com.mirozo.console.cs.sysrman.backup.dialog.RestoreBackupDialog;
import com.mirozo.console.cs.sysrman.backup.dialog.UsernamePasswordDialog;
import com.mirozo.console.cs.sysrman.worker.ExpireBackupWorker;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.table.ActionColumnItem;
import com.mirozo.swing.table.KActionTable;
import com.mirozo.swing.table.KTableColumn;
import com.mirozo.swing.table.TableOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * 展示当前备份文件的表格
 * <p>
 * 左侧展示的是具体每一条备份的记录
 * <p>
 * 右侧展示的是操作按钮：查看详情、恢复、清理
 */
public class BackupSetTable extends KActionTable<BackupSetRecord> {
    /**
     * 父面板中当前选中的备份
     */
    private BackupPersistenceObject backup;
    /**
     * 输入用户名密码的Dialog，远程存储且未使用scmd时展示
     */
    private UsernamePasswordDialog usernamePasswordDialog;
    /**
     * 备份删除完成后的回调
     */
    Consumer<BackupSetRecord> onRemoveCallback;

    /**
     * Keeps the backup whose sets are shown. Its ID, instance data directory, store type, OS user
     * name and scmd flag are read from it each time an action fires.
     */
    public BackupSetTable(BackupPersistenceObject backup) {
        super(new TableOptions());
        this.backup = backup;
    }

    /**
     * Adds three data columns and then one action column whose items receive the clicked row
     * index; the items appear in the order view, restore, clear.
     */
    @Override
    protected List<KTableColumn> supplyTableColumns(TableOptions tableOptions) {
        List<KTableColumn> tableColumns = new ArrayList<>();
        tableColumns.add(new KTableColumn(
                KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.BACKUP_SET.BACKUP_ID"), 200
        ));
        tableColumns.add(new KTableColumn(
                KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.BACKUP_SET.BACKUP_TYPE"), 30
        ));
        tableColumns.add(new KTableColumn(
                KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.BACKUP_SET.STOP_TIMESTAMP"), 90
        ));

        //region 操作列
        //region 操作：查看详情
        ActionColumnItem viewActionItem = new ActionColumnItem(
                KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.VIEW_DETAIL"),
                rowIndex -> {
                    // The detail dialog needs only the record of the clicked row.
                    BackupSetRecord record = super.getRecord(rowIndex);
                    BackupRecordDetailDialog dialog = new BackupRecordDetailDialog(record);
                    dialog.openDialog();
                });
        //endregion

        //region 操作：恢复
        ActionColumnItem restoreActionItem = new ActionColumnItem(
                KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.RESTORE"),
                rowIndex -> {
                    BackupSetRecord record = super.getRecord(rowIndex);
                    // The restore dialog is built for the owning backup's ID and instance data
                    // directory, and the chosen set ID is passed at open time so the dialog
                    // targets that set.
                    RestoreBackupDialog dialog = new RestoreBackupDialog(backup.getId(), backup.getInstanceDataDir());
                    dialog.openDialog(record.getId());
                });
        //endregion

        //region 操作：清理
        ActionColumnItem clearActionItem = new ActionColumnItem(
                KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CLEAR"),
                rowIndex -> {
                    // 弹出确认框
                    KDialog.confirm(KConsoleGUI.getCurrentFrame(),
                                    KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CONFIRM_REMOVE_BACKUP"),
                                    KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CONFIRM_REMOVE_BACKUP_TIPS"),
                                    e -> {
                                        // The set ID is read from the table's currently selected
                                        // row when the confirm action fires, while the backup ID
                                        // and OS user name come from the owning backup.
                                        ExpireBackupParams params = new ExpireBackupParams();
                                        params.setBackupId(backup.getId());
                                        BackupSetRecord selectedRecord = getRecords().get(table.getSelectedRow());
                                        params.setBackupSetId(selectedRecord.getId());
                                        params.setOsUserName(backup.getOsUserName());
                                        StoreTypeEnum storeType = StoreTypeEnum.fromValue(backup.getStoreType());
                                        // 判断备份是否存储在远程
                                        boolean isRemote = StoreTypeEnum.REMOTE.equals(storeType);
                                        // One remote node built from the backup is always
                                        // attached, whether or not storage is remote; only the
                                        // branch below depends on isRemote.
                                        List<RemoteNode> remoteNodes = Arrays.asList(SysrmanBeanConvert.toRemoteNode(backup, ""));
                                        params.setRemoteNodes(remoteNodes);
                                        // Remote storage without scmd needs credentials, so the
                                        // worker only starts from the credential dialog's confirm
                                        // action. In every other case, such as local storage or
                                        // remote storage with scmd, the worker starts right away.
                                        if (isRemote && !backup.isUseScmd()) {
                                            // The dialog is kept in a field so the worker
                                            // callbacks can close it or re-enable its buttons.
                                            // Each confirmed clear replaces it with a new dialog
                                            // built around the same params.
                                            usernamePasswordDialog = new UsernamePasswordDialog(params, backupParams -> {
                                                // 用户名密码dialog点击确定删除备份
                                                ExpireBackupWorker worker = new ExpireBackupWorker(((ExpireBackupParams) backupParams));
                                                // On success the record selected at confirm time is
                                                // handed to the owner's callback;
                                                // only after that is the dialog closed and the
                                                // success message shown.
                                                worker.setSuccessCallback(result -> {
                                                    onRemoveCallback.accept(selectedRecord);
                                                    usernamePasswordDialog.closeDialog();
                                                    KDialog.success(KConsoleGUI.getCurrentFrame(),
                                                                    KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.REMOVE_SUCCESS"));
                                                });
                                                worker.setErrorCallback(result -> {
                                                    // 删除失败的时候重新启用点击事件
                                                    usernamePasswordDialog.enableCloseButton();
                                                    // Restoring both the close button and the dialog
                                                    // buttons lets the user edit the input and confirm
                                                    // again.
                                                    usernamePasswordDialog.setButtonsEnable(true);
                                                });
                                                worker.execute();
                                            });
                                            usernamePasswordDialog.open();
                                        } else {
                                            // Without the credential step the prepared params go
                                            // straight to the worker, and only a success callback
                                            // is registered.
                                            ExpireBackupWorker worker = new ExpireBackupWorker(params);
                                            worker.setSuccessCallback(result -> {
                                                onRemoveCallback.accept(selectedRecord);
                                                KDialog.success(KConsoleGUI.getCurrentFrame(),
                                                                KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.REMOVE_SUCCESS"));
                                            });
                                            worker.execute();
                                        }
                                    });
                });
        //endregion

        KTableColumn actionColumn = new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION"));
        actionColumn.getActionColumnItems().addAll(Arrays.asList(viewActionItem, restoreActionItem, clearActionItem));
        tableColumns.add(actionColumn);
        //endregion

        return tableColumns;
    }

    @Override
    protected Object[] toTableRow(BackupSetRecord record) {
        // The stop timestamp is turned into text with the default format from TimeUtils before it
        // fills the third column.
        String stopTime = TimeUtils.getDefaultByTimestamp(record.getStopTimestamp());
        List<Object> rowData = new ArrayList<>();
        rowData.add(record.getId());
        // The type column shows the enum's title text rather than its constant name.
        rowData.add(record.getBackupType().getTitle());
        rowData.add(stopTime);
        return rowData.toArray();
    }

    /**
     * Must be set before a clear can succeed, because both success callbacks call onRemoveCallback
     * directly.
     */
    public void setOnRemoveCallback(Consumer<BackupSetRecord> onRemoveCallback) {
        this.onRemoveCallback = onRemoveCallback;
    }
}
