/*
 * A Swing panel that shows one backup configuration in three stacked sections: a summary of
 * repository path, schedule state, store type and OS user; the scheduled-backup day and hour
 * values; and a table of backup set records. The constructor builds the sections and then starts
 * an asynchronous load that sorts the records by stop time, newest first, keeps them in `records`
 * and hands them to the table. Deleting the backup or switching the schedule runs a worker. For a
 * remote store that does not use scmd, a username/password dialog comes first. Those results go to
 * the owner through the onRemoveBackup and onChangeBackup consumers, while actions on the backup
 * set itself simply reload the table.
 */
package com.mirozo.console.cs.sysrman.backup;

import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.enums.BackupTypeEnum;
import com.mirozo.console.cbb.common.kes.model.BackupSet;
import com.mirozo.console.cbb.common.kes.model.BackupSetRecord;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.sysrman.enums.StoreTypeEnum;
import com.mirozo.console.cbb.sysrman.manage.SysrmanBeanConvert;
import com.mirozo.console.cbb.sysrman.model.RemoveBackupParams;
import com.mirozo.console.cbb.sysrman.model.ScheduleBackupParams;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.sysrman.backup.dialog.BackupDetailDialog;
import com.mirozo.console.cs.sysrman.backup.dialog.ExpireBackupDialog;
import com.mirozo.console.cs.sysrman.backup.dialog.ManualBackupDialog;
import com.mirozo.console.cs.sysrman.backup.dialog.MergeBackupDialog;
import com.mirozo.console.cs.sysrman.backup.dialog.RestoreBackupDialog;
import com.mirozo.console.cs.sysrman.backup.dialog.UpdateTaskParamsDialog;
import com.mirozo.console.cs.sysrman.backup.dialog.UsernamePasswordDialog;
import com.mirozo.console.cs.sysrman.worker.GetBackupSetWorker;
import com.mirozo.console.cs.sysrman.worker.RemoveBackupWorker;
import com.mirozo.console.cs.sysrman.worker.ScheduleBackupWorker;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;
import com.mirozo.swing.button.KLinkButton;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.SimpleConfirmDialog;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.input.KFormItemLabel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class BackupInfoPanel extends JPanel {

    /**
     * Keys given to form.rowItem for the summary rows built in createViewFormPanel.
     */
    private final static String KEY_REPO_DIR = "SYSRMAN.BACKUP.REPO_DIR";
    private final static String KEY_SCHEDULED = "SYSRMAN.BACKUP.SCHEDULED";
    private final static String KEY_STORE_TYPE = "SYSRMAN.BACKUP.STORE_TYPE";
    private final static String KEY_STORE_SYSTEM_USER = "SYSRMAN.BACKUP.SYSTEM_USER";


    /**
     * Keys for the schedule rows built in createScheduleFormPanel; the DAYS keys make the first
     * row and the HOUR keys the second, each in full, diff, incr order.
     */
    private final static String KEY_CROND_FULL_DAYS = "SYSRMAN.BACKUP.CROND_FULL_DAYS";
    private final static String KEY_CROND_DIFF_DAYS = "SYSRMAN.BACKUP.CROND_DIFF_DAYS";
    private final static String KEY_CROND_INCR_DAYS = "SYSRMAN.BACKUP.CROND_INCR_DAYS";

    private final static String KEY_CROND_FULL_HOUR = "SYSRMAN.BACKUP.CROND_FULL_HOUR";
    private final static String KEY_CROND_DIFF_HOUR = "SYSRMAN.BACKUP.CROND_DIFF_HOUR";
    private final static String KEY_CROND_INCR_HOUR = "SYSRMAN.BACKUP.CROND_INCR_HOUR";


    /**
     * The configuration every section reads from. Labels and button texts are computed from it
     * once, at construction, and this panel never re-reads them, so a changed configuration shows
     * only if the owner rebuilds the panel after being notified.
     */
    private final BackupPersistenceObject backup;
    // 选择的备份记录
    private BackupSetRecord selectedBackupRecord;
    /**
     * 备份表格
     */
    private BackupSetTable backupSetTable;
    /**
     * 删除回调
     */
    private Consumer<Object> onRemoveBackup;
    /**
     * 修改备份参数回调
     */
    private Consumer<Object> onChangeBackup;
    //排序后的备份记录
    List<BackupSetRecord> records;

    // 远程用户名密码弹窗
    private UsernamePasswordDialog usernamePasswordDialog;

    /**
     * Layout: viewComponent is a fixed 140-high top block holding the 50-high summary above the
     * 90-high schedule section, and the backup set table panel takes the remaining height below
     * it, with 10-pixel gaps in both SpringLayouts.
     */
    public BackupInfoPanel(BackupPersistenceObject backup) {
        this.backup = backup;
        setLayout(new SpringLayout());
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

        JComponent overViewPanel = createViewFormPanel();
        overViewPanel.setPreferredSize(new Dimension(0, 50));
        overViewPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

        //定时备份参数
        JComponent formPanel = createTitlePanel(
                KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.SCHEDULE_PARAMS"),
                createScheduleFormPanel()
        );
        formPanel.setPreferredSize(new Dimension(0, 90));

        JComponent tablePanel = createTitlePanel(
                KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.BACKUP_SET"),
                createTablePanel()
        );

        JComponent viewComponent = new JPanel(new SpringLayout());
        viewComponent.setOpaque(false);

        viewComponent.add(overViewPanel);
        viewComponent.add(formPanel);

        viewComponent.setPreferredSize(new Dimension(0, 140));
        add(viewComponent);
        add(tablePanel);

        // The first call stacks the summary and schedule panels inside viewComponent; the second
        // stacks that block over the table inside this panel.
        SpringLayoutUtils.topFixedAndBottomAdapt(viewComponent, overViewPanel, formPanel, 10);
        SpringLayoutUtils.topFixedAndBottomAdapt(this, viewComponent, tablePanel, 10);

        // Must run after createTablePanel, because the load's success callback writes into
        // backupSetTable, which is assigned there.
        loadBackupSetTable();

    }

    /**
     * 创建表单主panel
     */
    private JPanel createViewFormPanel() {
        // Builds the summary block: a KForm on the left with the repo path row and a status row,
        // and a 150-wide link panel pinned to the right with "view detail" and "delete backup".
        JPanel contentPanel = new JPanel(new SpringLayout());
        contentPanel.setOpaque(false);
        KForm form = new KForm(new Insets(0, 0, 0, 0));
        form.setLabelWidth(60);
        // A negative row margin pulls the two form rows closer together so they fit the 50-pixel
        // height the constructor gives this panel.
        form.setRowMargin(-10);
        //是否开启定时备份
        String scheduledStatus = backup.isScheduled()
                ? KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.SCHEDULED_STATUS_ON")
                : KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.SCHEDULED_STATUS_OFF");
        StoreTypeEnum tabStoreType = StoreTypeEnum.fromValue(backup.getStoreType());
        form.row(
                form.rowItem(KEY_REPO_DIR, new KFormItemLabel(backup.getRepoPath()),
                        new KFormItemOption().setInputWidth(400))
        );

        form.row(form.rowItem(KEY_SCHEDULED, new KFormItemLabel(scheduledStatus)),
                form.rowItem(KEY_STORE_TYPE, new KFormItemLabel(tabStoreType.getTitle())),
                form.rowItem(KEY_STORE_SYSTEM_USER, new KFormItemLabel(backup.getOsUserName())
                ));

        // 创建右侧按钮面板
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonsPanel.setOpaque(false);
        buttonsPanel.setPreferredSize(new Dimension(150, 20)); // 设置右侧按钮面板的宽度
        // Opens a detail dialog for the same configuration object this panel displays.
        KLinkButton viewButton = new KLinkButton(
                KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.VIEW_DETAIL"),
                e -> new BackupDetailDialog(backup).openDialog()
        );

        buttonsPanel.add(viewButton);

        buttonsPanel.add(Box.createHorizontalStrut(10));


        // Delete flow: a confirmation showing the repository path, then, on confirm, a
        // RemoveBackupParams carrying the backup id, OS user and remote nodes built from the
        // configuration.
        KLinkButton removeButton = new KLinkButton(
                KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.DELETE_BACKUP"),
                e -> {
                    KDialog.confirm(
                            KConsoleGUI.getCurrentFrame(),
                            KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.BACKUP_REMOVE_CONFIRM")
                            + backup.getRepoPath(),
                            new Dimension(350, 180),
                            obj -> {
                                RemoveBackupParams params = new RemoveBackupParams();
                                params.setBackupId(backup.getId());
                                params.setOsUserName(backup.getOsUserName());
                                StoreTypeEnum storeType = StoreTypeEnum.fromValue(backup.getStoreType());
                                // Only the REMOTE store type can lead to the credential dialog;
                                // any other type, or a remote store with scmd enabled, deletes
                                // directly.
                                boolean isRemote = StoreTypeEnum.REMOTE.equals(storeType);
                                // 组装远程节点参数
                                List<RemoteNode> remoteNodes = SysrmanBeanConvert.toRemoteNodes(backup, "");
                                params.setRemoteNodes(remoteNodes);
                                // Remote without scmd: the UsernamePasswordDialog gets the params
                                // and passes a params object back to its callback, which is cast
                                // to RemoveBackupParams before the worker runs.
                                if (isRemote && !backup.isUseScmd()) {
                                    // 输入密码弹窗
                                    usernamePasswordDialog = new UsernamePasswordDialog(params, backupParams -> {
                                        RemoveBackupWorker worker = new RemoveBackupWorker((RemoveBackupParams) backupParams);
                                        // On success the owner's onRemoveBackup runs on a new
                                        // thread, so this callback does not wait for it, then the
                                        // credential dialog closes and a success message is shown.
                                        worker.setSuccessCallback(result -> {
                                            new Thread(() -> {
                                                if (onRemoveBackup != null) {
                                                    onRemoveBackup.accept(result);
                                                }
                                            }).start();
                                            usernamePasswordDialog.closeDialog();
                                            KDialog.success(
                                                    KConsoleGUI.mainFrame,
                                                    KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS")
                                            );
                                        });
                                        // On failure the dialog stays open and its buttons are
                                        // enabled again, so the user can correct the input and
                                        // retry.
                                        worker.setErrorCallback(result -> {
                                            usernamePasswordDialog.setButtonsEnable(true);
                                        });
                                        worker.execute();
                                    });
                                    usernamePasswordDialog.open();
                                } else {
                                    // Direct path: no credential prompt; the same success handling
                                    // runs, minus closing a dialog.
                                    RemoveBackupWorker worker = new RemoveBackupWorker(params);
                                    worker.setSuccessCallback(result -> {
                                        new Thread(() -> {
                                            if (onRemoveBackup != null) {
                                                onRemoveBackup.accept(result);
                                            }
                                        }).start();
                                        KDialog.success(
                                                KConsoleGUI.mainFrame,
                                                KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS")
                                        );
                                    });
                                    worker.execute();
                                }

                            });
                });
        buttonsPanel.add(removeButton);


        contentPanel.add(form);
        contentPanel.add(buttonsPanel);

        // The form stretches from the panel's west edge to the buttons' west edge, and the button
        // panel is pinned to the east edge at its preferred 150 width, so the form gets all the
        // remaining width.
        SpringLayout sl = (SpringLayout) contentPanel.getLayout();

        // 约束 KForm 占据左侧和底部，但不遮挡右侧面板
        sl.putConstraint(SpringLayout.WEST, form, 0, SpringLayout.WEST, contentPanel);
        sl.putConstraint(SpringLayout.EAST, form, 0, SpringLayout.WEST, buttonsPanel);
        sl.putConstraint(SpringLayout.NORTH, form, 0, SpringLayout.NORTH, contentPanel);
        sl.putConstraint(SpringLayout.SOUTH, form, 0, SpringLayout.SOUTH, contentPanel);

        // 约束右侧面板固定在右侧
        sl.putConstraint(SpringLayout.NORTH, buttonsPanel, 0, SpringLayout.NORTH, contentPanel);
        sl.putConstraint(SpringLayout.EAST, buttonsPanel, 0, SpringLayout.EAST, contentPanel);
        sl.putConstraint(SpringLayout.SOUTH, buttonsPanel, 0, SpringLayout.SOUTH, contentPanel);

        return contentPanel;
    }


    // 定时备份参数面板
    private JPanel createScheduleFormPanel() {


        // Builds the schedule section: two read-only rows of day and hour values beside a
        // right-hand link panel laid out the same way as the summary block.
        JPanel contentPanel = new JPanel(new SpringLayout());
        contentPanel.setOpaque(false);
        KForm form = new KForm(new Insets(0, 0, 0, 0));
        // Wider labels than the summary form (120 against 60), for the longer schedule captions.
        form.setLabelWidth(120);
        form.setRowMargin(-10);

        form.row(
                form.rowItem(KEY_CROND_FULL_DAYS, new KFormItemLabel(String.valueOf(backup.getCrondFullDays()))),
                form.rowItem(KEY_CROND_DIFF_DAYS, new KFormItemLabel(String.valueOf(backup.getCrondDiffDays()))),
                form.rowItem(KEY_CROND_INCR_DAYS, new KFormItemLabel(String.valueOf(backup.getCrondIncrDays())))
        );

        form.row(
                form.rowItem(KEY_CROND_FULL_HOUR, new KFormItemLabel(String.valueOf(backup.getCrondFullHour()))),
                form.rowItem(KEY_CROND_DIFF_HOUR, new KFormItemLabel(String.valueOf(backup.getCrondDiffHour()))),
                form.rowItem(KEY_CROND_INCR_HOUR, new KFormItemLabel(String.valueOf(backup.getCrondIncrHour())))
        );


        // 创建右侧按钮面板
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonsPanel.setOpaque(false);
        buttonsPanel.setPreferredSize(new Dimension(150, 20)); // 设置右侧按钮面板的宽度


        // The link names the opposite of the current state: "turn off" while scheduled, "turn on"
        // otherwise.
        String scheduledButtonText = backup.isScheduled()
                ? KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.OFF_SCHEDULED")
                : KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.ON_SCHEDULED");
        // Toggle flow: builds ScheduleBackupParams from the configuration and sends it to
        // ScheduleBackupWorker, either after credentials (remote without scmd) or after a
        // start/stop confirmation.
        KLinkButton scheduledButton = new KLinkButton(
                scheduledButtonText,
                e -> {
                    ScheduleBackupParams params = new ScheduleBackupParams();
                    params.setBackupId(backup.getId());
                    params.setOsUserName(backup.getOsUserName());
                    StoreTypeEnum storeType = StoreTypeEnum.fromValue(backup.getStoreType());
                    boolean isRemote = StoreTypeEnum.REMOTE.equals(storeType);
                    // A single node wrapped by Arrays.asList, which gives a fixed-size list; the
                    // delete flow uses toRemoteNodes instead.
                    List<RemoteNode> remoteNodes = Arrays.asList(SysrmanBeanConvert.toRemoteNode(backup, ""));
                    params.setRemoteNodes(remoteNodes);
                    // On the credential path no separate start/stop confirmation is shown; the
                    // credential dialog itself is the confirmation step.
                    if (isRemote && !backup.isUseScmd()) {
                        usernamePasswordDialog = new UsernamePasswordDialog(params, backupParams -> {
                            ScheduleBackupWorker worker = new ScheduleBackupWorker((ScheduleBackupParams) backupParams);
                            // Success notifies onChangeBackup on a new thread, then closes the
                            // credential dialog and shows a success message.
                            worker.setSuccessCallback(result -> {
                                new Thread(() -> {
                                    if (onChangeBackup != null) {
                                        onChangeBackup.accept(result);
                                    }
                                }).start();
                                usernamePasswordDialog.closeDialog();
                                KDialog.success(
                                        KConsoleGUI.mainFrame,
                                        KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS")
                                );
                            });
                            // Failure re-enables the credential dialog's buttons and leaves it
                            // open for another attempt.
                            worker.setErrorCallback(result -> {
                                usernamePasswordDialog.setButtonsEnable(true);
                            });
                            worker.execute();
                        });
                        usernamePasswordDialog.open();
                    } else {
                        // The confirmation text matches the action about to happen: the stop text
                        // when scheduled, the start text otherwise.
                        String key = backup.isScheduled()
                                ? "SYSRMAN.TEXT.BACKUP_STOP_SCHEDULE"
                                : "SYSRMAN.TEXT.BACKUP_START_SCHEDULE";
                        String text = KConsoleResourceBundleUtils.getI18nStr(key);
                        SimpleConfirmDialog.confirmAndWait(
                                KConsoleGUI.getCurrentFrame(),
                                text, obj -> {
                                    SimpleConfirmDialog dialog = (SimpleConfirmDialog) obj;
                                    // Buttons are disabled while the worker runs, so the confirm
                                    // button cannot start a second toggle before the first
                                    // finishes.
                                    dialog.setButtonsEnable(false);
                                    ScheduleBackupWorker worker = new ScheduleBackupWorker(params);
                                    worker.setSuccessCallback(result -> {
                                        new Thread(() -> {
                                            if (onChangeBackup != null) {
                                                onChangeBackup.accept(result);
                                            }
                                        }).start();
                                        dialog.closeDialog();
                                        KDialog.success(
                                                KConsoleGUI.mainFrame,
                                                KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS")
                                        );
                                    });
                                    // Failure re-enables the buttons and then closes the
                                    // confirmation anyway, so the user must click the link again
                                    // to retry.
                                    worker.setErrorCallback(error -> {
                                        dialog.setButtonsEnable(true);
                                        dialog.closeDialog();
                                    });
                                    worker.execute();
                                }
                        );
                    }

                });
        buttonsPanel.add(scheduledButton);
        buttonsPanel.add(Box.createHorizontalStrut(5));
        // The edit link is added only when scheduling is on at construction time.
        if (backup.isScheduled()) {

            KLinkButton changeScheduleParamsButton = new KLinkButton(
                    KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CHANGE_SCHEDULED_PARAMS"),
                    e -> {
                        UpdateTaskParamsDialog updateTaskParamsDialog = new UpdateTaskParamsDialog(backup);
                        // This success callback calls onChangeBackup on the current thread, unlike
                        // the toggle flow, which starts a new thread.
                        updateTaskParamsDialog.setOnSuccess(result -> {
                            if (onChangeBackup != null) {
                                onChangeBackup.accept(result);
                            }
                        });
                        updateTaskParamsDialog.open();
                    }
            );
            buttonsPanel.add(changeScheduleParamsButton);
        }


        contentPanel.add(form);
        contentPanel.add(buttonsPanel);

        SpringLayout sl = (SpringLayout) contentPanel.getLayout();

        // 约束 KForm 占据左侧和底部，但不遮挡右侧面板
        sl.putConstraint(SpringLayout.WEST, form, 0, SpringLayout.WEST, contentPanel);
        sl.putConstraint(SpringLayout.EAST, form, 0, SpringLayout.WEST, buttonsPanel);
        sl.putConstraint(SpringLayout.NORTH, form, 0, SpringLayout.NORTH, contentPanel);
        sl.putConstraint(SpringLayout.SOUTH, form, 0, SpringLayout.SOUTH, contentPanel);

        // 约束右侧面板固定在右侧
        sl.putConstraint(SpringLayout.NORTH, buttonsPanel, 0, SpringLayout.NORTH, contentPanel);
        sl.putConstraint(SpringLayout.EAST, buttonsPanel, 0, SpringLayout.EAST, contentPanel);
        sl.putConstraint(SpringLayout.SOUTH, buttonsPanel, 0, SpringLayout.SOUTH, contentPanel);
        return contentPanel;
    }



    /**
     * Builds the backup-set section: a 25-high toolbar with action buttons on the left and a
     * refresh label on the right, above the BackupSetTable, which fills the remaining height.
     */
    private JPanel createTablePanel() {
        JPanel topPanel = new JPanel(new SpringLayout());
        topPanel.setOpaque(false);
        topPanel.setPreferredSize(new Dimension(0, 25));
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonsPanel.setOpaque(false);


        KButton[] buttons = {
                createButton(
                        KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.MANUAL_BACKUP"),
                        e -> {
                            // Manual backup reloads the table on success, so the new record
                            // appears without a manual refresh.
                            ManualBackupDialog dialog = new ManualBackupDialog(backup);
                            dialog.setOnSuccess(result -> {
                                loadBackupSetTable();
                            });
                            dialog.open();

                        }
                ),
                createButton(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.MERGE_BACKUP_SET"),
                        e -> {
                            // Merge needs a selected row; the selection comes from the table
                            // callback registered below.
                            if (selectedBackupRecord == null) {
                                KDialog.error(
                                        KConsoleGUI.getCurrentFrame(),
                                        KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.ERROR.NO_SELECTED_BACKUP_RECORD")
                                );
                                return;
                            }
                            // Only incremental records can be merged; a full or differential
                            // selection shows an error and stops.
                            if (!BackupTypeEnum.INCR.equals(selectedBackupRecord.getBackupType())) {
                                KDialog.error(
                                        KConsoleGUI.getCurrentFrame(),
                                        KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.ERROR.NO_INCR_BACKUP_RECORD")
                                );
                                return;
                            }
                            // The dialog receives the whole sorted record list along with the
                            // selected incremental record.
                            MergeBackupDialog dialog =
                                    new MergeBackupDialog(records,
                                            backup, selectedBackupRecord);
                            dialog.setOnSuccess(result -> {
                                loadBackupSetTable();
                            });
                            dialog.open();
                        }),
                createButton(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CLEAR_BACKUP_SET"),
                        e -> {
                            // Clearing expired sets reloads the table on success, like manual
                            // backup and merge.
                            ExpireBackupDialog dialog = new ExpireBackupDialog(backup);
                            dialog.setOnSuccess(result -> {
                                loadBackupSetTable();
                            });
                            dialog.open();
                        }),
                createButton(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.RESTORE_BACKUP_SET"),
                        e -> {
                            // Restore takes only the backup id and instance data directory and
                            // sets no success callback, so the table is not reloaded after a
                            // restore.
                            RestoreBackupDialog dialog = new RestoreBackupDialog(backup.getId(), backup.getInstanceDataDir());
                            dialog.openDialog();
                        }),

        };
        // Puts a 10-pixel strut between buttons but not after the last one; for the four buttons
        // that is three struts.
        for (int i = 0; i < buttons.length; i++) {
            buttonsPanel.add(buttons[i]);
            if (i < buttons.length - 1) {
                buttonsPanel.add(Box.createHorizontalStrut(10));
            }
        }
        JLabel refreshLabel = createRefreshBtn();
        SpringLayoutUtils.leftAdaptAndRightFixed(topPanel, buttonsPanel, refreshLabel, 10);
        // The table is created here, and it must exist before the constructor calls
        // loadBackupSetTable.
        backupSetTable = new BackupSetTable(backup);
        // Keeps the last selected row for the merge check; it stays null until a row is selected.
        backupSetTable.setOnSelectedRecord(record -> {
            selectedBackupRecord = record;
        });


        // Removing a record from inside the table triggers a full reload instead of editing the
        // list in place.
        backupSetTable.setOnRemoveCallback(record -> {
            //刷新表格
            loadBackupSetTable();
        });

        JPanel contentPanel = new JPanel(new SpringLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 10));
        contentPanel.setOpaque(false);
        SpringLayoutUtils.topFixedAndBottomAdapt(contentPanel, topPanel, backupSetTable, 5);
        return contentPanel;

    }

    /**
     * 加载备份集表格
     */
    private void loadBackupSetTable() {
        // Fetches the backup set for this configuration's id asynchronously; the table is filled
        // only in the success callback, and nothing is done on failure here.
        GetBackupSetWorker worker = new GetBackupSetWorker(backup.getId());
        worker.setSuccessCallback(result -> {
            // The worker delivers an untyped result, which is cast to ManagerDataResult<BackupSet>
            // to reach the records.
            ManagerDataResult<BackupSet> dataResult = (ManagerDataResult<BackupSet>) result;
            BackupSet backupSet = dataResult.getData();
            // The comparator compares r2 before r1, so the sort is descending by stop timestamp:
            // stops 100, 300, 200 become 300, 200, 100. `records` is replaced with a new list on
            // every load, and the merge dialog receives whichever list is current.
            records = backupSet.getRecords().stream().sorted((r1, r2)
                    -> Long.compare(r2.getStopTimestamp(), r1.getStopTimestamp())).collect(Collectors.toList());
            backupSetTable.setRecords(records);
        });
        worker.execute();
    }

    /**
     * A label used as a refresh button: a 15×15 refresh icon with translated text, a hand cursor
     * on hover, and a click that reloads the table.
     */
    private JLabel createRefreshBtn() {
        //创建刷新按钮 图标refresh   text 刷新
        Icon icon = Icons.getRefresh(15, 15);

        JLabel refreshBtn = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.REFRESH"));
        refreshBtn.setIcon(icon);

        refreshBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // MouseAdapter has no setCursor or repaint, so these calls resolve to the
                // enclosing BackupInfoPanel, and the cursor is set on the whole panel while the
                // pointer is over the label.
                setCursor(Cursor.getDefaultCursor());
                repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                repaint();
            }
        });
        // A separate listener handles clicks; any click on the label starts a new load, even if
        // one is already running.
        refreshBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                loadBackupSetTable();
            }

        });
        return refreshBtn;
    }

    /**
     * Every toolbar button is a PRIMARY KButton fixed at 80×20, with the given consumer run on
     * click.
     */
    private KButton createButton(String text, Consumer<Object> onClick) {
        KButton button = new KButton(text, KButtonType.PRIMARY);
        button.setPreferredSize(new Dimension(80, 20));
        button.onClick(onClick);
        return button;
    }

    /**
     * Wraps a section in an 18-high title bar fixed at the top, with the subpanel filling the
     * rest.
     */
    private JComponent createTitlePanel(String title, JComponent subPanel) {
        JPanel contentPanel = new JPanel(new SpringLayout());
        contentPanel.setOpaque(false);
        JComponent titlePanel = createTitleComp(title);
        titlePanel.setPreferredSize(new Dimension(0, 18));
        // Sets a 5-pixel top and left inset on the subpanel, replacing any border it had.
        subPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
        SpringLayoutUtils.topFixedAndBottomAdapt(contentPanel, titlePanel, subPanel, 0);
        return contentPanel;
    }

    /**
     * The title bar: a 5×18 solid color block, a 5-pixel gap, then the title text, left-aligned
     * with no flow gaps.
     */
    private JComponent createTitleComp(String title) {
        JPanel container = new JPanel();
        container.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        container.setOpaque(false);

        // 创建一个小的 block
        JPanel block = new JPanel();
        block.setPreferredSize(new Dimension(5, 18));
        block.setBackground(new Color(184, 28, 34));
        // 创建标题
        JLabel titleLabel = new JLabel(title);

        // 将 block 和 标题添加到容器
        container.add(block);
        container.add(Box.createHorizontalStrut(5)); // 添加一些间距
        container.add(titleLabel);

        return container;
    }

    /**
     * Called on a new thread after a successful delete, with the worker's result; when null, no
     * one is notified.
     */
    public void setOnRemoveBackup(Consumer<Object> onRemoveBackup) {
        this.onRemoveBackup = onRemoveBackup;
    }

    /**
     * Called after a schedule toggle (on a new thread) or a parameter update (on the dialog's
     * callback thread); when null, these changes go unreported.
     */
    public void setOnChangeBackup(Consumer<Object> onChangeBackup) {
        this.onChangeBackup = onChangeBackup;
    }
}
