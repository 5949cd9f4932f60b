/*
 * Builds the configuration step of a backup-creation wizard as two tabs, a basic form and an
 * advanced form, that are prefilled from a shared CreateBackupParams and written back into it. The
 * constructor keeps the params and cluster IP list and derives the repository server directory.
 * initUI then builds both forms and the tabs, initData copies params into the fields, verification
 * validates basic then advanced, and savePageData copies the fields back into the params. initUI
 * must run before the other three, because it assigns basicForm, advancedForm and tabPane. Change
 * listeners on each form show or hide groups of items as the store type, connection type, schedule
 * flag and continue-incremental flag change. The S3 and repo-node validation rules read the
 * current store type when they run, so items in a hidden group do not block validation.
 */
package com.mirozo.console.cs.sysrman.backup;

import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.kes.enums.BackupCompressTypeEnum;
import com.mirozo.console.cbb.common.kes.enums.BackupDbStyleEnum;
import com.mirozo.console.cbb.common.kes.enums.BackupIncrTypeEnum;
import com.mirozo.console.cbb.sysrman.enums.StoreTypeEnum;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cbb.sysrman.model.RepoNode;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemVarNameField;
import com.mirozo.console.cs.sysrman.backup.dialog.CreateBackupUserDialog;
import com.mirozo.console.cs.sysrman.repo.KFormItemRepoNodes;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemCheckBox;
import com.mirozo.swing.form.input.KFormItemComboBox;
import com.mirozo.swing.form.input.KFormItemNumberField;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.form.input.KFormItemRadio;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.form.input.KFormItemTextFieldButton;
import com.mirozo.swing.form.input.KFormItemTextFieldButtonOptions;
import com.mirozo.swing.layout.foot.FooterAction;
import com.mirozo.swing.radio.KRadioItem;
import com.mirozo.swing.tab.KTabbedPane;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Wizard page holding the backup parameters; its forms are keyed by the string constants below,
 * and the same key is used to register an item, set its value and read it back.
 */
public class CreateBackupConfigPage extends AbstractActionPage {

    /**
     * Item keys for the basic form; each must match between the item() registration and the later
     * set/get calls, or the value is never read or written.
     */
    private final static String KEY_STANZA_NAME = "SYSRMAN.BACKUP.STANZA_NAME";
    private final static String KEY_STORE_TYPE = "SYSRMAN.BACKUP.STORE_TYPE";
    public final static String KEY_CONNECT_TYPE = "SYSRMAN.REPO.CONNECT_TYPE";
    private final static String KEY_DB_NODE = "SYSRMAN.BACKUP.DB_NODE";
    private final static String KEY_REPO_NODE = "SYSRMAN.BACKUP.REPO_NODE";
    private final static String KEY_ENABLE_SCHEDULED = "SYSRMAN.BACKUP.ENABLE_SCHEDULED";
    private final static String KEY_S3_BUCKET = "SYSRMAN.BACKUP.S3_BUCKET";
    private final static String KEY_S3_ENDPOINT = "SYSRMAN.BACKUP.S3_ENDPOINT";
    private final static String KEY_S3_REGION = "SYSRMAN.BACKUP.S3_REGION";
    private final static String KEY_S3_KEY = "SYSRMAN.BACKUP.S3_KEY";
    private final static String KEY_S3_SECRET = "SYSRMAN.BACKUP.S3_SECRET";
    private final static String KEY_DB_USER = "SYSRMAN.BACKUP.DB_USER";
    private final static String KEY_OS_USER = "SYSRMAN.BACKUP.OS_USER";
    private final static String KEY_REPO_DIR = "SYSRMAN.BACKUP.REPO_DIR";
    private final static String KEY_REPO_DISK_CHECK_WARN = "SYSRMAN.BACKUP.REPO_DISK_CHECK_WARN";
    private final static String KEY_REPO_DISK_CHECK_ERROR = "SYSRMAN.BACKUP.REPO_DISK_CHECK_ERROR";

    /**
     * Schedule interval keys for full, differential and incremental backups; they are shown and
     * hidden together through scheduleItemKeys.
     */
    private final static String KEY_CROND_FULL_DAYS = "SYSRMAN.BACKUP.CROND_FULL_DAYS";
    private final static String KEY_CROND_DIFF_DAYS = "SYSRMAN.BACKUP.CROND_DIFF_DAYS";
    private final static String KEY_CROND_INCR_DAYS = "SYSRMAN.BACKUP.CROND_INCR_DAYS";
    private final static String KEY_CROND_FULL_HOUR = "SYSRMAN.BACKUP.CROND_FULL_HOUR";
    private final static String KEY_CROND_DIFF_HOUR = "SYSRMAN.BACKUP.CROND_DIFF_HOUR";
    private final static String KEY_CROND_INCR_HOUR = "SYSRMAN.BACKUP.CROND_INCR_HOUR";

    /**
     * Item keys for the advanced form; KEY_COMPRESS_TYPE and KEY_INCR_TYPE are coupled by the
     * advanced form's change listener.
     */
    private final static String KEY_REPO_RETENTION_FULL_COUNT = "SYSRMAN.BACKUP.REPO_RETENTION_FULL_COUNT";
    private final static String KEY_ARCHIVE_STATISTICS = "SYSRMAN.BACKUP.ARCHIVE_STATISTICS";
    private final static String KEY_NON_ARCHIVED_SPACE = "SYSRMAN.BACKUP.NON_ARCHIVED_SPACE";
    private final static String KEY_BAND_WIDTH = "SYSRMAN.BACKUP.BAND_WIDTH";
    private final static String KEY_COMPRESS_TYPE = "SYSRMAN.BACKUP.COMPRESS_TYPE";
    private final static String KEY_CONTINUE_INCR = "SYSRMAN.BACKUP.CONTINUE_INCR";
    private final static String KEY_INCR_TYPE = "SYSRMAN.BACKUP.INCR_TYPE";

    /**
     * Keys of the OS command items, laid out in rows at the end of the advanced form.
     */
    private final static String KEY_OS_IP_CMD = "SYSRMAN.BACKUP.OS_IP_CMD";
    private final static String KEY_OS_RM_CMD = "SYSRMAN.BACKUP.OS_RM_CMD";
    private final static String KEY_OS_SED_CMD = "SYSRMAN.BACKUP.OS_SED_CMD";
    private final static String KEY_OS_GREP_CMD = "SYSRMAN.BACKUP.OS_GREP_CMD";
    private final static String KEY_OS_BASE64_CMD = "SYSRMAN.BACKUP.OS_BASE64_CMD";

    /**
     * Shared parameter object: read by the constructor and initData, mutated by savePageData, and
     * handed to the create-backup-user dialog.
     */
    private final CreateBackupParams backupParams;

    private KTabbedPane tabPane;
    private KForm basicForm;
    private KForm advancedForm;
    /**
     * Both scroll panes are created at field initialization, before initUI, because
     * createBasicForm ends with hideFormItems, which already adjusts basicScrollPane.
     */
    private KScrollPane basicScrollPane = new KScrollPane();
    private KScrollPane advanceScrollPane = new KScrollPane();

    /**
     * Server directory handed to the repo-node item at creation and again on every reload after
     * the connection type changes.
     */
    private String outerRepoServerDir;
    /**
     * Cluster node IPs; only read when the target is a cluster, where they become the DB node
     * combo box choices.
     */
    private List<String> clusterIPList;

    public CreateBackupConfigPage(CreateBackupParams backupParams, List<String> clusterIPList) {
        this.backupParams = backupParams;
        this.clusterIPList = clusterIPList;

        // The server directory comes from the single-instance bin directory, whatever the target
        // style is.
        KesDir kesDir = KesDir.buildByBinDir(this.backupParams.getSingleBinDir());
        this.outerRepoServerDir = kesDir.getServerDir();
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CONFIG_PARAMS");
    }

    @Override
    protected void initUI() {
        // Both forms must exist before they are set as viewport views below.
        createBasicForm();
        createAdvancedForm();

        tabPane = new KTabbedPane();

        basicScrollPane.setViewportView(basicForm);
        advanceScrollPane.setViewportView(advancedForm);
        tabPane.addTab(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.BACKUP_PARAMS_BASIC"),
                null, basicScrollPane);
        tabPane.addTab(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.BACKUP_PARAMS_ADVANCED"),
                null, advanceScrollPane);
        add(tabPane);
    }

    /**
     * Builds the basic tab: name, store type, DB node, users, repo directory, S3 fields,
     * connection type, repo nodes and schedule rows, then wires the listener that toggles item
     * groups.
     */
    private void createBasicForm() {
        basicForm = new KForm();
        basicForm.setLabelWidth(100);
        // 备份名称
        basicForm.item(KEY_STANZA_NAME, new KFormItemVarNameField(),
                KFormItemOption.requiredItemOption(true)
                        .addRule(KFormItemRule.createLengthLimitItemRule(20,
                                KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_ITEM_LENGTH"))));
        // 存储类型
        basicForm.item(KEY_STORE_TYPE, new KFormItemRadio(KFieldOptions.toRadioOptions(StoreTypeEnum.values())));
        // 本机节点
        if (backupParams.getTargetDbStyle().equals(BackupDbStyleEnum.CLUSTER)) {
            // Cluster targets choose the DB node from the cluster IP list; every other style types
            // the address freely.
            basicForm.item(KEY_DB_NODE,
                    new KFormItemComboBox(createKComboBoxOptions(clusterIPList)), true);
        } else {
            basicForm.item(KEY_DB_NODE,
                    new KFormItemTextField(), true);
        }
        // 操作系统管理员
        basicForm.item(KEY_OS_USER, new KFormItemTextField(), true);
        // 备份用户
        KFormItemTextFieldButtonOptions options = new KFormItemTextFieldButtonOptions();
        options.setButtonText(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CREATE_BACKUP_USER"));
        // The button opens the create-user dialog, and its result callback writes the new backup
        // user name into the DB user field, replacing what was typed.
        options.setClickCallback(e -> {
            CreateBackupUserDialog dialog = new CreateBackupUserDialog(result ->
                    this.basicForm.setItemInputValue(KEY_DB_USER, result.getBackupUser()));
            backupParams.setDbIp(basicForm.getItemInputStringValue(KEY_DB_NODE));
            dialog.open(backupParams);
        });
        // The DB user item is registered only for SINGLE targets; the options built above take
        // effect only in that case.
        if (backupParams.getTargetDbStyle().equals(BackupDbStyleEnum.SINGLE)) {
            basicForm.item(KEY_DB_USER, new KFormItemTextFieldButton(options), true);
        }
        // 备份仓库存储目录
        basicForm.item(KEY_REPO_DIR, new KFormItemTextField(), true);
        // The bucket carries two rules: it must be non-blank when S3 storage is selected, and it
        // has a length limit of 20.
        basicForm.item(KEY_S3_BUCKET, new KFormItemVarNameField(), new KFormItemOption()
                .addRule(createS3ItemRule())
                .addRule(KFormItemRule.createLengthLimitItemRule(20,
                        KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_ITEM_LENGTH"))));
        // Each S3 field gets its own rule instance; each rule checks the live store type, so the
        // field may stay empty unless S3 is selected.
        basicForm.item(KEY_S3_ENDPOINT, new KFormItemTextField(), new KFormItemOption().addRule(createS3ItemRule()));
        basicForm.item(KEY_S3_REGION, new KFormItemTextField(), new KFormItemOption().addRule(createS3ItemRule()));
        basicForm.item(KEY_S3_KEY, new KFormItemTextField(), new KFormItemOption().addRule(createS3ItemRule()));
        basicForm.item(KEY_S3_SECRET, new KFormItemPasswordFiled(), new KFormItemOption().addRule(createS3ItemRule()));

        // 连接方式
        basicForm.item(KEY_CONNECT_TYPE, new KFormItemRadio(KFieldOptions.toRadioOptions(ConnectTypeEnum.values())));
        // 远程节点
        KFormItemRepoNodes repoNodeItem = new KFormItemRepoNodes(ConnectTypeEnum.SECURECMDD, outerRepoServerDir);
        // The repo-node item starts with SECURECMDD and is reloaded by the change listener
        // whenever the connection type radio changes.
        basicForm.item(KEY_REPO_NODE, repoNodeItem, new KFormItemOption().addRule(createRepoNodesItemRule()));
        // An Integer event is taken as a height delta: the form's preferred height grows or
        // shrinks by it, e.g. 600 plus 40 gives 640, with width 0 left to the layout. Revalidating
        // the viewport updates the scroll range so the added rows can be reached.
        repoNodeItem.setOnChange(e -> {
            if (e instanceof Integer) {
                // A negative delta shrinks the form by the same amount.
                int newHeight = this.basicForm.getPreferredSize().height + (int) e;
                basicForm.setPreferredSize(new Dimension(0, newHeight));
                basicForm.revalidate();
                basicForm.repaint();
                basicScrollPane.getViewport().revalidate();
                basicScrollPane.getViewport().repaint();
            }
        });
        // 定时备份
        basicForm.item(KEY_ENABLE_SCHEDULED, new KFormItemCheckBox(""));
        // 全量备份间隔
        int maxBackupCrondDays = 365;
        // Day intervals may be 0–365 and hours 0–23; the day error message shows the range, e.g.
        // "(0-365)".
        int maxBackupCrondHours = 23;
        // Each row pairs a day interval with its hour, both required and range-checked.
        basicForm.row(
                basicForm.rowItem(KEY_CROND_FULL_DAYS, new KFormItemNumberField(),
                        KFormItemOption.requiredItemOption(true).setLabelWidth(120)
                                .addRule(KFormItemRule.createScopeNumberItemRule(0, maxBackupCrondDays,
                                        String.format("%s(0-%s)",
                                                KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_NUMBER"),
                                                maxBackupCrondDays)))),
                basicForm.rowItem(KEY_CROND_FULL_HOUR, new KFormItemNumberField(),
                        KFormItemOption.requiredItemOption(true).setLabelWidth(120)
                                .addRule(KFormItemRule.createScopeNumberItemRule(0, maxBackupCrondHours,
                                        KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.HOUR_FORMAT")))));
        // 差异备份间隔
        basicForm.row(
                basicForm.rowItem(KEY_CROND_DIFF_DAYS, new KFormItemNumberField(),
                        KFormItemOption.requiredItemOption(true).setLabelWidth(120)
                                .addRule(KFormItemRule.createScopeNumberItemRule(0, maxBackupCrondDays,
                                        String.format("%s(0-%s)",
                                                KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_NUMBER"),
                                                maxBackupCrondDays)))),
                basicForm.rowItem(KEY_CROND_DIFF_HOUR, new KFormItemNumberField(),
                        KFormItemOption.requiredItemOption(true).setLabelWidth(120)
                                .addRule(KFormItemRule.createScopeNumberItemRule(0, maxBackupCrondHours,
                                        KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.HOUR_FORMAT")))));
        // 增量备份间隔
        basicForm.row(
                basicForm.rowItem(KEY_CROND_INCR_DAYS, new KFormItemNumberField(),
                        KFormItemOption.requiredItemOption(true).setLabelWidth(120)
                                .addRule(KFormItemRule.createScopeNumberItemRule(0, maxBackupCrondDays,
                                        String.format("%s(0-%s)",
                                                KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_NUMBER"),
                                                maxBackupCrondDays)))),
                basicForm.rowItem(KEY_CROND_INCR_HOUR, new KFormItemNumberField(),
                        KFormItemOption.requiredItemOption(true).setLabelWidth(120)
                                .addRule(KFormItemRule.createScopeNumberItemRule(0, maxBackupCrondHours,
                                        KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.HOUR_FORMAT")))));

        // 表单值变化监听
        basicForm.onChangedValues(item -> {
            // One listener serves the whole basic form, so it dispatches on the changed item's
            // key.
            String key = item.getKey();
            if (KEY_STORE_TYPE.equals(key)) {
                // Radio values arrive as KRadioItem; its string value is the StoreTypeEnum value
                // that hideFormItems expects.
                String value = ((KRadioItem) item.getValue()).getValue();
                hideFormItems(value);
            }
            if (KEY_CONNECT_TYPE.equals(key)) {
                String value = ((KRadioItem) item.getValue()).getValue();
                // Reloading swaps the node editor for the new connection type, and clearing errors
                // drops any message left from validating under the previous type.
                repoNodeItem.reload(ConnectTypeEnum.fromValue(value), outerRepoServerDir);
                basicForm.clearErrors(KEY_REPO_NODE);
            }
            if (KEY_ENABLE_SCHEDULED.equals(key)) {
                // The checkbox value is a Boolean; unboxing would fail if it were null.
                boolean showScheduleItems = (boolean) item.getValue();
                hideScheduleItems(showScheduleItems);
            }
        });

        // 默认按本机存储类型隐藏表单项
        hideFormItems(StoreTypeEnum.LOCAL.getValue());
    }

    /**
     * Maps each string to a combo option whose id and label are both that string; an empty list
     * gives an empty array.
     */
    private KComboBoxOption[] createKComboBoxOptions(List<String> options) {
        return options.stream().map(item -> KFormItemComboBox.option(item, item)).collect(Collectors.toList()).toArray(new KComboBoxOption[0]);
    }

    // 远程节点表单控件规则
    private KFormItemRule createRepoNodesItemRule() {
        // Validates the repo-node list against live form state rather than the passed value. The
        // checks run in order: skip unless REMOTE, require at least one node, for SSH require a
        // host and a password on every node, then reject duplicate hosts. The first failure wins.
        return new KFormItemRule(val -> {
            StoreTypeEnum storeType = StoreTypeEnum.fromValue(basicForm.getItemInputStringValue(KEY_STORE_TYPE));

            // 非远程存储类型，不用执行校验
            if (!StoreTypeEnum.REMOTE.equals(storeType)) {
                return KFormItemRule.ValidatorResult.success();
            }

            ConnectTypeEnum connectType = ConnectTypeEnum.fromValue(basicForm.getItemInputStringValue(KEY_CONNECT_TYPE));
            // Unchecked cast: the repo-node item is expected to yield a List of RepoNode.
            List<RepoNode> repoNodes = (List<RepoNode>) basicForm.getItemInputValue(KEY_REPO_NODE);

            List<String> hostList = repoNodes.stream().map(RemoteNode::getHost)
                    .filter(StringUtils::isNotBlank).collect(Collectors.toList());

            if (repoNodes.isEmpty()) {
                return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.SELECT_REPO"));
            }

            if (ConnectTypeEnum.SSH.equals(connectType)) {
                for (RepoNode repoNode : repoNodes) {
                    if (StringUtils.isBlank(repoNode.getHost())) {
                        return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.WITH_NO_SELECT_NODE"));
                    }
                    if (StringUtils.isBlank(repoNode.getPassword())) {
                        return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.WITH_NO_PASSWORD"));
                    }
                }
            }

            if (new HashSet<>(hostList).size() != hostList.size()) {
                return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.DUPLICATE_REPO_NODE"));
            }

            return KFormItemRule.ValidatorResult.success();
        });
    }

    // s3表单控件规则
    private KFormItemRule createS3ItemRule() {
        // Boolean-style rule sharing one NOT_BLANK message; it always passes unless the store type
        // currently selected is S3.
        return new KFormItemRule(val -> {
            StoreTypeEnum storeType = StoreTypeEnum.fromValue(basicForm.getItemInputStringValue(KEY_STORE_TYPE));

            // 非存储类型s3，不用执行校验
            if (!StoreTypeEnum.S3.equals(storeType)) {
                return true;
            }
            // Under S3, null, empty or whitespace-only input fails.
            String value = (String) val;
            return StringUtils.isNotBlank(value);
        }, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.NOT_BLANK"));
    }

    /**
     * Item groups toggled as a unit by hideFormItems and hideScheduleItems.
     */
    private final String[] remoteItemKeys = new String[]{
            KEY_CONNECT_TYPE, KEY_REPO_NODE,
    };

    private final String[] s3ItemKeys = new String[]{
            KEY_S3_BUCKET, KEY_S3_ENDPOINT, KEY_S3_REGION, KEY_S3_KEY, KEY_S3_SECRET,
    };

    private final String[] scheduleItemKeys = new String[]{
            KEY_CROND_FULL_DAYS, KEY_CROND_FULL_HOUR,
            KEY_CROND_DIFF_DAYS, KEY_CROND_DIFF_HOUR,
            KEY_CROND_INCR_DAYS, KEY_CROND_INCR_HOUR
    };

    /**
     * Shows only the group that belongs to the store type: REMOTE shows connection and nodes, S3
     * shows the S3 fields, and any other type hides both. Errors on hidden items are cleared so no
     * stale message stays on the form.
     */
    private void hideFormItems(String storeTypeVal) {
        StoreTypeEnum storeType = StoreTypeEnum.fromValue(storeTypeVal);
        switch (storeType) {
            case REMOTE:
                basicForm.hideItems(s3ItemKeys);
                basicForm.showItems(remoteItemKeys);
                basicForm.clearErrors(s3ItemKeys);
                // With an extra group visible the form may outgrow the view, so the scrollbar
                // appears as needed.
                basicScrollPane.setVerticalScrollBarPolicy(KScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                break;
            case S3:
                basicForm.hideItems(remoteItemKeys);
                basicForm.showItems(s3ItemKeys);
                basicForm.clearErrors(remoteItemKeys);
                basicScrollPane.setVerticalScrollBarPolicy(KScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                break;
            // Local storage leaves the shortest form, so the view is reset to the top before the
            // scrollbar is turned off. Without the reset, content scrolled past could not be
            // reached again.
            default:
                basicForm.hideItems(remoteItemKeys);
                basicForm.hideItems(s3ItemKeys);
                basicForm.clearErrors(s3ItemKeys);
                basicForm.clearErrors(remoteItemKeys);
                // 1. Scroll back to the top
                basicScrollPane.getVerticalScrollBar().setValue(0);
                // 2. Hide the vertical scrollbar
                basicScrollPane.setVerticalScrollBarPolicy(KScrollPane.VERTICAL_SCROLLBAR_NEVER);
                break;
        }

        // Visibility changes alter the layout height, so the pane is laid out and repainted again.
        basicScrollPane.revalidate();
        basicScrollPane.repaint();
    }

    /**
     * Shows the interval rows when scheduling is on. When it is off they are hidden and their
     * errors cleared.
     */
    private void hideScheduleItems(boolean schedule) {
        if (schedule) {
            basicForm.showItems(scheduleItemKeys);
        } else {
            basicForm.hideItems(scheduleItemKeys);
            basicForm.clearErrors(scheduleItemKeys);
        }

        basicScrollPane.revalidate();
        basicScrollPane.repaint();
    }

    /**
     * Builds the advanced tab: retention, archive statistics, disk thresholds, space and bandwidth
     * limits, compression, incremental options and OS command paths.
     */
    private void createAdvancedForm() {
        advancedForm = new KForm();
        advancedForm.setLabelWidth(180);

        // 备份集数量限制
        advancedForm.item(KEY_REPO_RETENTION_FULL_COUNT, new KFormItemNumberField(0, 5000), true);
        // 归档统计
        advancedForm.item(KEY_ARCHIVE_STATISTICS, new KFormItemCheckBox(""));
        // 磁盘检测告警值
        advancedForm.item(KEY_REPO_DISK_CHECK_WARN, new KFormItemTextField(), true);
        // 磁盘检测错误值
        advancedForm.item(KEY_REPO_DISK_CHECK_ERROR, new KFormItemTextField(), true);
        // 未归档空间大小
        advancedForm.item(KEY_NON_ARCHIVED_SPACE, new KFormItemTextField(), true);
        // 限制备份带宽
        advancedForm.item(KEY_BAND_WIDTH, new KFormItemTextField(), true);
        // 备份压缩类型
        advancedForm.item(KEY_COMPRESS_TYPE, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(BackupCompressTypeEnum.values())));
        // 基于增量备份进行增量备份
        advancedForm.item(KEY_CONTINUE_INCR, new KFormItemCheckBox(""));
        // 增量备份类型
        advancedForm.item(KEY_INCR_TYPE, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(BackupIncrTypeEnum.values())));
        // OS command fields are laid out two per row, with the fifth alone on the last row.
        advancedForm.row(
                advancedForm.rowItem(KEY_OS_IP_CMD, new KFormItemTextField(), true),
                advancedForm.rowItem(KEY_OS_RM_CMD, new KFormItemTextField(), true)
        );
        advancedForm.row(
                advancedForm.rowItem(KEY_OS_SED_CMD, new KFormItemTextField(), true),
                advancedForm.rowItem(KEY_OS_GREP_CMD, new KFormItemTextField(), true)
        );
        advancedForm.row(
                advancedForm.rowItem(KEY_OS_BASE64_CMD, new KFormItemTextField(), true)
        );

        // Couples incremental settings with compression. PAGE incremental forces compress type
        // "none" and disables it, while any other type or turning continue-incremental off enables
        // it again. Re-enabling leaves the value at "none" until the user changes it.
        advancedForm.onChangedValues(item -> {
            String key = item.getKey();
            if (KEY_CONTINUE_INCR.equals(key)) {
                boolean showIncrType = (boolean) item.getValue();
                if (showIncrType) {
                    advancedForm.showItem(KEY_INCR_TYPE);
                    // When continue-incremental is checked, the current incremental type decides
                    // the compression lock straight away, without waiting for an incremental type
                    // change.
                    BackupIncrTypeEnum backupIncrTypeEnum = BackupIncrTypeEnum.fromValue(advancedForm.getItemInputStringValue(KEY_INCR_TYPE));
                    if (backupIncrTypeEnum.equals(BackupIncrTypeEnum.PAGE)) {
                        advancedForm.setItemInputValue(KEY_COMPRESS_TYPE, "none");
                        advancedForm.setItemInputEnable(KEY_COMPRESS_TYPE, false);
                    } else {
                        advancedForm.setItemInputEnable(KEY_COMPRESS_TYPE, true);
                    }
                } else {
                    advancedForm.hideItem(KEY_INCR_TYPE);
                    advancedForm.setItemInputEnable(KEY_COMPRESS_TYPE, true);
                }
            }
            if (KEY_INCR_TYPE.equals(key)) {
                // Despite its name, this holds the selected incremental type id, which is mapped
                // to BackupIncrTypeEnum.
                String compressType = ((KComboBoxOption) item.getValue()).getId();
                BackupIncrTypeEnum backupIncrTypeEnum = BackupIncrTypeEnum.fromValue(compressType);
                if (backupIncrTypeEnum.equals(BackupIncrTypeEnum.PAGE)) {
                    advancedForm.setItemInputValue(KEY_COMPRESS_TYPE, "none");
                    advancedForm.setItemInputEnable(KEY_COMPRESS_TYPE, false);
                } else {
                    advancedForm.setItemInputEnable(KEY_COMPRESS_TYPE, true);
                }
            }
        });
    }

    /**
     * Copies params into both forms; integer schedule values are turned into strings for the
     * number fields.
     */
    @Override
    protected void initData() {
        // === 基本配置页
        basicForm.setItemInputValue(KEY_STANZA_NAME, backupParams.getStanzaName());
        basicForm.setItemInputValue(KEY_STORE_TYPE, backupParams.getStoreType().getValue());
        // For cluster targets this selects the matching combo option by IP.
        basicForm.setItemInputValue(KEY_DB_NODE, backupParams.getDbIp());
        basicForm.setItemInputValue(KEY_OS_USER, backupParams.getOsUserName());
        basicForm.setItemInputValue(KEY_DB_USER, backupParams.getSingleDbUser());
        basicForm.setItemInputValue(KEY_REPO_DIR, backupParams.getRepoPath());
        basicForm.setItemInputValue(KEY_S3_BUCKET, backupParams.getRepoS3Bucket());
        basicForm.setItemInputValue(KEY_S3_ENDPOINT, backupParams.getRepoS3Endpoint());
        basicForm.setItemInputValue(KEY_S3_REGION, backupParams.getRepoS3Region());
        basicForm.setItemInputValue(KEY_S3_KEY, backupParams.getRepoS3Key());
        basicForm.setItemInputValue(KEY_S3_SECRET, backupParams.getRepoS3KeySecret());
        basicForm.setItemInputValue(KEY_CONNECT_TYPE, backupParams.getConnectType().getValue());
        basicForm.setItemInputValue(KEY_ENABLE_SCHEDULED, backupParams.isScheduled());
        basicForm.setItemInputValue(KEY_CROND_FULL_DAYS, String.valueOf(backupParams.getCrondFullDays()));
        basicForm.setItemInputValue(KEY_CROND_FULL_HOUR, String.valueOf(backupParams.getCrondFullHour()));
        basicForm.setItemInputValue(KEY_CROND_DIFF_DAYS, String.valueOf(backupParams.getCrondDiffDays()));
        basicForm.setItemInputValue(KEY_CROND_DIFF_HOUR, String.valueOf(backupParams.getCrondDiffHour()));
        basicForm.setItemInputValue(KEY_CROND_INCR_DAYS, String.valueOf(backupParams.getCrondIncrDays()));
        basicForm.setItemInputValue(KEY_CROND_INCR_HOUR, String.valueOf(backupParams.getCrondIncrHour()));
        // === 高级配置页
        advancedForm.setItemInputValue(KEY_REPO_RETENTION_FULL_COUNT, backupParams.getRepoRetentionFullCount());
        advancedForm.setItemInputValue(KEY_ARCHIVE_STATISTICS, backupParams.isArchiveStatistics());
        advancedForm.setItemInputValue(KEY_REPO_DISK_CHECK_WARN, backupParams.getRepoDiskCheckWarn());
        advancedForm.setItemInputValue(KEY_REPO_DISK_CHECK_ERROR, backupParams.getRepoDiskCheckError());
        advancedForm.setItemInputValue(KEY_NON_ARCHIVED_SPACE, backupParams.getNonArchivedSpace());
        advancedForm.setItemInputValue(KEY_BAND_WIDTH, backupParams.getBandWidth());
        advancedForm.setItemInputValue(KEY_COMPRESS_TYPE, backupParams.getCompressType().getValue());
        advancedForm.setItemInputValue(KEY_CONTINUE_INCR, backupParams.isContinueIncr());
        // The incremental type item's visibility is set here straight from the params rather than
        // through the listener.
        if (backupParams.isContinueIncr()) {
            advancedForm.showItem(KEY_INCR_TYPE);
        } else {
            advancedForm.hideItem(KEY_INCR_TYPE);
        }
        advancedForm.setItemInputValue(KEY_INCR_TYPE, backupParams.getIncrType().getValue());
        advancedForm.setItemInputValue(KEY_OS_IP_CMD, backupParams.getOsIpCmd());
        advancedForm.setItemInputValue(KEY_OS_RM_CMD, backupParams.getOsRmCmd());
        advancedForm.setItemInputValue(KEY_OS_SED_CMD, backupParams.getOsSedCmd());
        advancedForm.setItemInputValue(KEY_OS_GREP_CMD, backupParams.getOsGrepCmd());
        advancedForm.setItemInputValue(KEY_OS_BASE64_CMD, backupParams.getOsBase64Cmd());
    }

    /**
     * Validates the basic form first and stops at the first failing tab, switching to it so the
     * user sees the errors. The advanced form is checked only once the basic one passes.
     */
    @Override
    public boolean verification() {
        if (!basicForm.validateForm().isValid()) {
            tabPane.setSelectedComponent(basicScrollPane);
            return false;
        }

        if (!advancedForm.validateForm().isValid()) {
            tabPane.setSelectedComponent(advanceScrollPane);
            return false;
        }

        return true;
    }

    /**
     * Writes every field back into the shared params, including items hidden by the current store
     * type or schedule flag.
     */
    @Override
    public void savePageData() {
        // === 基本配置页
        backupParams.setStanzaName(basicForm.getItemInputStringValue(KEY_STANZA_NAME));
        // The store type is saved early because the repo-node branch below reads it back from
        // backupParams.
        backupParams.setStoreType(StoreTypeEnum.fromValue(basicForm.getItemInputStringValue(KEY_STORE_TYPE)));
        backupParams.setDbIp(basicForm.getItemInputStringValue(KEY_DB_NODE));
        String osUser = basicForm.getItemInputStringValue(KEY_OS_USER);
        backupParams.setOsUserName(osUser);
        backupParams.setSingleDbUser(basicForm.getItemInputStringValue(KEY_DB_USER));
        backupParams.setRepoPath(basicForm.getItemInputStringValue(KEY_REPO_DIR));
        backupParams.setConnectType(ConnectTypeEnum.fromValue(basicForm.getItemInputStringValue(KEY_CONNECT_TYPE)));

        List<RepoNode> repoNodes;
        // 集群且存储类型不为远程节点
        if (backupParams.getTargetDbStyle().equals(BackupDbStyleEnum.CLUSTER) &&
                !backupParams.getStoreType().equals(StoreTypeEnum.REMOTE)) {
            RepoNode repoNode = new RepoNode();
            repoNode.setHost(backupParams.getDbIp());
            repoNode.setUser(osUser);
            // singletonList is immutable, so later code cannot add nodes to it.
            repoNodes = Collections.singletonList(repoNode);
        } else {
            // The node objects from the form item are changed in place: each gets the OS user
            // entered on this page.
            repoNodes = (List<RepoNode>) basicForm.getItemInputValue(KEY_REPO_NODE);
            // 远程节点, 每个都得赋值
            repoNodes.forEach(node -> node.setUser(osUser));
        }
        backupParams.setRepoNodes(repoNodes);

        backupParams.setRepoS3Bucket(basicForm.getItemInputStringValue(KEY_S3_BUCKET));
        backupParams.setRepoS3Endpoint(basicForm.getItemInputStringValue(KEY_S3_ENDPOINT));
        backupParams.setRepoS3Region(basicForm.getItemInputStringValue(KEY_S3_REGION));
        backupParams.setRepoS3Key(basicForm.getItemInputStringValue(KEY_S3_KEY));
        backupParams.setRepoS3KeySecret(basicForm.getItemInputStringValue(KEY_S3_SECRET));
        // === 高级配置页
        backupParams.setRepoRetentionFullCount(advancedForm.getItemInputIntValue(KEY_REPO_RETENTION_FULL_COUNT));
        backupParams.setArchiveStatistics(advancedForm.getItemInputBoolValue(KEY_ARCHIVE_STATISTICS));
        backupParams.setRepoDiskCheckWarn(advancedForm.getItemInputIntValue(KEY_REPO_DISK_CHECK_WARN));
        backupParams.setRepoDiskCheckError(advancedForm.getItemInputIntValue(KEY_REPO_DISK_CHECK_ERROR));
        backupParams.setNonArchivedSpace(advancedForm.getItemInputIntValue(KEY_NON_ARCHIVED_SPACE));
        backupParams.setBandWidth(advancedForm.getItemInputIntValue(KEY_BAND_WIDTH));
        backupParams.setCompressType(BackupCompressTypeEnum.fromValue(advancedForm.getItemInputStringValue(KEY_COMPRESS_TYPE)));
        backupParams.setContinueIncr(advancedForm.getItemInputBoolValue(KEY_CONTINUE_INCR));
        backupParams.setIncrType(BackupIncrTypeEnum.fromValue(advancedForm.getItemInputStringValue(KEY_INCR_TYPE)));
        // Schedule values are saved even when scheduling is off, keeping whatever the hidden rows
        // hold.
        backupParams.setScheduled(basicForm.getItemInputBoolValue(KEY_ENABLE_SCHEDULED));
        backupParams.setCrondFullDays(basicForm.getItemInputIntValue(KEY_CROND_FULL_DAYS));
        backupParams.setCrondFullHour(basicForm.getItemInputIntValue(KEY_CROND_FULL_HOUR));
        backupParams.setCrondDiffDays(basicForm.getItemInputIntValue(KEY_CROND_DIFF_DAYS));
        backupParams.setCrondDiffHour(basicForm.getItemInputIntValue(KEY_CROND_DIFF_HOUR));
        backupParams.setCrondIncrDays(basicForm.getItemInputIntValue(KEY_CROND_INCR_DAYS));
        backupParams.setCrondIncrHour(basicForm.getItemInputIntValue(KEY_CROND_INCR_HOUR));

        backupParams.setOsIpCmd(advancedForm.getItemInputStringValue(KEY_OS_IP_CMD));
        backupParams.setOsRmCmd(advancedForm.getItemInputStringValue(KEY_OS_RM_CMD));
        backupParams.setOsSedCmd(advancedForm.getItemInputStringValue(KEY_OS_SED_CMD));
        backupParams.setOsGrepCmd(advancedForm.getItemInputStringValue(KEY_OS_GREP_CMD));
        backupParams.setOsBase64Cmd(advancedForm.getItemInputStringValue(KEY_OS_BASE64_CMD));
    }

    /**
     * The page offers a Next and a Cancel footer action, in that order.
     */
    @Override
    public List<FooterAction> getActions() {
        List<FooterAction> actions = new ArrayList<>();
        actions.add(createNextAction(true));
        actions.add(createCancelAction());
        return actions;
    }
}
