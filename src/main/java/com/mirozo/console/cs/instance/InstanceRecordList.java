/*
 * Builds the single-instance table page. It declares the columns and toolbar buttons, loads
 * PersistenceInstance rows through InstanceRecordsWorker, and turns each row into an
 * InstanceRecordData whose actions InstanceActionBuilder wires to the handlers here. Handlers
 * either open dialogs or sub-frames, or run a worker that drives the shared loading state through
 * changeLoading and, on success, shows a success message and calls loadRecords to rebuild the
 * table. Removal and unregistration first fetch the instance's backups and choose their
 * confirmation path from whether any exist. Name changes and Linux service scripts refresh a
 * single row through updateInstanceRecord instead of reloading everything.
 */
package com.mirozo.console.cs.instance;

import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.InstanceTypeEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.MainFrame;
import com.mirozo.console.cs.common.page.AbstractRecordList;
import com.mirozo.console.cs.common.table.model.TableColumn;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.enums.DbcaFrameParams;
import com.mirozo.console.cs.dbca.model.instance.enums.InstancePageEnum;
import com.mirozo.console.cs.dbca.ui.instance.InstanceFrame;
import com.mirozo.console.cs.dbca.ui.instance.widgets.UsernamePasswordDialog;
import com.mirozo.console.cs.instance.dialog.InstanceDetailDialog;
import com.mirozo.console.cs.instance.dialog.InstanceExecServiceScriptDialog;
import com.mirozo.console.cs.instance.dialog.InstanceUpdateNameDialog;
import com.mirozo.console.cs.instance.worker.InstanceDropInstanceWorker;
import com.mirozo.console.cs.instance.worker.InstanceDropPersistenceWorker;
import com.mirozo.console.cs.instance.worker.InstanceRecordsWorker;
import com.mirozo.console.cs.instance.worker.InstanceServiceActionWorker;
import com.mirozo.console.cs.instance.worker.InstanceStartActionWorker;
import com.mirozo.console.cs.instance.worker.InstanceStopActionWorker;
import com.mirozo.console.cs.instance.worker.InstanceUnServiceActionWorker;
import com.mirozo.console.cs.license.LacAgentPage;
import com.mirozo.console.cs.license.LicenseInstance;
import com.mirozo.console.cs.license.LicenseMainPage;
import com.mirozo.console.cs.sysrman.SysrmanMainPage;
import com.mirozo.console.cs.sysrman.backup.BackupInstance;
import com.mirozo.console.cs.sysrman.backup.dialog.ConfirmRecoveryDialog;
import com.mirozo.console.cs.sysrman.worker.GetBackupListWorker;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;
import com.mirozo.swing.dialog.KDialog;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

/**
 * Uses the inherited changeLoading, addRecords and updateRecord; this subclass supplies the
 * columns, the buttons, and the conversion from PersistenceInstance to a table record.
 */
public class InstanceRecordList extends AbstractRecordList {
    
    /**
     * Holds LicenseInstance objects keyed by instance id. Only the credential dialog callback in
     * the license action puts entries here, and this class never clears the map, so a cached entry
     * lasts as long as this list object.
     */
    private Map<String, LicenseInstance> cacheLicenseInstanceMap =  new HashMap<>();

    @Override
    protected List<TableColumn> supplyTableColumns() {
        // The second TableColumn argument names the InstanceRecordData property shown: name,
        // dbPort, dbMode or status. Only the status column passes a custom renderer,
        // statusColumnRender.
        return Arrays.asList(
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.INSTANCE_NAME"), "name", 120),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_PORT"), "dbPort", 90),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_MODE"), "dbMode", 90),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.RUNNING_STATUS"), "status", 100, this::statusColumnRender));
    }

    @Override
    protected List<KButton> supplyButtons() {
        List<KButton> buttons = new ArrayList<>();
        KButton addButton = createButton(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.ADD_INSTANCE"));
        addButton.setPreferredSize(new Dimension(90, 28));
        // Add and register open the same InstanceFrame and differ only in the InstancePageEnum
        // passed in DbcaFrameParams.
        addButton.onClick(e -> KConsoleGUI.openSubFrame(new InstanceFrame(new DbcaFrameParams(InstancePageEnum.CREATE_INSTANCE))));
        buttons.add(addButton);
        
        KButton registerButton = createButton(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.REGISTER_INSTANCE"));
        registerButton.setPreferredSize(new Dimension(110, 28));
        registerButton.onClick(e -> KConsoleGUI.openSubFrame(new InstanceFrame(new DbcaFrameParams(InstancePageEnum.REGISTER_INSTANCE))));
        buttons.add(registerButton);
        
        // The LAC agent button is added only on Linux; on other systems the toolbar holds just the
        // add and register buttons.
        if(SystemUtils.isLinuxSystem()) {
            KButton lacButton = createButton(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.LAC_AGENT"));
            lacButton.setPreferredSize(new Dimension(120, 28));
            lacButton.onClick(e -> MainFrame.navPage(LacAgentPage.PAGE_KEY));
            buttons.add(lacButton);
        }
        return buttons;
    }

    @Override
    public void loadRecords() {
        // The loading callback is re-posted with invokeLater, so changeLoading runs on the Swing
        // event thread whatever thread the worker reports from. The records callback
        // setInstanceRecords is passed as is.
        InstanceRecordsWorker worker = new InstanceRecordsWorker((loadingData) -> SwingUtilities.invokeLater(() -> changeLoading(loadingData)), this::setInstanceRecords);
        worker.start();
    }

    private static KButton createButton(String text) {
        return new KButton(text, KButtonType.PRIMARY);
    }

    /**
     * 处理查看实例详情
     * @param instance
     */
    private void handleViewInstance(PersistenceInstance instance) {
        new InstanceDetailDialog().open(instance);
    }

    /**
     * 处理更新实例名称
     * @param instance
     */
    private void handleUpdateInstanceName(PersistenceInstance instance) {
        InstanceUpdateNameDialog dialog = new InstanceUpdateNameDialog(instance.getInstanceName());
        // On success the dialog hands back a PersistenceInstance, which updateInstanceRecord
        // rebuilds into one row rather than reloading the whole list.
        dialog.setOnSuccess(this::updateInstanceRecord);
        dialog.openDialog();
    }

    /**
     * config单机
     * @param instance
     */
    private void handleConfigInstance(PersistenceInstance instance) {
        // Config and convert pass the instance name, so the frame opens for this existing instance
        // rather than for creating a new one.
        KConsoleGUI.openSubFrame(new InstanceFrame(new DbcaFrameParams(InstancePageEnum.CONFIG_INSTANCE, instance.getInstanceName())));
    }

    /**
     * 处理转为读写集群
     * @param instance
     */
    private void handleConvertInstance(PersistenceInstance instance) {
        KConsoleGUI.openSubFrame(new InstanceFrame(new DbcaFrameParams(InstancePageEnum.CONVERT_RW_CLUSTER, instance.getInstanceName())));
    }

    /**
     * 处理启动实例
     * @param instance
     */
    private void handleStartInstance(PersistenceInstance instance) {
        InstanceStartActionWorker worker = new InstanceStartActionWorker(instance);
        // changeLoading is the worker's loading callback. On success the page confirms and then
        // reloads all records, so the status column shows the new state.
        worker.setChangeLoading(this::changeLoading);
        worker.setSuccessCallback((result) -> {
            KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"), "");
            this.loadRecords();
        });
        worker.execute();
    }

    /**
     * 处理停止实例
     * @param instance
     */
    private void handleStopInstance(PersistenceInstance instance) {
        InstanceStopActionWorker worker = new InstanceStopActionWorker(instance);
        worker.setChangeLoading(this::changeLoading);
        worker.setSuccessCallback((result) -> {
            KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"), "");
            loadRecords();
        });
        worker.execute();
    }
    
    /**
     * 注册服务
     * @param instance
     */
    private void handleServiceInstance(PersistenceInstance instance) {
        InstanceServiceActionWorker worker = new InstanceServiceActionWorker(instance);
        worker.setChangeLoading(this::changeLoading);
        worker.setSuccessCallback((result) -> {
            // On Windows, worker success ends the action, with a confirmation and a full reload.
            // On Linux it continues with the root service script, whose path AppConfig builds from
            // the instance name, shown in InstanceExecServiceScriptDialog; when that dialog
            // succeeds, only this row is refreshed. On any other system the callback does nothing.
            if(SystemUtils.isWindowsSystem()) {
                KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"), "");
                loadRecords();
            }
            if(SystemUtils.isLinuxSystem()) {
                String cmd = AppConfig.getRootServiceShPath(instance.getInstanceName());
                InstanceExecServiceScriptDialog dialog = new InstanceExecServiceScriptDialog(instance);
                dialog.setOnSuccess(this::updateInstanceRecord);
                dialog.open(cmd);
            }
        });
        worker.execute();
    }
    
    /**
     * 删除服务
     * @param instance
     */
    private void handleUnServiceInstance(PersistenceInstance instance) {
        InstanceUnServiceActionWorker worker = new InstanceUnServiceActionWorker(instance);
        worker.setChangeLoading(this::changeLoading);
        worker.setSuccessCallback((result) -> {
            // Mirrors handleServiceInstance. The Windows path confirms and reloads, and the Linux
            // path shows the root unservice script from AppConfig and refreshes just this row on
            // success.
            if(SystemUtils.isWindowsSystem()) {
                KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"), "");
                loadRecords();
            }
            if(SystemUtils.isLinuxSystem()) {
                String cmd = AppConfig.getRootUnServiceShPath(instance.getInstanceName());
                InstanceExecServiceScriptDialog dialog = new InstanceExecServiceScriptDialog(instance);
                dialog.setOnSuccess(this::updateInstanceRecord);
                dialog.open(cmd);
            }
        });
        worker.execute();
    }
    
    /**
     * 处理移除实例
     * 
     * @param instance
     */
    public void handleRemoveInstance(PersistenceInstance instance) {
        // Removal depends on the backup list fetched first. Any backup record, for example a list
        // of size 1, shows the backup-task error and drops nothing. Only an empty list leads to
        // the confirm dialog and then InstanceDropInstanceWorker.
        BackupInstance backupInstance = BackupInstance.buildByInstance(instance);
        GetBackupListWorker getBackupListWorker = new GetBackupListWorker(backupInstance);
        getBackupListWorker.setSuccessCallback(result -> {
            // The worker's generic result is cast, without a type check, to a ManagerDataResult
            // holding the backup list.
            ManagerDataResult<List<BackupPersistenceObject>> dataResult = (ManagerDataResult<List<BackupPersistenceObject>>) result;
            List<BackupPersistenceObject> cacheBackupList = dataResult.getData();
            if(cacheBackupList.size()>0) {
                KDialog.error(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.REMOVE_WITH_BACKUP_TASK_TIPS"));
            } else {
                KDialog.confirm(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_REMOVE_CONFIRM"), e -> {
                    InstanceDropInstanceWorker worker = new InstanceDropInstanceWorker(instance);
                    worker.setChangeLoading(this::changeLoading);
                    worker.setSuccessCallback((res) -> {
                        KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"), "");
                        loadRecords();
                    });
                    worker.execute();
                });
            }

        });
        getBackupListWorker.execute();
    }

    /**
     * 处理注销
     * @param instance
     */
    public void handleUnRegisterInstance(PersistenceInstance instance) {
        BackupInstance backupInstance = BackupInstance.buildByInstance(instance);
        GetBackupListWorker getBackupListWorker = new GetBackupListWorker(backupInstance);
        getBackupListWorker.setSuccessCallback(result -> {
            ManagerDataResult<List<BackupPersistenceObject>> dataResult = (ManagerDataResult<List<BackupPersistenceObject>>) result;
            List<BackupPersistenceObject> cacheBackupList = dataResult.getData();
            // With backups present, the confirm warns about the backup tasks; with none, a plain
            // confirm. Both run InstanceDropPersistenceWorker, which keeps the data directory.
            if(cacheBackupList.size()>0) {
                KDialog.confirm(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_UN_REGISTER"), KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.UNREGISTER_WITH_BACKUP_TASK_TIPS"), e -> {
                    InstanceDropPersistenceWorker worker = new InstanceDropPersistenceWorker(instance);
                    worker.setChangeLoading(this::changeLoading);
                    worker.setSuccessCallback((res) -> {
                        KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"), "");
                        loadRecords();
                    });
                    worker.execute();
                });
            } else {
                KDialog.confirm(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_UN_REGISTER_CONFIRM"), e -> {
                    InstanceDropPersistenceWorker worker = new InstanceDropPersistenceWorker(instance);
                    worker.setChangeLoading(this::changeLoading);
                    worker.setSuccessCallback((res) -> {
                        KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"), "");
                        loadRecords();
                    });
                    worker.execute();
                });
            }

        });
        getBackupListWorker.execute();
    }

    /**
     * Backup, restore, and the step after a successful stop in redo recovery all end here. Each
     * opens the sysrman page with a BackupInstance built from the row.
     */
    private void navBackup(PersistenceInstance instance) {
        MainFrame.navPage(SysrmanMainPage.PAGE_KEY, KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.INSTANCE_BACKUP"), 
                                            BackupInstance.buildByInstance(instance));
    }

    private void setInstanceRecords(List<PersistenceInstance> instances) {
        // A null worker result is treated as an empty list, so addRecords still runs and receives
        // zero records.
        if (instances == null) {
            instances = Collections.emptyList();
        }

        List<InstanceRecordData> records = instances.stream().map(this::toTableRecord).collect(Collectors.toList());
        addRecords(records);
    }

    /**
     * Runs for every loaded row and again from updateInstanceRecord, so a refreshed row gets a
     * fresh action set bound to the new PersistenceInstance.
     */
    private InstanceRecordData toTableRecord(PersistenceInstance instance) {
        InstanceRecordData record = new InstanceRecordData();
        record.setId(instance.getId());
        record.setName(instance.getInstanceName());
        record.setDbPort(instance.getPort());
        record.setDbMode(instance.getDbMode());
        // The source PersistenceInstance is kept as the user object alongside the copied display
        // fields.
        record.setUserObject(instance);
        // A null version becomes an empty string; the other fields are copied unchanged.
        record.setVersion(instance.getVersion() == null ? "" : instance.getVersion());
        record.setIsService(instance.isService());
        record.setServiceName(instance.getServiceName());
        record.setStatus(instance.getStatus());
        
        InstanceActionBuilder actionBuilder = new InstanceActionBuilder(instance);
        
        actionBuilder.setOnDetail(this::handleViewInstance);
        actionBuilder.setOnUpdateName(this::handleUpdateInstanceName);
        actionBuilder.setOnConfig(this::handleConfigInstance);
        actionBuilder.setOnConvert(this::handleConvertInstance);
        // Start, stop, service and unservice each ask for confirmation first. The handler runs
        // only from the confirm callback.
        actionBuilder.setOnStart((i) -> 
        KDialog.confirm(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_START_CONFIRM"), (e) -> this.handleStartInstance(i)));
        actionBuilder.setOnStop((i) -> 
        KDialog.confirm(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_STOP_CONFIRM"), (e) -> this.handleStopInstance(i)));
        actionBuilder.setOnService((i) -> 
        KDialog.confirm(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_SERVICE_CONFIRM"), (e) -> this.handleServiceInstance(i)));
        actionBuilder.setOnUnService((i) -> 
        KDialog.confirm(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_UN_SERVICE_CONFIRM"), (e) -> this.handleUnServiceInstance(i)));
        // Delete is refused with a warning when the status equals InstanceStatusEnum.START, and
        // otherwise when the instance is registered as a service. Only when neither holds does it
        // reach handleRemoveInstance and its backup check.
        actionBuilder.setOnDelete((i) -> {
            if(InstanceStatusEnum.START.equals(i.getStatus())) {
                KDialog.warning(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.NOT_DELETE_RUNNING_INSTANCE"));
            } else if(instance.isService()) {
                KDialog.warning(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.NOT_DELETE_SERVICE_INSTANCE"));
            } else {
                this.handleRemoveInstance(i);
            }
        });
        // Unregistering has no status or service check here and goes straight to the backup lookup
        // in handleUnRegisterInstance.
        actionBuilder.setOnRemoveRegister((persistenceInstance) -> this.handleUnRegisterInstance(persistenceInstance));
        actionBuilder.setOnBackup(this::navBackup);
        actionBuilder.setOnRestore(this::navBackup);
        // ConfirmRecoveryDialog receives the instance id and InstanceTypeEnum.SINGLE. On success
        // the list reloads before the message, which is shown over KConsoleGUI.getCurrentFrame()
        // rather than mainFrame.
        actionBuilder.setOnConfirmRecover((i) -> {
            ConfirmRecoveryDialog dialog = new ConfirmRecoveryDialog(i.getId(), InstanceTypeEnum.SINGLE);
            dialog.setOnSuccess((result) -> { 
                loadRecords(); 
                KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS")); 
            });
            dialog.openDialog();
        });
        // Redo recovery asks for confirmation, then stops the instance, and opens the backup page
        // through navBackup only from the stop worker's success callback.
        actionBuilder.setOnRedoRecovery((i) -> KDialog.confirm(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.REDO_RECOVER_TIP"), (e) -> {
            InstanceStopActionWorker worker = new InstanceStopActionWorker(instance);
            worker.setChangeLoading(this::changeLoading);
            worker.setSuccessCallback((result) -> navBackup(i));
            worker.execute();
        }));
        // Copies id, port, data directory and db mode from the row into a new LicenseInstance and
        // navigates to the license page with it, choosing between the cached entry, the credential
        // prompt and direct navigation by li.isStart().
        actionBuilder.setOnLicense((i) -> {
            LicenseInstance li = new LicenseInstance();
            li.setId(i.getId());
            li.setPort(i.getPort());
            li.setDataDirectory(i.getDataDirectory());
            li.setDbMode(i.getDbMode());
            li.setStart(false);

            if(li.isStart()) {
                if(cacheLicenseInstanceMap.containsKey(i.getId())) {
                    MainFrame.navPage(LicenseMainPage.PAGE_KEY, "", cacheLicenseInstanceMap.get(i.getId()));
                } else {
                    InstanceParams params = new InstanceParams();
                    params.setPort(i.getPort());
                    // The credentials returned by the dialog are stored on the LicenseInstance and
                    // cached under the instance id before navigating, so the same id can later
                    // skip the prompt.
                    UsernamePasswordDialog dialog = new UsernamePasswordDialog(true, params, (result) -> {  
                        li.setUsername(result.getUsername());
                        li.setPassword(result.getPassword());
                        cacheLicenseInstanceMap.put(i.getId(), li);

                        MainFrame.navPage(LicenseMainPage.PAGE_KEY, "", li);
                    });
                    dialog.openDialog();
                }
            } else {
                MainFrame.navPage(LicenseMainPage.PAGE_KEY, "", li);
            }
        });

        // build() turns the handlers registered above into the row's action list.
        record.setActions(actionBuilder.build());

        return record;
    }

    /**
     * Lets dialogs that change a single instance refresh just that row through updateRecord,
     * avoiding a full reload via loadRecords.
     */
    private void updateInstanceRecord(PersistenceInstance instance) {
        InstanceRecordData recordData = this.toTableRecord(instance);
        super.updateRecord(recordData);
    }

}
