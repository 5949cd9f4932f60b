/*
 * Builds the first wizard page for creating a database instance, where the user picks typical or
 * advanced creation and, in typical mode, fills in basic, database and archive parameters. initUI
 * creates two radio buttons and three forms, and initData copies the model's stored parameters
 * into the database-parameter form. On verification, advanced mode swaps the wizard's pages, while
 * typical mode validates the top form and writes all three forms back into createModel. The radio
 * listener enables or disables every form field, so the typical form, basicForm and archiveForm
 * must exist before any radio event fires.
 */
package com.mirozo.console.cs.dbca.ui.instance.create;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.dir.KesDataDir;
import com.mirozo.console.cbb.common.kes.enums.ArchiveModeEnum;
import com.mirozo.console.cbb.common.kes.enums.DBEncodeLocalMapping;
import com.mirozo.console.cbb.common.kes.enums.EnableCIEnum;
import com.mirozo.console.cbb.common.kes.enums.FlagEnum;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.model.instance.enums.CreateModeEnum;
import com.mirozo.console.cs.dbca.ui.instance.InstancePages;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.console.cs.dbca.ui.widgets.form.InitDbParamsForm;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemPortField;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemVarNameField;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormValidateResult;
import com.mirozo.swing.form.input.KFormItemComboBox;
import com.mirozo.swing.form.input.KFormItemFileField;
import com.mirozo.swing.form.input.KFormItemFileFieldOptions;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.layout.MainLayoutPanel;
import com.mirozo.swing.layout.foot.FooterAction;
import com.mirozo.swing.radio.KRadioButton;
import com.mirozo.swing.tab.KTabbedPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * 实例创建：选择创建模式（典型/高级）并配置典型参数
 */
public class InstanceCreateSelectModeTypicalPage extends AbstractBasicInfoPage {

    /**
     * Point size given to deriveFont, so both radio labels keep their current font family and
     * style but are drawn at 13pt.
     */
    private static final float RADIO_FONT_SIZE = 13F;

    /**
     * These keys identify items inside the forms and are reused to read values back in
     * updateInstanceParams, so a key must match between item creation and lookup.
     */
    private static final String KEY_INSTANCE_NAME = "INSTANCE.TEXT.INSTANCE_NAME";
    private static final String KEY_DATA_DIR = "INSTANCE.TEXT.DATA_DIR";
    private static final String KEY_DB_PORT = "INSTANCE.TEXT.PORT";
    private static final String KEY_DB_USER = "INSTANCE.PARAMS.DB_USER";
    private static final String KEY_DB_PASSWORD = "COMMON.TEXT.USER_PASSWORD";
    private static final String KEY_ARCHIVE_MODE = "INSTANCE.PARAMS.ARCHIVE_MODE";
    private static final String KEY_ARCHIVE_COMMAND = "INSTANCE.PARAMS.ARCHIVE_COMMAND";
    private static final String KEY_ARCHIVE_TIMEOUT = "INSTANCE.PARAMS.ARCHIVE_TIMEOUT";

    /**
     * Held so verification can replace the wizard's page list when advanced mode is chosen.
     */
    protected MainLayoutPanel mainLayoutPanel;

    protected KRadioButton typicalRadio;
    protected KRadioButton advancedRadio;

    protected KForm form;
    private InitDbParamsForm basicForm;
    private KForm archiveForm;

    public InstanceCreateSelectModeTypicalPage(InstanceCreateModel createModel, MainLayoutPanel mainLayoutPanel) {
        super(createModel);
        this.mainLayoutPanel = mainLayoutPanel;
    }

    @Override
    protected void initUI() {
        // The layout is set before getLayout() is cast back to SpringLayout further down, and that
        // cast relies on it.
        setLayout(new SpringLayout());
        setOpaque(false);

        typicalRadio = createRadioButton(CreateModeEnum.TYPICAL, true);
        advancedRadio = createRadioButton(CreateModeEnum.ADVANCED, false);
        // The group keeps the two radios mutually exclusive, so getSelectedMode can decide by
        // checking only typicalRadio.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(typicalRadio);
        buttonGroup.add(advancedRadio);

        // 典型安装的表单
        JPanel formPanel = createTypicalFormPanel();

        add(typicalRadio);
        add(formPanel);
        add(advancedRadio);
        // 用SpringLayout布局
        SpringLayout sl = (SpringLayout) getLayout();
        // The typical radio is pinned to the top edge and the advanced radio to the bottom edge.
        // The form panel's north and south edges are tied to them, so it takes all remaining
        // height between the two.
        sl.putConstraint(SpringLayout.WEST, typicalRadio, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, typicalRadio, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.NORTH, typicalRadio, 0, SpringLayout.NORTH, this);

        sl.putConstraint(SpringLayout.WEST, formPanel, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, formPanel, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.NORTH, formPanel, 0, SpringLayout.SOUTH, typicalRadio);
        sl.putConstraint(SpringLayout.SOUTH, formPanel, 0, SpringLayout.NORTH, advancedRadio);

        sl.putConstraint(SpringLayout.WEST, advancedRadio, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, advancedRadio, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.SOUTH, advancedRadio, 0, SpringLayout.SOUTH, this);
    }

    /**
     * Each radio stores its CreateModeEnum as its user object; getSelectedMode and the listener
     * read the mode from that user object rather than from the label text.
     */
    private KRadioButton createRadioButton(CreateModeEnum createMode, boolean selected) {
        KRadioButton radioButton = new KRadioButton(createMode.getTitle());
        radioButton.setFont(radioButton.getFont().deriveFont(RADIO_FONT_SIZE));
        radioButton.setSelected(selected);
        radioButton.setUserObject(createMode);
        radioButton.addActionListener(e -> {
            KRadioButton radio = (KRadioButton) e.getSource();
            CreateModeEnum mode = (CreateModeEnum) radio.getUserObject();
            // The result is true only when the clicked radio is selected and carries TYPICAL;
            // clicking the advanced radio yields false and disables all typical fields.
            boolean isTypicalMode = radio.isSelected() && CreateModeEnum.TYPICAL.equals(mode);

            enableTypicalForm(isTypicalMode);
        });
        return radioButton;
    }

    /**
     * Toggles the editability of all three forms together, so none of the typical fields stay
     * editable while advanced mode is selected.
     */
    protected void enableTypicalForm(boolean enable) {
        form.setItemsEnable(enable);
        basicForm.setItemsEnable(enable);
        archiveForm.setItemsEnable(enable);
    }

    /**
     * Any state other than typical selected, including neither radio selected, is reported as the
     * advanced radio's mode.
     */
    protected CreateModeEnum getSelectedMode() {
        if (typicalRadio.isSelected()) {
            return (CreateModeEnum) typicalRadio.getUserObject();
        }
        return (CreateModeEnum) advancedRadio.getUserObject();
    }

    private JPanel createTypicalFormPanel() {
        JPanel formPanel = new JPanel(new GridBagLayout());
        formPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 10));
        formPanel.setOpaque(false);

        // Default field values come from the model's existing instance parameters, so revisiting
        // the page shows what was stored last.
        CreateInstanceParams instanceParams = createModel.getInstanceParams();
        // 基础配置
        this.form = new KForm();
        form.setRowMargin(2);
        form.item(KEY_INSTANCE_NAME, new KFormItemVarNameField(instanceParams.getInstanceName()),
                KFormItemOption.requiredItemOption(true)
                        .addRule(createInstanceNameItemRule()));

        form.item(KEY_DATA_DIR, new KFormItemFileField(
                        new KFormItemFileFieldOptions()
                                .buildButtonText(KConsoleResourceBundleUtils.getI18nStr(
                                        "COMMON.TEXT.PLEASE_SELECT"))
                                .buildDefaultValue(instanceParams.getDataDir())
                                .buildSelectionMode(JFileChooser.DIRECTORIES_ONLY)),
                KFormItemOption.requiredItemOption(true)
                        .addRule(createDataDirItemRule()));

        // The port field gets a callback that re-validates the port item through this form. The
        // lambda reads the form field when it runs, and the field is already assigned by then.
        form.item(KEY_DB_PORT, new KFormItemPortField(instanceParams.getPort(),
                        port -> form.validateItem(KEY_DB_PORT).isValid()),
                KFormItemOption.requiredItemOption(true)
                        .addRule(createPortItemRule()));
        form.item(KEY_DB_USER, new KFormItemVarNameField(instanceParams.getUsername()), true);
        form.item(KEY_DB_PASSWORD, new KFormItemPasswordFiled(instanceParams.getPassword()), true);

        // When the instance name changes and a data directory is already filled in, the directory
        // is recomputed from the new name by getNewDataDirOnInstanceNameChange. A blank directory
        // is left as it is.
        form.onChangedValues(itemValue -> {
            String key = itemValue.getKey();
            if (KEY_INSTANCE_NAME.equals(key)) {
                String newName = (String) itemValue.getValue();
                String dataDir = form.getItemInputStringValue(KEY_DATA_DIR);
                if (StringUtils.isNotBlank(dataDir)) {
                    String newDataDir = getNewDataDirOnInstanceNameChange(newName, dataDir);
                    form.setItemInputValue(KEY_DATA_DIR, newDataDir);
                }
            }
        });

        KTabbedPane tabbedPane = new KTabbedPane();
        tabbedPane.setOpaque(false);

        // 数据库参数
        Insets formInsets = new Insets(5, 10, 0, 20);
        // Uses dbModeModel from the superclass; its items are filled later by initData, not here.
        basicForm = new InitDbParamsForm(dbModeModel, formInsets);
        basicForm.setRowMargin(0);
        basicForm.setLabelWidth(100);
        basicForm.initForm();

        KScrollPane basicScrollPane = new KScrollPane(basicForm);

        // 归档配置
        archiveForm = new KForm(10, 15, 20, 0);
        archiveForm.setRowMargin(0);
        archiveForm.setLabelWidth(120);
        archiveForm.item(KEY_ARCHIVE_MODE, new KFormItemComboBox(createModel.getArchiveMode(),
                KFieldOptions.toComboBoxOptions(ArchiveModeEnum.values())));
        archiveForm.item(KEY_ARCHIVE_COMMAND, new KFormItemTextField(createModel.getArchiveCommand(), true));

        // If archive mode switches to the OFF value, the command field is disabled and emptied. An
        // empty command is then skipped by the isNotBlank check in updateInstanceParams, so no
        // archive_command entry is written. Any other mode re-enables the field but keeps its
        // text.
        archiveForm.onChangedValues(itemValue -> {
            String key = itemValue.getKey();
            if (KEY_ARCHIVE_MODE.equals(key)) {
                String archiveMode = ((KComboBoxOption) itemValue.getValue()).getName();
                if (archiveMode.equals(ArchiveModeEnum.OFF.getValue())) {
                    archiveForm.setItemInputEnable(KEY_ARCHIVE_COMMAND, false);
                    archiveForm.setItemInputValue(KEY_ARCHIVE_COMMAND, "");
                } else {
                    archiveForm.setItemInputEnable(KEY_ARCHIVE_COMMAND, true);
                }
            }
        });

        tabbedPane.addTab(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.TAB_BASIC"), basicScrollPane);
        tabbedPane.addTab(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.TAB_ARCHIVE"), archiveForm);

        // Both rows share one column and fill their cells. The vertical weights split extra height
        // 55:45; for example, 200 spare pixels give 110 to the basic form and 90 to the tabs.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;

        gbc.gridy = 0;
        gbc.weighty = 0.55;
        formPanel.add(form, gbc);

        gbc.gridy = 1;
        gbc.weighty = 0.45;
        formPanel.add(tabbedPane, gbc);

        return formPanel;
    }

    @Override
    protected void initData() {
        CreateInstanceParams instanceParams = createModel.getInstanceParams();
        basicForm.setItemInputValue("INSTANCE.TEXT.DB_MODE", instanceParams.getDbmode());
        // The boolean flag is stored in the form as FlagEnum's YES or NO value.
        FlagEnum enableCiFlag = instanceParams.getEnableCi() ? FlagEnum.YES : FlagEnum.NO;
        basicForm.setItemInputValue("INSTANCE.PARAMS.ENABLE_CI", enableCiFlag.getValue());
        basicForm.setItemInputValue("INSTANCE.PARAMS.DB_ENCODING", instanceParams.getEncoding());
        // The locale item is set only on Linux, using the first locale that DBEncodeLocalMapping
        // gives for the model's encoding.
        if (SystemUtils.isLinuxSystem()) {
            basicForm.setItemInputValue("INSTANCE.PARAMS.DB_LOCALE", new DBEncodeLocalMapping().getLocalEnumsByEncodeValue(instanceParams
                            .getEncoding())[0]
                    .getValue());
        }
        basicForm.setItemInputValue("INSTANCE.TEXT.AUTH_METHOD", instanceParams.getAuth());
        basicForm.setItemInputValue("INSTANCE.PARAMS.BLOCK_SIZE", instanceParams.getBlockSize());
    }

    /**
     * Copies every form value into createModel. It runs in verification whether or not the form
     * passes validation, so invalid input is stored as well.
     */
    protected void updateInstanceParams() {
        CreateInstanceParams instanceParams = createModel.getInstanceParams();

        instanceParams.setInstanceName(form.getItemInputStringValue(KEY_INSTANCE_NAME));

        String dataDir = form.getItemInputStringValue(KEY_DATA_DIR);
        instanceParams.setDataDir(dataDir);
        // The log directory is not a form field; it is always derived from the chosen data
        // directory through KesDataDir.
        instanceParams.setLogDir(KesDataDir.buildByDataDir(dataDir).getDefaultLogDir());

        instanceParams.setPort(form.getItemInputStringValue(KEY_DB_PORT));
        instanceParams.setUsername(form.getItemInputStringValue(KEY_DB_USER));
        instanceParams.setPassword(form.getItemInputStringValue(KEY_DB_PASSWORD));

        instanceParams.setEncoding(basicForm.getItemInputStringValue("INSTANCE.PARAMS.DB_ENCODING"));

        // Locale, database mode and the CI flag are read only if basicForm contains those items;
        // otherwise the model keeps its previous values.
        if (basicForm.containsItem("INSTANCE.PARAMS.DB_LOCALE")) {
            instanceParams.setLocale(basicForm.getItemInputStringValue("INSTANCE.PARAMS.DB_LOCALE"));
        }

        if (basicForm.containsItem("INSTANCE.TEXT.DB_MODE")) {
            instanceParams.setDbmode(basicForm.getItemInputStringValue("INSTANCE.TEXT.DB_MODE"));
        }

        if (basicForm.containsItem("INSTANCE.PARAMS.ENABLE_CI")) {
            String value = basicForm.getItemInputStringValue("INSTANCE.PARAMS.ENABLE_CI");
            // Any value other than EnableCIEnum.YES's value, including an empty selection, turns
            // the flag off.
            instanceParams.setEnableCi(EnableCIEnum.YES.getValue().equals(value));
        }

        instanceParams.setBlockSize(basicForm.getItemInputStringValue("INSTANCE.PARAMS.BLOCK_SIZE"));
        instanceParams.setAuth(basicForm.getItemInputStringValue("INSTANCE.TEXT.AUTH_METHOD"));

        createModel.setArchiveMode(archiveForm.getItemInputStringValue(KEY_ARCHIVE_MODE));
        createModel.setArchiveCommand(archiveForm.getItemInputStringValue(KEY_ARCHIVE_COMMAND));

        List<ConfItem> confItems = instanceParams.getKingbaseConfItems();
        // The list is cleared before it is rebuilt, so calling verification more than once does
        // not leave duplicate archive entries. Any other entries already in the list are dropped
        // as well.
        confItems.clear();
        // 归档模式及归档命令
        confItems.add(new ConfItem("archive_mode", createModel.getArchiveMode()));
        if (StringUtils.isNotBlank(createModel.getArchiveCommand())) {
            // A non-blank archive command is written with includeQuotes set, while archive_mode is
            // always written without that flag.
            ConfItem confItem = new ConfItem("archive_command", createModel.getArchiveCommand());
            confItem.setIncludeQuotes(true);
            confItems.add(confItem);
        }
    }

    @Override
    public boolean verification() {
        CreateModeEnum createMode = getSelectedMode();
        // Advanced mode skips all validation and param updates; it replaces the wizard pages with
        // the advanced page set and lets navigation proceed.
        if (CreateModeEnum.ADVANCED.equals(createMode)) {
            mainLayoutPanel.setPages(InstancePages.createInstanceAdvancedPages(mainLayoutPanel));
            return true;
        }

        // Validation runs before the update so that its result can be combined afterwards. The
        // port is also checked through the superclass, so both must pass for the page to advance.
        KFormValidateResult validFormResult = form.validateForm();
        updateInstanceParams();
        return validFormResult.isValid() && super.checkPortValid(form.getItemInputStringValue(KEY_DB_PORT));
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TITLE.SELECT_MODE");
    }

    @Override
    public List<FooterAction> getActions() {
        // The footer shows the next action first and the cancel action second, in list order.
        List<FooterAction> actions = new ArrayList<>();
        actions.add(createNextAction(true));
        actions.add(createCancelAction());
        return actions;
    }
}
