/*
 * Shows the saved repository nodes as table rows and offers deploy, view-detail, connection-check
 * and uninstall actions for them. loadRecords asks SysrmanRepoNodeManager for the stored nodes and
 * turns each persistence object into a RepoNodeRecord through toRecord. Each record carries its
 * own action list. The deploy and uninstall flows take a callback that calls loadRecords again, so
 * the table is rebuilt after either one finishes.
 */
package com.mirozo.console.cs.sysrman.repo;

import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanRepoNodeManager;
import com.mirozo.console.cbb.sysrman.model.RepoNode;
import com.mirozo.console.cbb.sysrman.persistence.RepoNodePersistenceObject;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.dialog.SSHPasswordDialog;
import com.mirozo.console.cs.common.page.AbstractRecordList;
import com.mirozo.console.cs.common.table.model.RecordAction;
import com.mirozo.console.cs.common.table.model.TableColumn;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.sysrman.backup.BackupInstance;
import com.mirozo.console.cs.sysrman.worker.CheckSavedRepoNodeWorker;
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

public class RepoNodeList extends AbstractRecordList {

    /**
     * The instance handed to DeployRepoFrame when the deploy button is pressed; this class does
     * not read it otherwise.
     */
    private BackupInstance backupInstance;

    /**
     * Loads rows right away, so the table fills as soon as the list is created.
     */
    public RepoNodeList(BackupInstance backupInstance) {
        this.backupInstance = backupInstance;
        loadRecords();
    }

    @Override
    protected List<TableColumn> supplyTableColumns() {
        return Arrays.asList(
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.HOST"), "host", 110),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.USER"), "user", 60),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.CONNECT_TYPE"), "connectType", 90),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.PORT"), "port", 70),
                new TableColumn(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.CREATE_TIME"), "createDate", 100)
        );
    }

    @Override
    protected void loadRecords() {
        // The loading state is set at once, while the fetch below is queued as a later task on the
        // Swing event thread, so the indicator is already showing when the fetch starts.
        changeLoading(new LoadingData(true, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.LOADING")));
        SwingUtilities.invokeLater(() -> {
            SysrmanRepoNodeManager securecmddManager = SpringUtils.getBean(SysrmanRepoNodeManager.class);
            List<RepoNodeRecord> records = securecmddManager.getRepoNodes().stream()
                    .map(this::toRecord)
                    .collect(Collectors.toList());
            // Replaces every row with a fresh mutable copy of the mapped list, so a reload after
            // deploy or uninstall never keeps stale rows.
            tableList.setRecords(new ArrayList<>(records));
            changeLoading(new LoadingData(false, ""));
        });
    }

    @Override
    protected List<KButton> supplyButtons() {
        KButton deployButton = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DEPLOY"),
                KButtonType.PRIMARY);
        deployButton.setPreferredSize(new Dimension(80, 25));
        // The reload callback ignores its argument and rereads the whole node list.
        deployButton.onClick(e -> openFrame(new DeployRepoFrame(backupInstance, router -> loadRecords())));
        return Collections.singletonList(deployButton);
    }

    private RecordAction createDetailAction() {
        return new RecordAction(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.VIEW_DETAIL"), record -> {
            RepoNodeRecord repoRecord = (RepoNodeRecord) record;
            new RepoDetailDialog().openDialog(repoRecord);
        });
    }

    /**
     * The check action depends on the connection type: SECURECMDD nodes are checked straight away
     * with an empty password, and every other type first asks for an SSH password.
     */
    private RecordAction createTestAction() {
        return new RecordAction(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CHECK"), record -> {
            RepoNodeRecord repoRecord = (RepoNodeRecord) record;
            ConnectTypeEnum connectType = ConnectTypeEnum.fromValue(repoRecord.getConnectType());
            if (ConnectTypeEnum.SECURECMDD.equals(connectType)) {
                checkRepoNode(repoRecord, "");
            } else {
                // The check starts only from the dialog's callback, so nothing runs until the user
                // submits a password.
                new SSHPasswordDialog(password -> checkRepoNode(repoRecord, password))
                        .openDialog(repoRecord.getHost(), repoRecord.getUser(), repoRecord.getPort());
            }
        });
    }

    /**
     * Rebuilds a RepoNode from the row's displayed fields and runs CheckSavedRepoNodeWorker on it,
     * routing the worker's loading state to this list's indicator.
     */
    private void checkRepoNode(RepoNodeRecord record, String password) {
        RepoNode node = toCheckRepoNode(record);
        node.setPassword(password);
        CheckSavedRepoNodeWorker worker = new CheckSavedRepoNodeWorker(node);
        worker.setChangeLoading(this::changeLoading);
        // Success shows a dialog with an empty message; this method wires no failure callback.
        worker.setSuccessCallback(result -> KDialog.success(KConsoleGUI.getCurrentFrame(), ""));
        worker.execute();
    }

    private RecordAction createUninstallAction() {
        return new RecordAction(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.UNINSTALL"), record -> {
            RepoNodeRecord repoRecord = (RepoNodeRecord) record;
            new UninstallRepoDialog(repoRecord, result -> loadRecords()).openDialog();
        });
    }

    /**
     * Copies the stored fields into a row. The port becomes a string for display, and
     * toCheckRepoNode parses it back for connection checks.
     */
    private RepoNodeRecord toRecord(RepoNodePersistenceObject po) {
        RepoNodeRecord record = new RepoNodeRecord();
        record.setId(po.getId());
        record.setHost(po.getHost());
        record.setUser(po.getUser());
        record.setConnectType(po.getConnectType());
        record.setPort(String.valueOf(po.getPort()));
        record.setServerDir(po.getServerDir());
        record.setCreateTime(po.getCreateTime());
        // The date column keeps the first ten characters of the stored creation time; a null or
        // blank time gives an empty date.
        String createDate = StringUtils.isNotBlank(po.getCreateTime()) ? po.getCreateTime().substring(0, 10) : "";
        record.setCreateDate(createDate);
        // Each row gets new action objects, and every action receives its row as a callback
        // argument rather than capturing it.
        record.setActions(Arrays.asList(createDetailAction(), createTestAction(), createUninstallAction()));
        return record;
    }

    /**
     * Builds only host, user, port and connection type; checkRepoNode sets the password
     * afterwards.
     */
    private RepoNode toCheckRepoNode(RepoNodeRecord record) {
        RepoNode node = new RepoNode();
        node.setHost(record.getHost());
        node.setUser(record.getUser());
        node.setPort(Integer.parseInt(record.getPort()));
        node.setConnectType(ConnectTypeEnum.fromValue(record.getConnectType()));
        return node;
    }
}
