/*
 * Collects the database settings for a read/write cluster deployment in a two-tab page: a basic
 * form (package, license, account, port, connections, mode, authentication, data directory) and an
 * advanced form (WAL, logging, encoding, encryption, archiving, extra options). Values flow from
 * the shared deployment model into the forms in initData and back in savePageData, with
 * verification gating the step. Change listeners on both forms call the on*Change handlers, which
 * enable, disable, hide or reset dependent inputs. The same handlers also run from initData so the
 * first display matches the loaded values. The handlers call one another, so the order in which
 * they run decides the final enabled state.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.deploy;

import com.mirozo.console.cbb.common.features.DBModeModel;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.kes.enums.ArchiveModeEnum;
import com.mirozo.console.cbb.common.kes.enums.AuthMethodEnum;
import com.mirozo.console.cbb.common.kes.enums.DBEncodeLocalMapping;
import com.mirozo.console.cbb.common.kes.enums.DbEncodeEnum;
import com.mirozo.console.cbb.common.kes.enums.DbLocalEnum;
import com.mirozo.console.cbb.common.kes.enums.DbModeEnum;
import com.mirozo.console.cbb.common.kes.enums.OnOffEnum;
import com.mirozo.console.cbb.rwcluster.manage.impl.KesClusterDir;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterDeployModel;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemPortField;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemZipFileField;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.dialog.SimpleDialog;
import com.mirozo.swing.dialog.SimpleDialogOptions;
import com.mirozo.swing.dialog.SimpleDialogType;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.KFormItemRules;
import com.mirozo.swing.form.KFormValidateResult;
import com.mirozo.swing.form.input.KFormItemCheckBox;
import com.mirozo.swing.form.input.KFormItemComboBox;
import com.mirozo.swing.form.input.KFormItemComboBoxOptions;
import com.mirozo.swing.form.input.KFormItemFileField;
import com.mirozo.swing.form.input.KFormItemFileFieldOptions;
import com.mirozo.swing.form.input.KFormItemNumberField;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.form.input.KFormItemTextArea;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.tab.KTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

public class RWClusterDeployDBConfigPage extends AbstractActionPage {
    /**
     * Item keys for the basic form. Several of them are also passed to getI18nStr, so a key works
     * both as the form item's identifier and as the resource key for its text.
     */
    private static final String KEY_DB_ZIP = "RW_CLUSTER.PARAMS.DB_ZIP";
    private static final String KEY_LICENSE_FILE = "RW_CLUSTER.PARAMS.LICENSE_FILE";
    private static final String KEY_DB_USER = "RW_CLUSTER.PARAMS.DB_USER";
    private static final String KEY_DB_PASSWORD = "RW_CLUSTER.PARAMS.DB_PASSWORD";
    private static final String KEY_DB_PORT = "INSTANCE.TEXT.DB_PORT";
    private static final String KEY_MAX_CONNECTIONS = "RW_CLUSTER_INFO.MAX_CONNECTIONS";
    private static final String KEY_DATA_FLAG = "RW_CLUSTER.PARAMS.DATA_FLAG";
    protected static final String KEY_DATA_DIR = "RW_CLUSTER.PARAMS.DATA_DIR";
    private static final String KEY_DB_MODE = "INSTANCE.TEXT.DB_MODE";
    private static final String KEY_AUTH_METHOD = "RW_CLUSTER_INFO.AUTH_METHOD";
    private static final String KEY_ENABLE_CI = "RW_CLUSTER_INFO.ENABLE_CI";
    private static final String WAL_KEEP_SEGMENTS = "RW_CLUSTER.PARAMS.WAL_KEEP_SEGMENTS";
    private static final String MAX_WAL_SENDERS = "RW_CLUSTER.PARAMS.MAX_WAL_SENDERS";
    private static final String CONTROL_FILE_COPY = "RW_CLUSTER.PARAMS.CONTROL_FILE_COPY";
    /**
     * Keys built as "KEY_..." identify input items whose label is a checkbox. The paired
     * "..._CHECK" key is the resource key given to checkboxLabel, and it is the key under which
     * that checkbox's value is read, set and reported to change listeners.
     */
    private static final String KEY_AUDIT_TABLE_ENCRYPTED = "KEY_AUDIT_TABLE_ENCRYPTED";
    private static final String KEY_AUDIT_TABLE_ENCRYPTED_CHECK = "RW_CLUSTER.PARAMS.AUDIT_TABLE_ENCRYPTED";
    private static final String KEY_DB_OTHER_OPTIONS = "KEY_DB_OTHER_OPTIONS";
    private static final String KEY_DB_OTHER_OPTIONS_CHECK = "RW_CLUSTER.PARAMS.DB_OTHER_OPTIONS";
    private static final String LOG_CHECKPOINTS = "RW_CLUSTER.PARAMS.LOG_CHECKPOINTS";
    private static final String LOG_REPLICATION_COMMANDS = "RW_CLUSTER.PARAMS.LOG_REPLICATION_COMMANDS";
    private static final String HOST_STANDBY_FEEDBACK = "RW_CLUSTER.PARAMS.HOST_STANDBY_FEEDBACK";
    private static final String WAL_COMPRESSION = "RW_CLUSTER.PARAMS.WAL_COMPRESSION";
    private static final String KEY_ENCODING = "KEY_ENCODING";
    private static final String KEY_ENCODING_CHECK = "RW_CLUSTER.PARAMS.ENCODING";
    private static final String KEY_LOCALE = "RW_CLUSTER.PARAMS.LOCALE";
    private static final String ARCHIVE_MODE = "RW_CLUSTER.PARAMS.ARCHIVE_MODE";
    private static final String ARCHIVE_PATH = "RW_CLUSTER.PARAMS.ARCHIVE_PATH";

    /**
     * The model shared with the rest of the wizard. initDefaultData and savePageData write into
     * its deploy params, and initData reads from them.
     */
    private final RWClusterDeployModel deployEntity;
    private final DBModeModel dbModeModel;
    /**
     * Maps each encoding to the locales that may go with it. It fills the locale combo at build
     * time and again whenever the encoding changes.
     */
    private DBEncodeLocalMapping encodeLocalMapping = new DBEncodeLocalMapping();
    protected KForm dbBasicForm;
    protected KForm dbAdvancedForm;
    /**
     * The row holding the other-options checkbox and text field. It stays null until initUI
     * assigns it, and onDbModeChange shows it only in Oracle mode.
     */
    private JComponent otherOptionsRow;
    private JTabbedPane tabbedPane;

    /**
     * Stores the model, takes the mode defaults from the enabled features and sets the layout. The
     * forms are built later in initUI, so no form field can be used here.
     */
    public RWClusterDeployDBConfigPage(RWClusterDeployModel deployEntity) {
        this.deployEntity = deployEntity;
        dbModeModel = DBModeModel.buildByFeatures();
        initDefaultData();
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    /**
     * Writes the feature-derived database mode and case-insensitivity flag into the params before
     * any form exists. Later, initData shows these values unless something has replaced them in
     * the meantime.
     */
    private void initDefaultData() {
        RWClusterDeployParams deployParams = this.deployEntity.getDeployParams();
        deployParams.setDbMode(dbModeModel.getDbMode());
        deployParams.setEnableCI(dbModeModel.getEnableCi());
    }

    /**
     * Parses the value as a String holding an int and accepts only 1 to 65535. For example, "5432"
     * passes, while "0" and "65536" fail the range check. Non-numeric or null text fails through
     * the caught exception, and a non-String value fails through the caught cast error. Every
     * failure gives the same invalid-port message.
     */
    private KFormItemRule createPortItemRule() {
        return new KFormItemRule(val -> {
            try {
                int port = Integer.parseInt((String) val);
                if (port < 1 || port > 65535) {
                    return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_PORT"));
                }
            } catch (Exception e) {
                return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_PORT"));
            }
            return KFormItemRule.ValidatorResult.success();
        });
    }

    /**
     * Builds both forms and their listeners, then adds them as two tabs, with basic at index 0 and
     * advanced at index 1. verification relies on these tab positions.
     */
    @Override
    protected void initUI() {
        RWClusterDeployParams deployParams = this.deployEntity.getDeployParams();

        this.tabbedPane = new KTabbedPane();

        this.dbBasicForm = new KForm(10, 10, 50, 0);
        this.dbBasicForm.setLabelWidth(110);
        this.dbBasicForm.setOpaque(true);
        this.dbBasicForm.setBackground(Color.white);
        // The database package is required and must pass the file rule. The license file below
        // carries only the file rule, so it may be left empty.
        this.dbBasicForm.item(KEY_DB_ZIP, new KFormItemZipFileField(), new KFormItemOption().addRules(new KFormItemRule(true), createFileItemRule()));
        this.dbBasicForm.item(KEY_LICENSE_FILE,
                new KFormItemFileField(new KFormItemFileFieldOptions()
                        .buildButtonText(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PLEASE_SELECT"))
                        .buildExtNames(new String[]{"dat"})),
                new KFormItemOption().addRule(createFileItemRule()));
        int inputWidth = 160;
        // One option object is shared by the user and password items, so both get the same
        // required flag and width of 160.
        KFormItemOption itemOption = KFormItemOption.requiredItemOption(true).setInputWidth(inputWidth);
        this.dbBasicForm.item(KEY_DB_USER, new KFormItemTextField(), itemOption);
        this.dbBasicForm.item(KEY_DB_PASSWORD, new KFormItemPasswordFiled(), itemOption);
        this.dbBasicForm.item(KEY_DB_PORT,
                new KFormItemPortField("", false),
                KFormItemOption.requiredItemOption(true)
                        .addRule(createPortItemRule())
                        .setInputWidth(inputWidth));
        // Maximum connections is required and must be at least 100.
        this.dbBasicForm.item(KEY_MAX_CONNECTIONS,
                new KFormItemNumberField(),
                KFormItemOption.requiredItemOption(true)
                        .addRule(KFormItemRules.greaterThanAndEqualRule(Integer.valueOf(100)))
                        .setInputWidth(inputWidth));
        // The mode combo and CI checkbox exist only when the feature model allows it. Otherwise
        // these items are never created, which is why savePageData checks containsItem before
        // reading them.
        if (this.dbModeModel.isShowDbMode()) {
            this.dbBasicForm.row(new double[]{0.5D, 0.5D},
                    this.dbBasicForm.rowItem(KEY_DB_MODE,
                            new KFormItemComboBox(KFieldOptions.toComboBoxOptions(this.dbModeModel.getDbModeEnums()))),
                    this.dbBasicForm.rowItemWithoutLabel(KEY_ENABLE_CI,
                            new KFormItemCheckBox(KConsoleResourceBundleUtils.getI18nStr(KEY_ENABLE_CI))));
        }
        this.dbBasicForm.item(KEY_AUTH_METHOD, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(AuthMethodEnum.values())), KFormItemOption.requiredItemOption(true).setInputWidth(inputWidth));
        setDataDirFormItem();
        // Reacts to the data-directory checkbox and the mode combo. The mode key is written as a
        // literal here, but it has the same text as KEY_DB_MODE.
        this.dbBasicForm.onChangedValues((changeValue) -> {
            String key = changeValue.getKey();
            if (KEY_DATA_FLAG.equals(key)) {
                boolean value = ((Boolean) changeValue.getValue()).booleanValue();
                onDataFlagChange(value);
                // The warning appears only when the box is checked, not when it is cleared. The
                // new thread only posts the dialog to the Swing event queue through invokeLater,
                // so the dialog opens on the event thread after the current change has finished.
                if (value)
                    (new Thread(() -> SwingUtilities.invokeLater(() -> {
                        SimpleDialogOptions options = (new SimpleDialogOptions()).buildTitle(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.WARNING")).buildContent(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.WARNING.USE_DATA")).buildDimension(new Dimension(450, 200)).buildDialogType(SimpleDialogType.WARNING);
                        (new SimpleDialog(KConsoleGUI.getCurrentFrame(), options)).openDialog();
                    }))).start();
            }
            if ("INSTANCE.TEXT.DB_MODE".equals(key)) {
                KComboBoxOption option = (KComboBoxOption) changeValue.getValue();
                onDbModeChange(option.getId());
            }
        });

        this.dbAdvancedForm = new KForm(10, 10, 10, 0);
        this.dbAdvancedForm.setLabelWidth(160);
        this.dbAdvancedForm.setOpaque(true);
        this.dbAdvancedForm.setBackground(Color.white);
        // WAL keep segments is built from an empty-string field. Max WAL senders is required and
        // must be at least 5.
        this.dbAdvancedForm.row(this.dbAdvancedForm.rowItem(WAL_KEEP_SEGMENTS, new KFormItemNumberField(""), true),
                this.dbAdvancedForm.rowItem(MAX_WAL_SENDERS, new KFormItemNumberField(), KFormItemOption
                        .requiredItemOption(true)
                        .addRule(KFormItemRules.greaterThanAndEqualRule(Integer.valueOf(5)))));
        this.dbAdvancedForm.row(this.dbAdvancedForm.rowItem(LOG_CHECKPOINTS, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(OnOffEnum.values()))),
                this.dbAdvancedForm.rowItem(LOG_REPLICATION_COMMANDS, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(OnOffEnum.values()))));
        this.dbAdvancedForm.row(this.dbAdvancedForm.rowItem(HOST_STANDBY_FEEDBACK, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(OnOffEnum.values()))),
                this.dbAdvancedForm.rowItem(WAL_COMPRESSION, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(OnOffEnum.values()))));
        // Control file copies are entered as a 100-pixel-high text area and checked by
        // controlFileCopyItemRule.
        this.dbAdvancedForm.item(CONTROL_FILE_COPY, new KFormItemTextArea(), new KFormItemOption().addRule(controlFileCopyItemRule()).setItemHeight(100));

        // The locale combo is held in a local variable so the advanced-form listener can refill
        // it. Its first options come from the locales mapped to the saved encoding. Both it and
        // the encoding combo start enabled only if encoding is enabled in the params.
        KFormItemComboBox localComboBox = new KFormItemComboBox((new KFormItemComboBoxOptions())
                .buildEnable(deployParams.isEnableEncoding())
                .buildItems(KFieldOptions.toComboBoxOptions(this.encodeLocalMapping.getLocalEnumsByEncodeValue(deployParams.getEncoding()))));
        this.dbAdvancedForm.row(this.dbAdvancedForm.rowItem(KEY_ENCODING, this.dbAdvancedForm.checkboxLabel("RW_CLUSTER.PARAMS.ENCODING",
                        Boolean.valueOf(false)), new KFormItemComboBox((new KFormItemComboBoxOptions())
                        .buildEnable(deployParams.isEnableEncoding())
                        .buildItems(KFieldOptions.toComboBoxOptions(DbEncodeEnum.values())))),
                this.dbAdvancedForm.rowItem(KEY_LOCALE, localComboBox));
        // The encrypted-tablespace text field sits behind a checkbox label. Its rule reads that
        // checkbox, so the check is waived while the box is unchecked.
        this.dbAdvancedForm.item(KEY_AUDIT_TABLE_ENCRYPTED, this.dbAdvancedForm.checkboxLabel("RW_CLUSTER.PARAMS.AUDIT_TABLE_ENCRYPTED", Boolean.valueOf(false)),
                new KFormItemTextField(), new KFormItemOption().addRule(auditTableEncryptedItemRule()));
        this.dbAdvancedForm.item(ARCHIVE_MODE, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(ArchiveModeEnum.values())));
        this.dbAdvancedForm.item(ARCHIVE_PATH, new KFormItemTextField());
        // The returned row component is kept so that its visibility can follow the database mode.
        this.otherOptionsRow = this.dbAdvancedForm.item(KEY_DB_OTHER_OPTIONS, this.dbAdvancedForm.checkboxLabel("RW_CLUSTER.PARAMS.DB_OTHER_OPTIONS",
                        Boolean.valueOf(false)), new KFormItemTextField(deployParams.getDbOtherOptions(), false));

        // The literal keys match the checkbox keys KEY_AUDIT_TABLE_ENCRYPTED_CHECK and
        // KEY_ENCODING_CHECK, the encoding combo key, and ARCHIVE_MODE. Picking an encoding
        // replaces the locale options with the locales mapped to that encoding, passing "" as the
        // selected value.
        this.dbAdvancedForm.onChangedValues((changeValue) -> {
            String key = changeValue.getKey();
            if ("RW_CLUSTER.PARAMS.AUDIT_TABLE_ENCRYPTED".equals(key)) {
                boolean isTableSpace = ((Boolean) changeValue.getValue()).booleanValue();
                onTableEncryptedCheckChange(isTableSpace);
            }
            if ("RW_CLUSTER.PARAMS.ENCODING".equals(key)) {
                boolean isEncode = ((Boolean) changeValue.getValue()).booleanValue();
                onEncodingCheckChange(isEncode);
            }
            if ("KEY_ENCODING".equals(key)) {
                KComboBoxOption option = (KComboBoxOption) changeValue.getValue();
                DbLocalEnum[] localEnums = this.encodeLocalMapping.getLocalEnumsByEncodeValue(option.getId());
                localComboBox.setOptions("", KFieldOptions.toComboBoxOptions(localEnums));
            }
            if ("RW_CLUSTER.PARAMS.ARCHIVE_MODE".equals(key)) {
                KComboBoxOption option = (KComboBoxOption) changeValue.getValue();
                onArchiveModeCheckChange(option.getId());
            }
        });

        this.tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.BASIC_CONFIG"), this.dbBasicForm);
        this.tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.ADVANCED_CONFIG"), this.dbAdvancedForm);
        add(this.tabbedPane);
    }

    /**
     * Splits the text on ";" and accepts fewer than 9 entries, so at most 8 copies are allowed.
     * For example, "a;b;c" gives 3 entries and passes. Because String.split drops trailing empty
     * strings, "a;b;" counts as 2. Blank input always passes.
     */
    private KFormItemRule controlFileCopyItemRule() {
        return new KFormItemRule((value) -> {
            String val = (String) value;
            if (StringUtils.isNotBlank(val)) {
                String[] items = val.split(";");
                return items.length < 9;
            }
            return true;
        }, KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.FILE_COPY_NUM_OVER"));
    }

    /**
     * Looks up the checkbox state at validation time, not when the rule is built. So an unchecked
     * box makes any value valid, and a checked box needs a non-blank value that matches the
     * pattern.
     */
    private KFormItemRule auditTableEncryptedItemRule() {
        return new KFormItemRule(value -> {
            String val = (String) value;
            boolean isCheck = this.dbAdvancedForm.getItemInputBoolValue(KEY_AUDIT_TABLE_ENCRYPTED_CHECK);
            // 2-16 characters containing at least one digit and one letter
            return !isCheck || (StringUtils.isNotBlank(val) && val.matches("^(?=.*?[0-9])(?=.*?[a-zA-Z]).{2,16}$"));
        }, KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.INVALID_AUDIT_TABLE_ENCRYPTED"));
    }

    /**
     * Copies the params into both forms. If no package path is stored, the path from
     * KFormItemZipFileField is used. An empty data directory is replaced by the default one for
     * the deploy path.
     */
    @Override
    protected void initData() {
        RWClusterDeployParams deployParams = this.deployEntity.getDeployParams();
        String dbZipFile = deployParams.getDbZipPath();
        if (StringUtils.isBlank(dbZipFile)) {
            dbZipFile = KFormItemZipFileField.getDbZipPath();
        }
        this.dbBasicForm.setItemInputValue(KEY_DB_ZIP, dbZipFile);
        this.dbBasicForm.setItemInputValue(KEY_LICENSE_FILE, deployParams.getLicensePath());
        this.dbBasicForm.setItemInputValue(KEY_DB_USER, deployParams.getDbUser());
        this.dbBasicForm.setItemInputValue(KEY_DB_PASSWORD, deployParams.getDbPassword());
        this.dbBasicForm.setItemInputValue(KEY_DB_PORT, deployParams.getDbPort());
        this.dbBasicForm.setItemInputValue(KEY_MAX_CONNECTIONS, deployParams.getMaxConnections());
        this.dbBasicForm.setItemInputValue(KEY_AUTH_METHOD, deployParams.getAuthMethod());
        this.dbBasicForm.setItemInputValue(KEY_DB_MODE, deployParams.getDbMode());
        this.dbBasicForm.setItemInputValue(KEY_ENABLE_CI, Boolean.valueOf(deployParams.isEnableCI()));
        String dataDir = deployParams.getDataDir();
        if (StringUtils.isEmpty(dataDir))
            dataDir = KesClusterDir.getDefaultDataDir(deployParams.getDeployPath());
        this.dbBasicForm.setItemInputValue(KEY_DATA_DIR, dataDir);
        this.dbBasicForm.setItemInputValue(KEY_DATA_FLAG, Boolean.valueOf(deployParams.isUseExistDataDir()));
        // The mode handler runs before the data-flag handler. When the flag is off,
        // onDataFlagChange rereads the mode from the form and reapplies it after its own blanket
        // enabling.
        onDbModeChange(deployParams.getDbMode());
        onDataFlagChange(deployParams.isUseExistDataDir());

        // The advanced values are written after onDataFlagChange has run. With the flag off, that
        // call sets the archive mode to ALWAYS, and the later write of the stored archive mode
        // replaces it in the form.
        this.dbAdvancedForm.setItemInputValue(WAL_KEEP_SEGMENTS, deployParams.getWalKeepSegments());
        this.dbAdvancedForm.setItemInputValue(MAX_WAL_SENDERS, deployParams.getMaxWalSenders());
        this.dbAdvancedForm.setItemInputValue(CONTROL_FILE_COPY, deployParams.getControlFileCopy());
        this.dbAdvancedForm.setItemInputValue(LOG_CHECKPOINTS, deployParams.getLogCheckpoints());
        this.dbAdvancedForm.setItemInputValue(LOG_REPLICATION_COMMANDS, deployParams.getLogReplicationCommands());
        this.dbAdvancedForm.setItemInputValue(HOST_STANDBY_FEEDBACK, deployParams.getHotStandbyFeedback());
        this.dbAdvancedForm.setItemInputValue(WAL_COMPRESSION, deployParams.getWalCompression());
        this.dbAdvancedForm.setItemInputValue(KEY_ENCODING_CHECK, Boolean.valueOf(deployParams.isEnableEncoding()));
        this.dbAdvancedForm.setItemInputValue(KEY_ENCODING, deployParams.getEncoding());
        this.dbAdvancedForm.setItemInputValue(KEY_LOCALE, deployParams.getLocale());
        this.dbAdvancedForm.setItemInputValue(KEY_LOCALE, deployParams.getLocale());
        this.dbAdvancedForm.setItemInputValue(KEY_AUDIT_TABLE_ENCRYPTED_CHECK, Boolean.valueOf(deployParams.isEnableEncryptTablespace()));
        this.dbAdvancedForm.setItemInputValue(KEY_AUDIT_TABLE_ENCRYPTED, deployParams.getEncryptTablespace());
        this.dbAdvancedForm.setItemInputValue(KEY_DB_OTHER_OPTIONS_CHECK, Boolean.valueOf(deployParams.isScenarioTuning()));
        this.dbAdvancedForm.setItemInputValue(KEY_DB_OTHER_OPTIONS, deployParams.getDbOtherOptions());
        this.dbAdvancedForm.setItemInputValue(ARCHIVE_MODE, deployParams.getArchiveMode());
        this.dbAdvancedForm.setItemInputValue(ARCHIVE_PATH, deployParams.getArchivePath());
        // Reapplies the checkbox-driven enabling to the values just loaded. Oracle mode alone then
        // decides whether the other-options row is shown.
        onEncodingCheckChange(deployParams.isEnableEncoding());
        onTableEncryptedCheckChange(deployParams.isEnableEncryptTablespace());
        this.otherOptionsRow.setVisible(isOracleMode(deployParams.getDbMode()));
    }

    /**
     * Adds the data-directory text field and the use-existing-data checkbox on one row, sized 80%
     * and 20%. It is protected, so a subclass can lay out this row differently.
     */
    protected void setDataDirFormItem() {
        this.dbBasicForm.row(new double[]{0.8D, 0.2D},
                this.dbBasicForm.rowItem(KEY_DATA_DIR, new KFormItemTextField("", false), true),
                this.dbBasicForm.rowItemWithoutLabel(KEY_DATA_FLAG,
                        new KFormItemCheckBox(KConsoleResourceBundleUtils.getI18nStr(KEY_DATA_FLAG))));
    }

    /**
     * Checking the flag enables the data-directory field and disables the mode, authentication,
     * CI, encryption, encoding, locale and other-options inputs. Clearing the flag reverses each
     * of these.
     */
    private void onDataFlagChange(boolean dataFlag) {
        this.dbBasicForm.setItemInputEnable(KEY_DATA_DIR, dataFlag);
        this.dbBasicForm.setItemInputEnable(KEY_DB_MODE, !dataFlag);
        this.dbBasicForm.setItemInputEnable(KEY_AUTH_METHOD, !dataFlag);
        this.dbBasicForm.setItemInputEnable(KEY_ENABLE_CI, !dataFlag);
        this.dbAdvancedForm.setItemInputEnable(KEY_AUDIT_TABLE_ENCRYPTED, !dataFlag);
        this.dbAdvancedForm.setItemInputEnable(KEY_AUDIT_TABLE_ENCRYPTED_CHECK, !dataFlag);
        this.dbAdvancedForm.setItemInputEnable(KEY_ENCODING_CHECK, !dataFlag);
        this.dbAdvancedForm.setItemInputEnable(KEY_ENCODING, !dataFlag);
        this.dbAdvancedForm.setItemInputEnable(KEY_LOCALE, !dataFlag);
        this.dbAdvancedForm.setItemInputEnable(KEY_DB_OTHER_OPTIONS_CHECK, !dataFlag);
        // After the blanket enabling above, the dependent handlers run so that finer rules win.
        // For example, CI is enabled by the line above, but onDbModeChange disables it again
        // unless the mode is Oracle. Likewise the encoding combo stays disabled if its checkbox is
        // unchecked. The archive mode is also reset to ALWAYS, and its handler then clears and
        // disables the archive path.
        if (!dataFlag) {
            this.dbAdvancedForm.setItemInputValue(ARCHIVE_MODE, ArchiveModeEnum.ALWAYS.getValue());
            onDbModeChange(this.dbBasicForm.getItemInputStringValue(KEY_DB_MODE));
            onEncodingCheckChange(this.dbAdvancedForm.getItemInputBoolValue(KEY_ENCODING_CHECK));
            onTableEncryptedCheckChange(this.dbAdvancedForm.getItemInputBoolValue(KEY_AUDIT_TABLE_ENCRYPTED_CHECK));
            onArchiveModeCheckChange(ArchiveModeEnum.ALWAYS.getValue());
        } else {
            this.dbAdvancedForm.setItemInputValue(KEY_AUDIT_TABLE_ENCRYPTED_CHECK, Boolean.valueOf(false));
            onTableEncryptedCheckChange(this.dbAdvancedForm.getItemInputBoolValue(KEY_AUDIT_TABLE_ENCRYPTED_CHECK));
            onArchiveModeCheckChange(this.dbAdvancedForm.getItemInputStringValue(ARCHIVE_MODE));
        }
    }

    /**
     * Compares against the Oracle enum value. A null mode gives false.
     */
    private boolean isOracleMode(String dbMode) {
        return DbModeEnum.ORACLE.getValue().equals(dbMode);
    }

    /**
     * CI is editable only in Oracle mode. Any other mode hides the other-options row and clears
     * its checkbox. The null check covers calls made before the advanced form's row exists.
     */
    private void onDbModeChange(String dbMode) {
        this.dbBasicForm.setItemInputEnable(KEY_ENABLE_CI, isOracleMode(dbMode));
        if (this.otherOptionsRow != null) {
            boolean isOracleMode = isOracleMode(dbMode);
            this.otherOptionsRow.setVisible(isOracleMode);
            if (!isOracleMode)
                this.dbAdvancedForm.setItemInputValue(KEY_DB_OTHER_OPTIONS_CHECK, false);
        }
        // The CI value is forced by mode: false for PG, true for MYSQL and SQLSERVER.
        // ORACLE and other modes keep whatever is already set.
        switch (DbModeEnum.fromValue(dbMode)) {
            case ORACLE:
                break;
            case PG:
                this.dbBasicForm.setItemInputValue(KEY_ENABLE_CI, Boolean.valueOf(false));
                break;
            case MYSQL:
            case SQLSERVER:
                this.dbBasicForm.setItemInputValue(KEY_ENABLE_CI, true);
                break;
            default:
                break;
        }
    }

    /**
     * Enables or disables the encoding and locale combos together. Their values are kept either
     * way.
     */
    private void onEncodingCheckChange(boolean isEncode) {
        this.dbAdvancedForm.setItemInputEnable(KEY_ENCODING, isEncode);
        this.dbAdvancedForm.setItemInputEnable(KEY_LOCALE, isEncode);
    }

    /**
     * Enables or disables only the tablespace text field. Its stored value is kept either way.
     */
    private void onTableEncryptedCheckChange(boolean isTableSpace) {
        this.dbAdvancedForm.setItemInputEnable(KEY_AUDIT_TABLE_ENCRYPTED, isTableSpace);
    }

    /**
     * The archive path is disabled and emptied when the mode is "always" or when an existing data
     * directory is used. Otherwise it is enabled and filled with the default archive directory
     * derived from the params' server directory. Each call in that case replaces any path the user
     * typed.
     */
    private void onArchiveModeCheckChange(String archiveMode) {
        if (archiveMode.equals("always")) {
            this.dbAdvancedForm.setItemInputEnable(ARCHIVE_PATH, false);
            this.dbAdvancedForm.setItemInputValue(ARCHIVE_PATH, "");
        } else if (this.dbBasicForm.getItemInputBoolValue(KEY_DATA_FLAG)) {
            this.dbAdvancedForm.setItemInputEnable(ARCHIVE_PATH, false);
            this.dbAdvancedForm.setItemInputValue(ARCHIVE_PATH, "");
        } else {
            this.dbAdvancedForm.setItemInputEnable(ARCHIVE_PATH, true);
            String serverDir = this.deployEntity.getDeployParams().getServerDir();
            this.dbAdvancedForm.setItemInputValue(ARCHIVE_PATH, KesDir.buildByServerDir(serverDir).getDefaultArchiveDir());
        }
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TITLE.DB_CONFIG");
    }

    /**
     * Both forms are always validated, so errors are marked on both. If both fail, the advanced
     * tab is selected last and therefore stays shown.
     */
    @Override
    public boolean verification() {
        KFormValidateResult result = this.dbBasicForm.validateForm();
        KFormValidateResult advanceResult = this.dbAdvancedForm.validateForm();
        if (!result.isValid())
            this.tabbedPane.setSelectedIndex(0);
        if (!advanceResult.isValid())
            this.tabbedPane.setSelectedIndex(1);
        return (result.isValid() && advanceResult.isValid());
    }

    /**
     * Writes every form value back into the shared params. A blank license path leaves the params'
     * license file unchanged. Mode and CI are written only when their items were created. The data
     * flag is false when the page has no such item (the convert wizard's page).
     */
    @Override
    public void savePageData() {
        RWClusterDeployParams deployParams = this.deployEntity.getDeployParams();
        deployParams.setDbZipFile(new File(this.dbBasicForm.getItemInputStringValue(KEY_DB_ZIP)));
        String licenseFilePath = this.dbBasicForm.getItemInputStringValue(KEY_LICENSE_FILE);
        if (StringUtils.isNotBlank(licenseFilePath)) {
            deployParams.setLicenseFile(new File(licenseFilePath));
        }
        deployParams.setDbUser(this.dbBasicForm.getItemInputStringValue(KEY_DB_USER));
        deployParams.setDbPassword(this.dbBasicForm.getItemInputStringValue(KEY_DB_PASSWORD));
        deployParams.setDbPort(this.dbBasicForm.getItemInputStringValue(KEY_DB_PORT));
        deployParams.setMaxConnections(this.dbBasicForm.getItemInputStringValue(KEY_MAX_CONNECTIONS));
        deployParams.setUseExistDataDir(this.dbBasicForm.getItemInputBoolValue(KEY_DATA_FLAG));
        deployParams.setDataDir(this.dbBasicForm.getItemInputStringValue(KEY_DATA_DIR));
        if (this.dbBasicForm.containsItem(KEY_DB_MODE))
            deployParams.setDbMode(this.dbBasicForm.getItemInputStringValue(KEY_DB_MODE));
        if (this.dbBasicForm.containsItem(KEY_ENABLE_CI))
            deployParams.setEnableCI(this.dbBasicForm.getItemInputBoolValue(KEY_ENABLE_CI));
        deployParams.setAuthMethod(this.dbBasicForm.getItemInputStringValue(KEY_AUTH_METHOD));

        deployParams.setWalKeepSegments(this.dbAdvancedForm.getItemInputStringValue(WAL_KEEP_SEGMENTS));
        deployParams.setMaxWalSenders(this.dbAdvancedForm.getItemInputStringValue(MAX_WAL_SENDERS));
        // The control file copy is read as pure text, unlike the other fields, which are read as
        // string values.
        deployParams.setControlFileCopy(this.dbAdvancedForm.getItemInputPureText(CONTROL_FILE_COPY));
        deployParams.setLogCheckpoints(this.dbAdvancedForm.getItemInputStringValue(LOG_CHECKPOINTS));
        deployParams.setLogReplicationCommands(this.dbAdvancedForm.getItemInputStringValue(LOG_REPLICATION_COMMANDS));
        deployParams.setHotStandbyFeedback(this.dbAdvancedForm.getItemInputStringValue(HOST_STANDBY_FEEDBACK));
        deployParams.setWalCompression(this.dbAdvancedForm.getItemInputStringValue(WAL_COMPRESSION));
        deployParams.setEnableEncoding(this.dbAdvancedForm.getItemInputBoolValue(KEY_ENCODING_CHECK));
        deployParams.setEncoding(this.dbAdvancedForm.getItemInputStringValue(KEY_ENCODING));
        deployParams.setScenarioTuning(this.dbAdvancedForm.getItemInputBoolValue(KEY_DB_OTHER_OPTIONS_CHECK));
        deployParams.setDbOtherOptions(this.dbAdvancedForm.getItemInputStringValue(KEY_DB_OTHER_OPTIONS));
        deployParams.setEnableEncryptTablespace(this.dbAdvancedForm.getItemInputBoolValue(KEY_AUDIT_TABLE_ENCRYPTED_CHECK));
        deployParams.setEncryptTablespace(this.dbAdvancedForm.getItemInputStringValue(KEY_AUDIT_TABLE_ENCRYPTED));
        deployParams.setLocale(this.dbAdvancedForm.getItemInputStringValue(KEY_LOCALE));
        // The archive path is saved as shown. After onArchiveModeCheckChange has emptied it, the
        // saved value is an empty string.
        deployParams.setArchiveMode(this.dbAdvancedForm.getItemInputStringValue(ARCHIVE_MODE));
        deployParams.setArchivePath(this.dbAdvancedForm.getItemInputStringValue(ARCHIVE_PATH));
    }
}
