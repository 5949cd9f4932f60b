/*
 * Collects restore options for one backup in two tabbed forms, validates them and then runs two
 * background workers in order. onConfirm copies every form value into one RestoreBackupParams, and
 * RestoreCheckWorker runs first. Only when that check succeeds does RestoreBackupWorker start; it
 * streams its log into the log area and drives the shared loading panel. The isRestoring flag is
 * set only while that second worker runs, and beforeClose refuses to close while it is set. The
 * forms, tabs and log area are built in LoadingPanel.createMainComp, so every method that touches
 * them needs that to have run first.
 */
package com.mirozo.console.cs.sysrman.backup.dialog;

import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.sysrman.enums.RestoreTablespaceEnum;
import com.mirozo.console.cbb.sysrman.enums.RestoreTypeEnum;
import com.mirozo.console.cbb.sysrman.model.RestoreBackupParams;
import com.mirozo.console.cbb.sysrman.model.RestoreResult;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.console.cs.sysrman.worker.RestoreBackupWorker;
import com.mirozo.console.cs.sysrman.worker.RestoreCheckWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.dialog.SimpleDialog;
import com.mirozo.swing.dialog.SimpleDialogOptions;
import com.mirozo.swing.dialog.SimpleDialogType;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.KFormItemRule.ValidatorResult;
import com.mirozo.swing.form.input.KFormItemCheckBox;
import com.mirozo.swing.form.input.KFormItemRadio;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.radio.KRadioItem;
import com.mirozo.swing.tab.KTabbedPane;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

public class RestoreBackupDialog extends KDialog {

    /**
     * These constants are the item keys that the form builders, the validation rules, the change
     * handlers and onConfirm use to find the same fields, so a key must be kept the same across
     * all of them.
     */
    public static final String KEY_RESTORE_DATA_DIR = "SYSRMAN.TEXT.RESTORE_DATA_DIR";

    public static final String KEY_IS_DATA_BACKUP = "SYSRMAN.TEXT.DATA_BACKUP";

    public static final String KEY_RESTORE_BACKUP_DATA_DIR = "SYSRMAN.TEXT.RESTORE_BACKUP_DATA_DIR";

    public static final String KEY_RESTORE_TO = "SYSRMAN.TEXT.RESTORE_TO";

    public static final String KEY_RESTORE_SET = "SYSRMAN.TEXT.RESTORE_SET";

    public static final String KEY_RESTORE_TIME = "SYSRMAN.TEXT.RESTORE_TIME";

    public static final String KEY_RESTORE_RESTART = "SYSRMAN.TEXT.RESTORE_RESTART";

    public static final String KEY_RESTORE_TRANSACTION_ID = "SYSRMAN.TEXT.RESTORE_TRANSACTION_ID";

    public static final String KEY_RESTORE_TABLESPACE_MAPPING_OPTION = "SYSRMAN.TEXT.RESTORE_TABLESPACE_MAPPING_OPTION";

    public static final String KEY_RESTORE_TABLESPACE = "SYSRMAN.TEXT.RESTORE_TABLESPACE";

    public static final String KEY_RESTORE_TABLESPACE_MAPPING_REDIRECT_DIR = "SYSRMAN.TEXT.RESTORE_TABLESPACE_MAPPING_REDIRECT_DIR";

    /**
     * Held so onConfirm can switch to the tab whose form failed validation.
     */
    private KTabbedPane tabPane;

    private KForm basicForm;

    private KForm advancedForm;

    /**
     * Assigned in createProcessLogPanel; the restore worker's log consumer appends to it.
     */
    private KAutoScrollTextArea logTextArea;

    /**
     * Both the check worker and the restore worker push their loading state into this single
     * panel.
     */
    private LoadingPanel loadingPanel;

    /**
     * 是否正在恢复
     */
    private boolean isRestoring = false;

    /**
     * backupId is passed unchanged into the restore params, while restoreDataDir fills the data
     * directory field and is the base of the default backup data directory.
     */
    public RestoreBackupDialog(String backupId, String restoreDataDir) {
        super(KConsoleGUI.mainFrame, new RestoreBackupDialogOptions(backupId, restoreDataDir));
    }

    @Getter
    @EqualsAndHashCode(callSuper = false)
    @ToString
    public static class RestoreBackupDialogOptions extends KDialogOptions {

        private final String backupId;

        private final String restoreDataDir;

        /**
         * Sets the fixed dialog size of 550 by 600 and a localized title; the two values are read
         * back through the Lombok getters.
         */
        public RestoreBackupDialogOptions(String backupId, String restoreDataDir) {
            this.backupId = backupId;
            this.restoreDataDir = restoreDataDir;
            setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.RESTORE_BACKUP_SET"));
            setDialogWidth(550);
            setDialogHeight(600);
        }
    }

    @Override
    protected Component initContentComponent() {
        // Creating the panel triggers none of the form building here; the forms and fields are
        // assigned when the panel builds its main component.
        loadingPanel = new LoadingPanel();
        return loadingPanel;
    }

    @Override
    protected void onConfirm(Object e) {
        // The basic form is checked first, so if both forms are invalid the basic tab is shown,
        // and errors in the advanced form only surface once the basic form passes.
        if (!basicForm.validateForm().isValid()) {
            tabPane.setSelectedComponent(basicForm);
            return;
        }
        if (!advancedForm.validateForm().isValid()) {
            tabPane.setSelectedComponent(advancedForm);
            return;
        }
        // The cast holds because the only constructor always passes RestoreBackupDialogOptions.
        RestoreBackupDialogOptions dialogOptions = (RestoreBackupDialogOptions)options;
        // Buttons stay disabled while the workers run so the restore can't be submitted twice;
        // each failure path below enables them again.
        super.setButtonsEnable(false);
        // 初始化恢复备份数据二进制程序工作线程
        RestoreBackupParams params = new RestoreBackupParams();
        // Every field is read whether or not it is shown for the chosen restore type, so the
        // params can carry set, time and xid together, and the restore type decides which of them
        // matters.
        params.setBackupId(dialogOptions.getBackupId());
        params.setBackupData(basicForm.getItemInputBoolValue(KEY_IS_DATA_BACKUP));
        params.setBackupDataDir(basicForm.getItemInputStringValue(KEY_RESTORE_BACKUP_DATA_DIR));
        String restoreType = basicForm.getItemInputStringValue(KEY_RESTORE_TO);
        params.setRestoreType(RestoreTypeEnum.fromValue(restoreType));
        params.setSet(basicForm.getItemInputStringValue(KEY_RESTORE_SET));
        params.setTime(basicForm.getItemInputStringValue(KEY_RESTORE_TIME));
        params.setXid(basicForm.getItemInputStringValue(KEY_RESTORE_TRANSACTION_ID));
        params.setRestart(basicForm.getItemInputBoolValue(KEY_RESTORE_RESTART));

        String tablespaceMapType = advancedForm.getItemInputStringValue(KEY_RESTORE_TABLESPACE_MAPPING_OPTION);
        params.setRestoreTablespace(RestoreTablespaceEnum.fromValue(tablespaceMapType));
        params.setTablespaceName(advancedForm.getItemInputStringValue(KEY_RESTORE_TABLESPACE));
        params.setRedirectDir(advancedForm.getItemInputStringValue(KEY_RESTORE_TABLESPACE_MAPPING_REDIRECT_DIR));

        // The same params object goes to the check and then to the restore worker, so the restore
        // runs with exactly the values that were checked.
        RestoreCheckWorker checkWorker = new RestoreCheckWorker(params);
        checkWorker.setChangeLoading(loadingData -> loadingPanel.changeLoading(loadingData));
        // On a failed check or an error the dialog stays open with its buttons enabled and
        // isRestoring still false, so the user can edit and retry or close freely.
        checkWorker.setCheckFailedCallback(checkItem -> super.setButtonsEnable(true));
        checkWorker.setErrorCallback(error -> super.setButtonsEnable(true));
        checkWorker.setSuccessCallback(checkResult -> {
            // The flag is raised only after the check passes, so the close guard covers the
            // restore itself and not the check.
            isRestoring = true;
            RestoreBackupWorker worker = new RestoreBackupWorker(params);
            worker.setChangeLoading(loadingData -> loadingPanel.changeLoading(loadingData));
            // Log text is appended as the worker delivers it, so the log panel shows progress
            // while the restore runs.
            worker.setLogConsumer(log -> logTextArea.append(log));
            worker.setErrorCallback(error -> {
                isRestoring = false;
                super.setButtonsEnable(true);
            });
            // isRestoring is cleared before closeDialog so that beforeClose lets this close
            // through instead of asking for confirmation.
            worker.setSuccessCallback(result -> {
                isRestoring = false;
                closeDialog();
                // The success result is cast to ManagerDataResult of RestoreResult, and getData is
                // read directly for the instance status.
                ManagerDataResult<RestoreResult> dataResult = (ManagerDataResult<RestoreResult>)result;
                InstanceStatusEnum instanceStatus = dataResult.getData().getInstanceStatus();
                // The status picks the message: START gives a plain success, STOP a success that
                // asks for a restart, RECOVERED a success that asks for confirmation, and any
                // other value, including null, ends in the unknown-state error dialog.
                if (InstanceStatusEnum.START.equals(instanceStatus)) {
                    KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.RESTORE_SUCCESS"));
                } else if (InstanceStatusEnum.STOP.equals(instanceStatus)) {
                    SimpleDialogOptions options = new SimpleDialogOptions().buildDimension(new Dimension(350, 150))
                            .buildTitle(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.RESTORE_SUCCESS"))
                            .buildContent(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.RESTORE_SUCCESS_AND_RESTART"))
                            .buildDialogType(SimpleDialogType.SUCCESS);
                    new SimpleDialog(KConsoleGUI.getCurrentFrame(), options).openDialog();
                } else if (InstanceStatusEnum.RECOVERED.equals(instanceStatus)) {
                    SimpleDialogOptions options = new SimpleDialogOptions().buildDimension(new Dimension(350, 150))
                            .buildTitle(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.RESTORE_SUCCESS"))
                            .buildContent(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.RESTORE_SUCCESS_AND_CONFIRM"))
                            .buildDialogType(SimpleDialogType.SUCCESS);
                    new SimpleDialog(KConsoleGUI.getCurrentFrame(), options).openDialog();
                } else {
                    KDialog.error(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.RESTORE_UNKNOW_STATE"));
                }
            });
            // The restore worker is started from inside the check's success callback, so the two
            // workers never run at the same time.
            worker.execute();
        });
        checkWorker.execute();
    }

    @Override
    protected boolean beforeClose() {
        // While a restore runs this close attempt is refused by returning false, and a
        // confirmation dialog is shown whose callback calls closeDialog again.
        if (isRestoring) {
            KDialog.confirm(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CLOSE_RESTORING_WARN"),
                    o -> this.closeDialog());
        }
        return !isRestoring;
    }

    /**
     * A non-static inner class, so createMainComp can assign the outer dialog's form, tab and log
     * fields.
     */
    class LoadingPanel extends KLoadingPanel {

        @Override
        protected JComponent createMainComp() {
            // Layout stacks the red tip text at the top, the tabbed forms 10 pixels below it, and
            // the log panel 10 pixels below the tabs, all stretched to the panel's width.
            JPanel mainPanel = new JPanel(new SpringLayout());
            mainPanel.setOpaque(false);
            mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            JTextArea tip = new JTextArea(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.RESTORE_TIP"));
            tip.setLineWrap(true);
            tip.setEditable(false);
            tip.setForeground(Color.RED);
            tip.setFont(tip.getFont().deriveFont(12.0f));

            // Both forms must exist before their rules run, because the rules read basicForm and
            // advancedForm through the outer fields.
            basicForm = createBasicForm();
            advancedForm = createAdvancedForm();
            tabPane = new KTabbedPane();
            // The width of 0 doesn't matter because the west and east constraints set the width;
            // the 280 sets the tab height.
            tabPane.setPreferredSize(new Dimension(0, 280));
            tabPane.addTab(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.BACKUP_PARAMS_BASIC"), null, basicForm);
            tabPane.addTab(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.BACKUP_PARAMS_ADVANCED"), null, advancedForm);
            JPanel logPanel = createProcessLogPanel();

            mainPanel.add(tip);
            mainPanel.add(tabPane);
            mainPanel.add(logPanel);

            SpringLayout sl = (SpringLayout)mainPanel.getLayout();
            sl.putConstraint(SpringLayout.WEST, tip, 0, SpringLayout.WEST, mainPanel);
            sl.putConstraint(SpringLayout.NORTH, tip, 0, SpringLayout.NORTH, mainPanel);
            sl.putConstraint(SpringLayout.EAST, tip, 0, SpringLayout.EAST, mainPanel);
            sl.putConstraint(SpringLayout.WEST, tabPane, 0, SpringLayout.WEST, mainPanel);
            sl.putConstraint(SpringLayout.NORTH, tabPane, 10, SpringLayout.SOUTH, tip);
            sl.putConstraint(SpringLayout.EAST, tabPane, 0, SpringLayout.EAST, mainPanel);
            sl.putConstraint(SpringLayout.WEST, logPanel, 0, SpringLayout.WEST, mainPanel);
            sl.putConstraint(SpringLayout.NORTH, logPanel, 10, SpringLayout.SOUTH, tabPane);
            sl.putConstraint(SpringLayout.EAST, logPanel, 0, SpringLayout.EAST, mainPanel);
            // Only the log panel is tied to the bottom edge, so it takes any extra height when the
            // dialog grows.
            sl.putConstraint(SpringLayout.SOUTH, logPanel, 0, SpringLayout.SOUTH, mainPanel);

            return mainPanel;
        }
    }

    /**
     * Opens the dialog fixed to restoring one given set: the restore type is forced to SET and
     * locked, and the set name is filled in and locked. The set field is shown here directly
     * because it starts hidden.
     */
    public void openDialog(String set) {
        basicForm.setItemInputValue(KEY_RESTORE_TO, RestoreTypeEnum.SET.getValue());
        basicForm.setItemInputEnable(KEY_RESTORE_TO, false);
        basicForm.setItemInputValue(KEY_RESTORE_SET, set);
        basicForm.showItem(KEY_RESTORE_SET);
        basicForm.setItemInputEnable(KEY_RESTORE_SET, false);
        super.openDialog();
    }

    private KForm createBasicForm() {
        RestoreBackupDialogOptions dialogOptions = (RestoreBackupDialogOptions)options;
        KForm form = new KForm();
        form.setLabelWidth(140);
        // The first row gives 80 percent of the width to the data directory field and 20 percent
        // to the data backup checkbox.
        form.row(new double[]{0.8, 0.2},
                form.rowItem(KEY_RESTORE_DATA_DIR, new KFormItemTextField(dialogOptions.getRestoreDataDir(), false)),
                form.rowItemWithoutLabel(KEY_IS_DATA_BACKUP, new KFormItemCheckBox(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.DATA_BACKUP"))));
        // The default backup directory is the restore data directory with "_bak" appended, so
        // "/opt/data" becomes "/opt/data_bak".
        form.item(KEY_RESTORE_BACKUP_DATA_DIR, new KFormItemTextField(dialogOptions.getRestoreDataDir() + "_bak"),
                new KFormItemOption().addRule(createBackupDataDirRule()));
        // The restore type defaults to NEWEST, which matches the later hiding of the set, time and
        // transaction fields.
        form.item(KEY_RESTORE_TO, new KFormItemRadio(RestoreTypeEnum.NEWEST.getValue(), KFieldOptions.toRadioOptions(RestoreTypeEnum.values())));
        form.item(KEY_RESTORE_SET, new KFormItemTextField(), new KFormItemOption().addRule(createSetRule()));
        form.item(KEY_RESTORE_TRANSACTION_ID, new KFormItemTextField(), new KFormItemOption().addRule(createXIdRule()));
        form.item(KEY_RESTORE_TIME, new KFormItemTextField(), new KFormItemOption().addRule(createTimeRule()));
        form.row(form.rowItemWithoutLabel(KEY_RESTORE_RESTART, new KFormItemCheckBox(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.RESTORE_RESTART"), true)));
        // The change handler keeps field visibility in step with the selections. TRANSACTION shows
        // both the set and the xid fields, matching createSetRule, which requires a set for
        // TRANSACTION as well as for SET.
        form.onChangedValues(item -> {
            String key = item.getKey();
            if (KEY_RESTORE_TO.equals(key)) {
                String value = ((KRadioItem)item.getValue()).getValue();
                RestoreTypeEnum restoreType = RestoreTypeEnum.fromValue(value);
                switch (restoreType) {
                    case SET:
                        form.showItem(KEY_RESTORE_SET);
                        form.hideItem(KEY_RESTORE_TIME);
                        form.hideItem(KEY_RESTORE_TRANSACTION_ID);
                        break;
                    case TIME:
                        form.hideItem(KEY_RESTORE_SET);
                        form.showItem(KEY_RESTORE_TIME);
                        form.hideItem(KEY_RESTORE_TRANSACTION_ID);
                        break;
                    case TRANSACTION:
                        form.showItem(KEY_RESTORE_SET);
                        form.hideItem(KEY_RESTORE_TIME);
                        form.showItem(KEY_RESTORE_TRANSACTION_ID);
                        break;
                    default:
                        form.hideItem(KEY_RESTORE_SET);
                        form.hideItem(KEY_RESTORE_TIME);
                        form.hideItem(KEY_RESTORE_TRANSACTION_ID);
                        break;
                }
            }
            if (KEY_IS_DATA_BACKUP.equals(key)) {
                Boolean isSelected = (Boolean)item.getValue();
                if (isSelected) {
                    form.showItem(KEY_RESTORE_BACKUP_DATA_DIR);
                } else {
                    form.hideItem(KEY_RESTORE_BACKUP_DATA_DIR);
                }
            }
        });
        // Sets the starting visibility to match the defaults, NEWEST and an unchecked data backup
        // box, because the change handler runs only on later changes.
        form.hideItems(KEY_RESTORE_SET, KEY_RESTORE_TRANSACTION_ID, KEY_RESTORE_TIME, KEY_RESTORE_BACKUP_DATA_DIR);
        return form;
    }

    /**
     * The rule ignores its argument and reads the checkbox and field from basicForm. The lambda
     * runs only at validation time, after basicForm has been assigned, so the field isn't null
     * when it is read.
     */
    private KFormItemRule createBackupDataDirRule() {
        return new KFormItemRule(val -> {
            Boolean isBackupDataDir = basicForm.getItemInputBoolValue(KEY_IS_DATA_BACKUP);
            if (isBackupDataDir) {
                String backupDataDir = basicForm.getItemInputStringValue(KEY_RESTORE_BACKUP_DATA_DIR);
                if (StringUtils.isBlank(backupDataDir)) {
                    return ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.REQUIRE_BACKUP_DATA_DIR"));
                }
            }
            return ValidatorResult.success();
        });
    }

    /**
     * Enforced only when the restore type is TIME. The trimmed value must parse strictly as
     * yyyy-MM-dd HH:mm:ss, so a value with only hours and minutes fails with the pattern appended
     * to the error message.
     */
    private KFormItemRule createTimeRule() {
        return new KFormItemRule(val -> {
            String type = basicForm.getItemInputStringValue(KEY_RESTORE_TO);
            RestoreTypeEnum restoreType = RestoreTypeEnum.fromValue(type);
            if (RestoreTypeEnum.TIME.equals(restoreType)) {
                String time = basicForm.getItemInputStringValue(KEY_RESTORE_TIME);
                // trim is called on the returned value directly, so this rule needs
                // getItemInputStringValue to return a non-null string.
                if (StringUtils.isBlank(time.trim())) {
                    return ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.REQUIRE_TIME"));
                }
                String format = "yyyy-MM-dd HH:mm:ss";
                try {
                    LocalDateTime.parse(time.trim(), DateTimeFormatter.ofPattern(format));
                } catch (DateTimeParseException e) {
                    String msg = String.format("%s:%s", KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.TIME_FORMAT"), format);
                    return ValidatorResult.error(msg);
                }
            }
            return ValidatorResult.success();
        });
    }

    /**
     * Requires a non-blank set for both the SET and TRANSACTION restore types and accepts anything
     * for the others.
     */
    private KFormItemRule createSetRule() {
        return new KFormItemRule(val -> {
            String type = basicForm.getItemInputStringValue(KEY_RESTORE_TO);
            RestoreTypeEnum restoreType = RestoreTypeEnum.fromValue(type);
            if (RestoreTypeEnum.SET.equals(restoreType) || RestoreTypeEnum.TRANSACTION.equals(restoreType)) {
                String time = basicForm.getItemInputStringValue(KEY_RESTORE_SET);
                if (StringUtils.isBlank(time.trim())) {
                    return ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.REQUIRE_SET"));
                }
            }
            return ValidatorResult.success();
        });
    }

    /**
     * Requires the transaction id only for TRANSACTION, and any non-blank text passes; no numeric
     * check is made.
     */
    private KFormItemRule createXIdRule() {
        return new KFormItemRule(val -> {
            String type = basicForm.getItemInputStringValue(KEY_RESTORE_TO);
            RestoreTypeEnum restoreType = RestoreTypeEnum.fromValue(type);
            if (RestoreTypeEnum.TRANSACTION.equals(restoreType)) {
                String xid = basicForm.getItemInputStringValue(KEY_RESTORE_TRANSACTION_ID);
                if (StringUtils.isBlank(xid.trim())) {
                    return ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.REQUIRE_XID"));
                }
            }
            return ValidatorResult.success();
        });
    }

    /**
     * The tablespace mapping option defaults to NONE, and both dependent fields start hidden to
     * match.
     */
    private KForm createAdvancedForm() {
        KForm form = new KForm();
        form.setLabelWidth(150);
        form.item(KEY_RESTORE_TABLESPACE_MAPPING_OPTION, new KFormItemRadio(RestoreTablespaceEnum.NONE.getValue(), KFieldOptions.toRadioOptions(RestoreTablespaceEnum.values())));
        form.item(KEY_RESTORE_TABLESPACE, new KFormItemTextField(), new KFormItemOption().addRule(createSingleMappingRule()));
        form.item(KEY_RESTORE_TABLESPACE_MAPPING_REDIRECT_DIR, new KFormItemTextField(), new KFormItemOption().addRule(createSingleMappingRule()));
        form.onChangedValues(item -> {
            String key = item.getKey();
            if (KEY_RESTORE_TABLESPACE_MAPPING_OPTION.equals(key)) {
                String value = ((KRadioItem)item.getValue()).getValue();
                RestoreTablespaceEnum restoreTablespace = RestoreTablespaceEnum.fromValue(value);
                // SINGLE needs a tablespace name and a redirect directory, ALL needs only the
                // directory, and every other option hides both.
                switch (restoreTablespace) {
                    case SINGLE:
                        form.showItem(KEY_RESTORE_TABLESPACE);
                        form.showItem(KEY_RESTORE_TABLESPACE_MAPPING_REDIRECT_DIR);
                        break;
                    case ALL:
                        form.hideItem(KEY_RESTORE_TABLESPACE);
                        form.showItem(KEY_RESTORE_TABLESPACE_MAPPING_REDIRECT_DIR);
                        break;
                    default:
                        form.hideItem(KEY_RESTORE_TABLESPACE);
                        form.hideItem(KEY_RESTORE_TABLESPACE_MAPPING_REDIRECT_DIR);
                        break;
                }
            }
        });
        form.hideItems(KEY_RESTORE_TABLESPACE, KEY_RESTORE_TABLESPACE_MAPPING_REDIRECT_DIR);
        return form;
    }

    /**
     * One rule is created for each of the two fields. Unlike the basic rules, it checks the
     * field's own value, and only under SINGLE, so with ALL an empty redirect directory still
     * passes.
     */
    private KFormItemRule createSingleMappingRule() {
        return new KFormItemRule(val -> {
            String option = advancedForm.getItemInputStringValue(KEY_RESTORE_TABLESPACE_MAPPING_OPTION);
            RestoreTablespaceEnum tablespaceMapping = RestoreTablespaceEnum.fromValue(option);
            if (RestoreTablespaceEnum.SINGLE.equals(tablespaceMapping)) {
                String value = (String)val;
                if (StringUtils.isBlank(value)) {
                    return ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.NOT_BLANK"));
                }
            }
            return ValidatorResult.success();
        });
    }

    /**
     * Builds the labelled process log area by handing the title, the text area and a gap of 5 to
     * SpringLayoutUtils.topFixedAndBottomAdapt.
     */
    private JPanel createProcessLogPanel() {
        JPanel logPanel = new JPanel(new SpringLayout());
        logPanel.setOpaque(false);
        JLabel titleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_LOG"));
        titleLabel.setFont(titleLabel.getFont().deriveFont(13.0f));
        // Assigns the dialog's field, so this must run before the restore worker's log consumer
        // appends to it.
        logTextArea = new KAutoScrollTextArea();
        KAutoScrollTextArea textArea = logTextArea;
        SpringLayoutUtils.topFixedAndBottomAdapt(logPanel, titleLabel, textArea, 5);
        return logPanel;
    }

}
