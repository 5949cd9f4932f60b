/*
 * Shows securecmdd nodes as a table and wires each row to the dialogs and worker that act on it.
 * loadRecords fetches node details from the SecurecmddManager bean, turns each one into a
 * SecurecmddRecord through toRecord, and hands them to the inherited tableList. toRecord also
 * picks which actions a row offers, based on the node's status and on how it was added. Every
 * dialog and the remove worker call loadRecords again when they succeed, so after any change the
 * table is rebuilt from the manager rather than edited in place.
 */
package com.mirozo.console.cs.securecmdd;

import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.securecmdd.SecurecmddManager;
import com.mirozo.console.cbb.securecmdd.enums.FromTypeEnum;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddDetail;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.page.AbstractRecordList;
import com.mirozo.console.cs.common.table.model.RecordAction;
import com.mirozo.console.cs.common.table.model.TableColumn;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.securecmdd.dialog.AddSecurecmddDialog;
import com.mirozo.console.cs.securecmdd.dialog.SecurecmddDetailDialog;
import com.mirozo.console.cs.securecmdd.dialog.StartSecurecmddDialog;
import com.mirozo.console.cs.securecmdd.dialog.StopSecurecmddDialog;
import com.mirozo.console.cs.securecmdd.dialog.UninstallSecurecmddDialog;
import com.mirozo.console.cs.securecmdd.worker.RemoveSecurecmddWorker;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.loading.LoadingData;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

public class SecurecmddList extends AbstractRecordList {

    /**
     * Loads once on construction, so the table fills even before any page asks for a reload.
     */
    public SecurecmddList() {
        loadRecords();
    }

    @Override
    protected List<TableColumn> supplyTableColumns() {
        // The second argument of each column is the record property it reads, and the number is
        // the column width. Only the status column has a custom renderer, the inherited
        // statusColumnRender.
        return Arrays.asList(
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.HOST"), "host", 120),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.USER"), "user", 60),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.PORT"), "scmdPort", 70),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.FROM_TYPE"), "fromType", 70),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.RUNNING_STATUS"),
                        "status", 100, this::statusColumnRender)
        );
    }

    @Override
    protected void loadRecords() {
        // The loading overlay goes up first. The fetch is queued with invokeLater, so it runs on
        // the Swing event thread after the current event finishes, and the overlay is cleared only
        // after the table has its new rows.
        changeLoading(new LoadingData(true, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.LOADING")));
        SwingUtilities.invokeLater(() -> {
            SecurecmddManager securecmddManager = SpringUtils.getBean(SecurecmddManager.class);
            // Each call builds brand-new records with fresh action objects. An empty node list
            // leaves the table empty.
            List<SecurecmddRecord> records = securecmddManager.getSecurecmddNodes()
                    .stream().map(this::toRecord)
                    .collect(Collectors.toList());
            // The rows are copied into a new ArrayList, so the table gets its own list.
            tableList.setRecords(new ArrayList<>(records));
            changeLoading(new LoadingData(false, ""));
        });
    }

    @Override
    protected List<KButton> supplyButtons() {
        KButton deployButton = new KButton(KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.DEPLOY"),
                KButtonType.PRIMARY);
        deployButton.setPreferredSize(new Dimension(140, 25));
        // Each click makes a new dialog, and a successful deploy or registration reloads the list.
        deployButton.onClick(e -> {
            AddSecurecmddDialog dialog = new AddSecurecmddDialog();
            dialog.setSuccessCallback((result) -> loadRecords());
            dialog.openDialog();
        });
        return Collections.singletonList(deployButton);
    }

    private RecordAction createDetailAction() {
        // No success callback is set here, so viewing details never reloads the list.
        return new RecordAction(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.VIEW_DETAIL"), (record) -> {
            SecurecmddRecord securecmddRecord = (SecurecmddRecord) record;
            SecurecmddDetailDialog detailDialog = new SecurecmddDetailDialog();
            detailDialog.openDialog(securecmddRecord);
        });
    }

    private RecordAction createStartAction() {
        // Start and stop follow the same pattern: build the dialog for this row, then reload the
        // list on success.
        return new RecordAction(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.START"), (record) -> {
            SecurecmddRecord securecmddRecord = (SecurecmddRecord) record;
            StartSecurecmddDialog startSecurecmddDialog = new StartSecurecmddDialog(securecmddRecord);
            startSecurecmddDialog.setSuccessCallback((result) -> loadRecords());
            startSecurecmddDialog.openDialog();
        });
    }

    private RecordAction createStopAction() {
        return new RecordAction(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.STOP"), (record) -> {
            SecurecmddRecord securecmddRecord = (SecurecmddRecord) record;
            StopSecurecmddDialog dialog = new StopSecurecmddDialog(securecmddRecord);
            dialog.setSuccessCallback((result) -> loadRecords());
            dialog.openDialog();
        });
    }

    private RecordAction createUninstallAction() {
        return new RecordAction(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.UNINSTALL"), (record) -> {
            SecurecmddRecord securecmddRecord = (SecurecmddRecord) record;
            // Checks the status stored on the row when it was built. A running node must first be
            // stopped through the stop action, and in that case an error is shown and no dialog
            // opens.
            if (InstanceStatusEnum.START.equals(record.getStatus())) {
                KDialog.error(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.STARTING_NOT_ALLOW_UNINSTALL"));
                return;
            }
            UninstallSecurecmddDialog uninstallSecurecmddDialog = new UninstallSecurecmddDialog(securecmddRecord);
            uninstallSecurecmddDialog.setSuccessCallback((result) -> loadRecords());
            uninstallSecurecmddDialog.openDialog();
        });
    }

    private RecordAction createRemoveAction() {
        return new RecordAction(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DELETE"), (record) -> {
            // Offered only for nodes not added by deployment (see toRecord). Nothing runs unless
            // the confirm callback fires, and unlike uninstall there is no status check.
            KDialog.confirm(KConsoleGUI.getCurrentFrame(),
                    KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.REMOVE_CONFIRM_TITLE"), KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.REMOVE_CONFIRM_CONTENT"),
                    (action) -> {
                        RemoveSecurecmddWorker removeSecurecmddWorker = new RemoveSecurecmddWorker(record.getId());
                        // The worker drives this list's loading overlay, and its success path
                        // reloads the table before showing the success message.
                        removeSecurecmddWorker.setChangeLoading(this::changeLoading);
                        removeSecurecmddWorker.setSuccessCallback((result) -> {
                            loadRecords();
                            KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.REMOVE_SUCCESS"));
                        });
                        removeSecurecmddWorker.execute();
                    });
        });
    }

    /**
     * Maps one SecurecmddDetail to a table row, converting both ports to strings with
     * String.valueOf.
     */
    private SecurecmddRecord toRecord(SecurecmddDetail po) {
        SecurecmddRecord record = new SecurecmddRecord();
        record.setId(po.getId());
        record.setHost(po.getHost());
        record.setUser(po.getUser());
        record.setSshPort(String.valueOf(po.getSshPort()));
        record.setScmdPort(String.valueOf(po.getScmdPort()));
        record.setBinDir(po.getBinDir());
        record.setDeployDir(po.getDeployDir());
        record.setStatus(po.getStatus());
        record.setRemark(po.getRemark());
        // The from type is stored as its title for display, but the enum itself is kept here to
        // choose the remove action below.
        FromTypeEnum fromType = FromTypeEnum.fromValue(po.getFromType());
        record.setFromType(fromType.getTitle());
        // A blank creation time leaves both time fields unset. Otherwise the first ten characters
        // of the creation time become the create date.
        if (StringUtils.isNotBlank(po.getCreateTime())) {
            record.setCreateTime(po.getCreateTime());
            record.setCreateDate(po.getCreateTime().substring(0, 10));
        }

        // For example, a node with status START and from type DEPLOY gets Detail, Stop and
        // Uninstall, while a node that is not running and not deployed gets Detail, Start and
        // Delete.
        RecordAction statusAction = InstanceStatusEnum.START.equals(po.getStatus())
                ? createStopAction() : createStartAction();
        RecordAction removeAction = FromTypeEnum.DEPLOY.equals(fromType)
                ? createUninstallAction() : createRemoveAction();
        record.setActions(Arrays.asList(createDetailAction(),
                statusAction,
                removeAction
        ));
        return record;
    }

}
