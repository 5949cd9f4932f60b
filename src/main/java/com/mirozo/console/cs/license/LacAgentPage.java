/*
 * Shows the local licence agent's process and system-service state with action links beside each,
 * and lets the user edit and save the agent configuration in two form tabs. On page entry,
 * initData calls loadData, which runs LacGetInfoWorker in the background; its success callback
 * hands the LacInfo to loadUI, which rebuilds both status rows and, when asked, copies the saved
 * configuration into the forms and then fetches the activation-file list. The update button
 * validates both forms, sends their values through LacAgentUpdateConfWorker, and reloads on
 * success. The workers share loadingPanel as their busy overlay, and initUI must run before any
 * load because loadUI writes into the panels and forms it creates.
 */
package com.mirozo.console.cs.license;

import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.conf.LacAgentConf;
import com.mirozo.console.cbb.common.kes.enums.LicenseEditionEnum;
import com.mirozo.console.cbb.common.kes.enums.LogLevelEnum;
import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.NetworkUtils;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.license.LacDefaultValue;
import com.mirozo.console.cbb.license.lac.LacServerActiveFileResult;
import com.mirozo.console.cbb.license.model.LacGetActiveFilesParams;
import com.mirozo.console.cbb.license.model.LacInfo;
import com.mirozo.console.cbb.license.model.LacServiceParams;
import com.mirozo.console.cbb.license.model.LacUpdateAgentConfParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.widgets.RootPasswordDialog;
import com.mirozo.console.cs.common.widgets.RootPasswordDialogOptions;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.console.cs.license.dialog.KFormItemInstances;
import com.mirozo.console.cs.license.dialog.LACManualAgentDialog;
import com.mirozo.console.cs.license.dialog.LACStartAgentDialog;
import com.mirozo.console.cs.license.dialog.LACStopAgentDialog;
import com.mirozo.console.cs.license.dialog.LacGetActiveFilesFailedDialog;
import com.mirozo.console.cs.license.worker.LacAgentUpdateConfWorker;
import com.mirozo.console.cs.license.worker.LacGetActiveFilesWorker;
import com.mirozo.console.cs.license.worker.LacGetInfoWorker;
import com.mirozo.console.cs.license.worker.LacServiceAddWorker;
import com.mirozo.console.cs.license.worker.LacServiceStopWorker;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.KStyles;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;
import com.mirozo.swing.button.KLinkButton;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemCheckBox;
import com.mirozo.swing.form.input.KFormItemComBoxAndButton;
import com.mirozo.swing.form.input.KFormItemComboBox;
import com.mirozo.swing.form.input.KFormItemComboBoxOptions;
import com.mirozo.swing.form.input.KFormItemNumberField;
import com.mirozo.swing.form.input.KFormItemRadio;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.layout.AbstractPage;
import com.mirozo.swing.loading.KLoadingPanel;
import com.mirozo.swing.tab.KTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

/**
 * Page registered under PAGE_KEY with the side menu hidden; state and configuration are always
 * read from LacGetInfoWorker results rather than kept locally between loads.
 */
public class LacAgentPage extends AbstractPage {

    /**
     * Built from the class name, so the key is unique per page class; getKey returns it.
     */
    public static final String PAGE_KEY = LacAgentPage.class.getName();

    /**
     * Each KEY_ constant is both the i18n label key and the item key inside basicForm or
     * advancedForm, so the same string is used to build, read, write and validate that field.
     */
    private static final String KEY_LAC_HOST = "LICENSE.TEXT.LAC_HOST";

    private static final String KEY_LAC_PORT = "LICENSE.TEXT.LAC_PORT";

    private static final String KEY_LAC_TYPE = "LICENSE.TEXT.LAC_TYPE";

    private static final String KEY_LAC_DB_PATHS = "LICENSE.TEXT.LAC_DB_PATHS";

    private static final String KEY_LAC_LOG_FILE = "LICENSE.TEXT.LAC_LOG_FILE";

    private static final String KEY_LAC_LOG_LEVEL = "LICENSE.TEXT.LAC_LOG_LEVEL";

    private static final String KEY_LAC_LOG_FACILITY = "LICENSE.TEXT.LAC_LOG_FACILITY";

    private static final String KEY_LAC_LOCAL_IP = "LICENSE.TEXT.LAC_LOCAL_IP";

    private static final String KEY_LAC_ACITVATION_FILE = "LICENSE.TEXT.LAC_ACITVATION_FILE";

    private static final String KEY_LAC_INTERVAL = "LICENSE.TEXT.LAC_INTERVAL";

    private static final String KEY_LAC_USE_VCPU_LIMIT = "LICENSE.TEXT.LAC_USE_VCPU_LIMIT";

    private static final String KEY_LAC_ENABLE_AUTO_REFRESH = "LICENSE.TEXT.LAC_ENABLE_AUTO_REFRESH";

    /**
     * Tab 0 holds basicForm and tab 1 holds advancedForm; validConfForm depends on this order when
     * it switches to the tab with errors.
     */
    private KTabbedPane tabbedPane;

    private KForm basicForm;

    private KForm advancedForm;

    /**
     * Empty when built; loadUI clears it and refills it with the status label and action links on
     * every load.
     */
    private JPanel statusWrapperPanel;

    private JPanel serviceWrapperPanel;

    /**
     * Wraps the whole page content so that any worker's changeLoading call overlays both the
     * status and the configuration panels.
     */
    private KLoadingPanel loadingPanel;

    /**
     * Kept as a field so that loadUI can refresh its options after loading, not only the button
     * callback.
     */
    private KFormItemComBoxAndButton activeFileFormItem;

    // LAC服务端口
    private int lacWebPort = LacDefaultValue.LAC_WEB_PORT;

    @Override
    protected void initUI() {
        // BorderLayout lets the single loading panel added at the end fill the page.
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setOpaque(false);

        JPanel wrapper = new JPanel(new SpringLayout());
        wrapper.setOpaque(false);
        wrapper.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel agentStatusPanel = createAgentStatusPanel();
        JPanel agentConfPanel = createAgentConfPanel();

        // The status panel keeps its preferred height at the top, and the configuration panel
        // takes the rest of the height below, with a 5-pixel gap.
        SpringLayoutUtils.topFixedAndBottomAdapt(wrapper, agentStatusPanel, agentConfPanel, 5);

        loadingPanel = new KLoadingPanel(wrapper);
        add(loadingPanel);
    }

    private JPanel createAgentStatusPanel() {
        JPanel agentPanel = new JPanel(new SpringLayout());
        agentPanel.setOpaque(false);
        agentPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_AGENT_STATUS")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5))
        );
        // Width 0 leaves the width to SpringLayout; height 85 fits the two status rows with their
        // titled border.
        agentPanel.setPreferredSize(new Dimension(0, 85));

        JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        statusPanel.setOpaque(false);
        JLabel statusTitleLabel = new JLabel(
                KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_PROCESS_STATUS") + ":");
        statusTitleLabel.setFont(statusTitleLabel.getFont().deriveFont(Font.BOLD));
        // The value area beside the bold title; loadUI replaces its contents on each load.
        statusWrapperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        statusWrapperPanel.setOpaque(false);
        statusPanel.add(statusTitleLabel);
        statusPanel.add(Box.createHorizontalStrut(10));
        statusPanel.add(statusWrapperPanel);

        JPanel servicePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        servicePanel.setOpaque(false);
        JLabel serviceTitleLabel = new JLabel(
                KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_SERVICE_STATUS") + ":");
        serviceTitleLabel.setFont(serviceTitleLabel.getFont().deriveFont(Font.BOLD));
        // Same arrangement as the process row, for the system-service state.
        serviceWrapperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        serviceWrapperPanel.setOpaque(false);
        servicePanel.add(serviceTitleLabel);
        servicePanel.add(Box.createHorizontalStrut(10));
        servicePanel.add(serviceWrapperPanel);

        SpringLayoutUtils.addVerticalItems(agentPanel, Arrays.asList(statusPanel, servicePanel), 10);

        return agentPanel;
    }

    private JPanel createAgentConfPanel() {
        JPanel agentConfPanel = new JPanel(new SpringLayout());
        agentConfPanel.setOpaque(false);
        agentConfPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_CONF")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5))
        );

        // Basic tab: host, port and edition are required, and the database paths carry their own
        // rule; the other basic items have no rule here.
        basicForm = new KForm();
        basicForm.setLabelWidth(100);
        basicForm.item(KEY_LAC_HOST, new KFormItemTextField(), true);
        basicForm.item(KEY_LAC_PORT, new KFormItemTextField(), true);
        basicForm.item(KEY_LAC_TYPE,
                new KFormItemRadio(LicenseEditionEnum.ENT.getValue(), KFieldOptions.toRadioOptions(LicenseEditionEnum.values())),
                true);
        // Defaults to the local IP found when the page is built; loadUI overwrites it with the
        // saved value when the configuration is loaded.
        basicForm.item(KEY_LAC_LOCAL_IP, new KFormItemTextField(NetworkUtils.getLocalIP()));
        KFormItemComboBoxOptions options = new KFormItemComboBoxOptions()
                .buildButtonText(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_GET_ACTIVE_FILES"))
                .buildItems(getDefaultActiveFileOptions())
                .buildClickCallback((item) -> {
                    // Only the host is checked before fetching, because the request is built from
                    // the host field and lacWebPort, not from the port field; an invalid host
                    // shows its error and nothing is fetched.
                    boolean isValidHost = basicForm.validateItem(KEY_LAC_HOST).isValid();
                    if (isValidHost) {
                        LacGetActiveFilesParams params = new LacGetActiveFilesParams();
                        params.setLacHost(basicForm.getItemInputStringValue(KEY_LAC_HOST));
                        params.setLacPort(this.lacWebPort);
                        // Default value "" leaves the combo on the placeholder after refresh; true
                        // allows the unreachable-service dialog on this user-started fetch.
                        fetchActiveFiles(item, params, "", true);
                    }
                });
        activeFileFormItem = new KFormItemComBoxAndButton(options);
        basicForm.item(KEY_LAC_ACITVATION_FILE, activeFileFormItem);
        // KFormItemInstances yields a list of data directories, which createInstanceItemRule
        // checks for emptiness and duplicates.
        basicForm.item(KEY_LAC_DB_PATHS, new KFormItemInstances(), new KFormItemOption().addRule(createInstanceItemRule()));

        advancedForm = new KForm();
        advancedForm.setLabelWidth(100);
        advancedForm.item(KEY_LAC_LOG_FILE, new KFormItemTextField());
        advancedForm.item(KEY_LAC_LOG_LEVEL,
                new KFormItemComboBox(LogLevelEnum.INFO.getValue(), KFieldOptions.toComboBoxOptions(LogLevelEnum.values())));
        advancedForm.item(KEY_LAC_LOG_FACILITY, new KFormItemTextField());
        // Required, plus a 5 to 1440 range check; loadUI fills it from the saved interval.
        advancedForm.item(KEY_LAC_INTERVAL, new KFormItemNumberField(), KFormItemOption.requiredItemOption(true).addRule(createIntervalItemRule()));
        advancedForm.item(KEY_LAC_USE_VCPU_LIMIT, new KFormItemCheckBox("", false));

        tabbedPane = new KTabbedPane();
        tabbedPane.setOpaque(false);
        // Only the basic form is wrapped in a scroll pane, so its longer list of items can scroll
        // when the page is short.
        tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_PARAMS_BASIC"), new KScrollPane(basicForm));
        tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_PARAMS_ADVANCED"), advancedForm);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setPreferredSize(new Dimension(0, 30));
        buttonPanel.setOpaque(false);
        KButton updateButton = new KButton(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_PARAMS_UPDATE"), KButtonType.PRIMARY);
        updateButton.setPreferredSize(new Dimension(80, 25));
        // Saving goes through updateAgentConf, which does nothing until both forms validate.
        updateButton.onClick(e -> updateAgentConf());
        buttonPanel.add(updateButton);

        // The tabs take the available height and the button bar stays 30 pixels high at the
        // bottom.
        SpringLayoutUtils.topAdaptAndBottomFixed(agentConfPanel, tabbedPane, buttonPanel, 5);

        return agentConfPanel;
    }

    private KFormItemRule createIntervalItemRule() {
        // The lambda ignores its argument and reads the interval from advancedForm itself: 3 or
        // 2000 gives the range error, 60 passes, and a value that fails to parse as
        // NumberFormatException gets the same range message.
        return new KFormItemRule(val -> {
            try {
                Integer interval = advancedForm.getItemInputIntValue(KEY_LAC_INTERVAL);
                if (interval < 5 || interval > 1440) {
                    return KFormItemRule.ValidatorResult.error(
                            String.format("%s:5~1440", KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.VALID_VALUE_RANGE")));
                }
            } catch (NumberFormatException e) {
                return KFormItemRule.ValidatorResult.error(
                        String.format("%s:5~1440", KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.VALID_VALUE_RANGE")));
            }
            return KFormItemRule.ValidatorResult.success();
        });
    }

    private KComboBoxOption[] getDefaultActiveFileOptions() {
        // One placeholder option whose value is empty, so an untouched combo reads back as an
        // empty activation file.
        return new KComboBoxOption[] {new KComboBoxOption("", KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PLEASE_SELECT"))};
    }

    /**
     * Puts the fetch button into its loading state, runs LacGetActiveFilesWorker in the
     * background, and resets the button in both callbacks. defaultValue picks the option selected
     * after refresh, and showFailedDialog decides whether an unreachable service opens the retry
     * dialog.
     */
    private void fetchActiveFiles(KFormItemComBoxAndButton formItem, LacGetActiveFilesParams params, String defaultValue,
                                  boolean showFailedDialog) {
        formItem.loadingButton(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_GET_ACTIVE_FILES_LOADING"));
        LacGetActiveFilesWorker worker = new LacGetActiveFilesWorker(params);
        worker.setErrorCallback(result -> {
            // 请求web服务报错，弹出对话框提示错误，并让用户手工处理
            if (showFailedDialog && "LICENSE.LAC_WEB_URL_UN_REACHABLE".equals(result.getErrorCode())) {
                LacGetActiveFilesFailedDialog dialog = new LacGetActiveFilesFailedDialog(
                        KConsoleGUI.getCurrentFrame(),
                        params.getLacHost(),
                        params.getLacPort()
                );
                dialog.setOnSuccess((newParams) -> {
                    // The port entered in the dialog is kept in lacWebPort for later fetches, and
                    // the host is written back into the form so the next button click uses it.
                    this.lacWebPort = newParams.getLacPort();
                    basicForm.setItemInputValue(KEY_LAC_HOST, newParams.getLacHost());
                    // The retry passes false, so a second failure resets the button without
                    // opening another dialog; at most one dialog appears per click.
                    fetchActiveFiles(formItem, newParams, "", false);
                });
                dialog.openDialog();
            }

            // Runs even when the dialog has opened; a retry from the dialog puts the button back
            // into loading itself.
            formItem.resetButton();
        });
        worker.setSuccessCallback(result -> {
            @SuppressWarnings({"unchecked"})
            ManagerDataResult<List<LacServerActiveFileResult>> dataResult = ((ManagerDataResult<List<LacServerActiveFileResult>>) result);
            // Each server result becomes one option, and the placeholder is put first so the list
            // always starts with an empty choice, even when the server returns none.
            List<KComboBoxOption> options = dataResult.getData().stream()
                    .map(this::toActiveFileOption)
                    .collect(Collectors.toList());
            options.add(0, new KComboBoxOption("", KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PLEASE_SELECT")));
            // When called from loadUI, defaultValue is the saved activation file, so the saved
            // choice is selected again once the list arrives.
            formItem.setOptions(defaultValue, options);
            formItem.resetButton();
        });
        worker.execute();
    }

    private KComboBoxOption toActiveFileOption(LacServerActiveFileResult result) {
        // Zero valid days shows a permanent-licence label, otherwise the count with a day suffix:
        // label "A" with 30 days becomes "A(30天)", and the option value is the file's uuid.
        String validDays = result.getValidDays() == 0 ? "永久授权" : result.getValidDays() + "天";
        String name = String.format("%s(%s)", result.getLabel(), validDays);
        return new KComboBoxOption(result.getUuid(), name);
    }

    private KFormItemRule createInstanceItemRule() {
        // Reads the list from the form rather than the argument. An empty list fails with the
        // select-path message; ["/d1", "/d1"] fails because the set has size 1 against a list of
        // 2; ["/d1", "/d2"] passes.
        return new KFormItemRule(val -> {
            @SuppressWarnings({"unchecked"})
            List<String> dataDirList = (List<String>) basicForm.getItemInputValue(KEY_LAC_DB_PATHS);
            if (dataDirList.isEmpty()) {
                return KFormItemRule.ValidatorResult.error(
                        KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.SELECT_DB_PATH"));
            } else if (new HashSet<>(dataDirList).size() != dataDirList.size()) {
                return KFormItemRule.ValidatorResult.error(
                        KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.DUPLICATE_INSTANCE"));
            }
            return KFormItemRule.ValidatorResult.success();
        });
    }

    private boolean validConfForm() {
        // Both forms are validated before branching so that errors are marked on both tabs at
        // once; the basic tab is shown first when both fail.
        boolean isValidBasic = basicForm.validateForm().isValid();
        boolean isValidAdvanced = advancedForm.validateForm().isValid();
        if (!isValidBasic) {
            this.tabbedPane.setSelectedIndex(0);
            return false;
        } else if (!isValidAdvanced) {
            this.tabbedPane.setSelectedIndex(1);
            return false;
        } else {
            return true;
        }
    }

    private void updateAgentConf() {
        // Invalid input stops here; validConfForm has already switched to the tab holding the
        // errors.
        if (validConfForm()) {
            LacUpdateAgentConfParams params = new LacUpdateAgentConfParams();
            params.setLacHost(basicForm.getItemInputStringValue(KEY_LAC_HOST));
            // The port is sent as the raw string from the text field, while edition and log level
            // are turned back into enums from their stored values.
            params.setLacPort(basicForm.getItemInputStringValue(KEY_LAC_PORT));
            String lacType = basicForm.getItemInputStringValue(KEY_LAC_TYPE);
            params.setLacType(LicenseEditionEnum.fromValue(lacType));
            @SuppressWarnings({"unchecked"})
            List<String> dataDirList = (List<String>) basicForm.getItemInputValue(KEY_LAC_DB_PATHS);
            params.setDbPaths(dataDirList);
            params.setLocalIP(basicForm.getItemInputStringValue(KEY_LAC_LOCAL_IP));
            params.setActivationFile(basicForm.getItemInputStringValue(KEY_LAC_ACITVATION_FILE));
            params.setLogFile(advancedForm.getItemInputStringValue(KEY_LAC_LOG_FILE));
            String logLevel = advancedForm.getItemInputStringValue(KEY_LAC_LOG_LEVEL);
            params.setLogLevel(LogLevelEnum.fromValue(logLevel));
            params.setLogFacility(advancedForm.getItemInputStringValue(KEY_LAC_LOG_FACILITY));
            // Safe to read as an int here because the interval rule has just passed, so the value
            // lies within 5 to 1440.
            params.setLacInterval(advancedForm.getItemInputIntValue(KEY_LAC_INTERVAL));
            params.setUseVcpuLimit(advancedForm.getItemInputBoolValue(KEY_LAC_USE_VCPU_LIMIT));

            LacAgentUpdateConfWorker worker = new LacAgentUpdateConfWorker(params);
            // Shows the page overlay while the update runs in the background.
            worker.setChangeLoading(loadingData -> loadingPanel.changeLoading(loadingData));
            worker.setSuccessCallback(result -> {
                // Reloads with the configuration, so the forms show what the agent now has saved.
                reload();
                KDialog.success(KConsoleGUI.getCurrentFrame(),
                        KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
            });
            worker.execute();
        }
    }

    @Override
    public void reload() {
        // Deferred to the event thread with invokeLater, and always reloads the configuration as
        // well as the status.
        SwingUtilities.invokeLater(() -> loadData(true));
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_AGENT");
    }

    private void loadUI(LacInfo lacInfo, boolean isLoadConf) {
        // Each load appends new components, so both rows must be emptied first; without this,
        // labels and links from earlier loads would pile up.
        this.statusWrapperPanel.removeAll();
        this.serviceWrapperPanel.removeAll();

        InstanceStatusEnum statusEnum = lacInfo.getStatusEnum();
        LacAgentConf lacAgentConf = lacInfo.getLacAgentConf();

        JLabel agentStatusLabel = new JLabel();
        agentStatusLabel.setPreferredSize(new Dimension(40, 15));
        agentStatusLabel.setFont(agentStatusLabel.getFont().deriveFont(Font.BOLD));
        agentStatusLabel.setText(statusEnum.getTitle());
        this.statusWrapperPanel.add(agentStatusLabel);
        // A running process offers stop and manual actions; any other state shows a red label and
        // a start action.
        if (InstanceStatusEnum.START.equals(statusEnum)) {
            agentStatusLabel.setForeground(KStyles.getSuccessColor());

            KLinkButton stopButton = new KLinkButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.STOP"), (e) -> {
                LACStopAgentDialog dialog = new LACStopAgentDialog();
                // Refreshes status only, so unsaved edits in the forms are not overwritten by the
                // saved configuration.
                dialog.setOnSuccess((result) -> loadData(false));
                dialog.openDialog();
            });
            KLinkButton manualButton = new KLinkButton(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_MANUAL_AGENT"), (e) -> {
                LACManualAgentDialog dialog = new LACManualAgentDialog();
                dialog.setOnSuccess((result) -> loadData(false));
                dialog.openDialog();
            });
            this.statusWrapperPanel.add(Box.createHorizontalStrut(20));
            this.statusWrapperPanel.add(stopButton);
            this.statusWrapperPanel.add(Box.createHorizontalStrut(20));
            this.statusWrapperPanel.add(manualButton);
        } else {
            agentStatusLabel.setForeground(KStyles.getErrorColor());

            KLinkButton startButton = new KLinkButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.START"), (e) -> {
                // Starting checks the form contents, not the saved configuration; an incomplete
                // form shows an error and no start dialog opens.
                if (validConfForm()) {
                    LACStartAgentDialog dialog = new LACStartAgentDialog();
                    dialog.setOnSuccess(result -> loadData(false));
                    dialog.openDialog();
                } else {
                    KDialog.error(KConsoleGUI.getCurrentFrame(),
                            KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_AGENT_CONF_INCOMPLETE"));
                }
            });
            this.statusWrapperPanel.add(Box.createHorizontalStrut(20));
            this.statusWrapperPanel.add(startButton);
        }
        // The row's children changed after layout, so it must be laid out and painted again to
        // show them.
        this.statusWrapperPanel.revalidate();
        this.statusWrapperPanel.repaint();

        JLabel serviceStatusLabel = new JLabel();
        serviceStatusLabel.setPreferredSize(new Dimension(40, 15));
        serviceStatusLabel.setFont(serviceStatusLabel.getFont().deriveFont(Font.BOLD));
        this.serviceWrapperPanel.add(serviceStatusLabel);
        serviceStatusLabel.setText(lacInfo.getServiceEnum().getTitle());
        // The service row offers stop when started, start when stopped, and register for any other
        // state; each action asks for the root password of the local node through
        // RootPasswordDialog.
        switch (lacInfo.getServiceEnum()) {
            case START:
                serviceStatusLabel.setForeground(KStyles.getSuccessColor());
                KLinkButton stopButton = new KLinkButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.STOP"), (e) -> {
                    RootPasswordDialogOptions dialogOptions = new RootPasswordDialogOptions();
                    dialogOptions.setDialogHeight(300);
                    dialogOptions.setShowSSHPort(true);
                    // The command handed to the dialog; the dialog targets the local node as the
                    // root user with an empty password and SSH port 22, for the user to fill in.
                    dialogOptions.setCmd("systemctl stop lac_agentd");
                    dialogOptions.setTipText(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_TIP_STOP_SERVICE"));
                    dialogOptions.setNodes(Collections.singletonList(RemoteNode.buildSSH("127.0.0.1", DefaultValue.ROOT_USER, "", "22", 3000)));
                    RootPasswordDialog dialog = new RootPasswordDialog(dialogOptions);
                    dialog.setOnConfirm(nodes -> {
                        // The dialog is given a single node, so the first entry holds the password
                        // and SSH port the user entered.
                        RemoteNode node = nodes.get(0);
                        LacServiceParams params = new LacServiceParams();
                        params.setRootPassword(node.getPassword());
                        params.setSshPort(String.valueOf(node.getPort()));

                        LacServiceStopWorker worker = new LacServiceStopWorker(params);
                        // Shares the page overlay, then reloads the page on success and shows a
                        // confirmation.
                        worker.setChangeLoading(loadingData -> loadingPanel.changeLoading(loadingData));
                        worker.setSuccessCallback(result -> {
                            reload();
                            KDialog.success(KConsoleGUI.getCurrentFrame(),
                                    KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
                        });
                        worker.execute();
                    });
                    // When the user chooses to handle it by hand, no worker runs; the page only
                    // reloads to pick up the new state.
                    dialog.setOnManual(nodes -> {
                        // 手动停止刷新页面即可
                        reload();
                    });
                    dialog.openDialog();
                });
                this.serviceWrapperPanel.add(Box.createHorizontalStrut(20));
                this.serviceWrapperPanel.add(stopButton);
                break;
            // Starting a stopped service runs LacServiceAddWorker with the same password and port
            // parameters as registration.
            case STOP:
                serviceStatusLabel.setForeground(KStyles.getErrorColor());
                KLinkButton startButton = new KLinkButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.START"), (e) -> {
                    RootPasswordDialogOptions dialogOptions = new RootPasswordDialogOptions();
                    dialogOptions.setDialogHeight(300);
                    dialogOptions.setShowSSHPort(true);
                    dialogOptions.setCmd("systemctl start lac_agentd");
                    dialogOptions.setTipText(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_TIP_START_SERVICE"));
                    dialogOptions.setNodes(Collections.singletonList(RemoteNode.buildSSH("127.0.0.1", DefaultValue.ROOT_USER, "", "22", 3000)));
                    RootPasswordDialog dialog = new RootPasswordDialog(dialogOptions);
                    dialog.setOnConfirm(nodes -> {
                        RemoteNode node = nodes.get(0);
                        LacServiceParams params = new LacServiceParams();
                        params.setRootPassword(node.getPassword());
                        params.setSshPort(String.valueOf(node.getPort()));

                        LacServiceAddWorker worker = new LacServiceAddWorker(params);
                        worker.setChangeLoading(loadingData -> loadingPanel.changeLoading(loadingData));
                        worker.setSuccessCallback(result -> {
                            reload();
                            KDialog.success(KConsoleGUI.getCurrentFrame(),
                                    KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
                        });
                        worker.execute();
                    });
                    dialog.setOnManual(nodes -> {
                        // 手动启动刷新页面即可
                        reload();
                    });
                    dialog.openDialog();
                });
                this.serviceWrapperPanel.add(Box.createHorizontalStrut(20));
                this.serviceWrapperPanel.add(startButton);
                break;
            // Any service state other than START or STOP is shown in grey with a register link.
            default:
                serviceStatusLabel.setForeground(Color.LIGHT_GRAY);
                KLinkButton addButton = new KLinkButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.REGISTER"), (e) -> {
                    RootPasswordDialogOptions dialogOptions = new RootPasswordDialogOptions();
                    dialogOptions.setDialogHeight(300);
                    dialogOptions.setShowSSHPort(true);
                    // The command points at the script in the server bin directory returned by
                    // KesDirUtils.
                    dialogOptions.setCmd(KesDirUtils.getServerBinDir() + "lac_agentd.sh");
                    dialogOptions.setTipText(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_TIP_ADD_SERVICE"));
                    dialogOptions.setNodes(Collections.singletonList(RemoteNode.buildSSH("127.0.0.1", DefaultValue.ROOT_USER, "", "22", 3000)));
                    RootPasswordDialog dialog = new RootPasswordDialog(dialogOptions);
                    dialog.setOnConfirm(nodes -> {
                        RemoteNode node = nodes.get(0);
                        LacServiceParams params = new LacServiceParams();
                        params.setRootPassword(node.getPassword());
                        params.setSshPort(String.valueOf(node.getPort()));

                        LacServiceAddWorker worker = new LacServiceAddWorker(params);
                        worker.setChangeLoading(loadingData -> loadingPanel.changeLoading(loadingData));
                        worker.setSuccessCallback(result -> {
                            reload();
                            KDialog.success(KConsoleGUI.getCurrentFrame(),
                                    KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
                        });
                        worker.execute();
                    });
                    dialog.setOnManual(nodes -> {
                        // 手动安装刷新页面即可
                        reload();
                    });
                    dialog.openDialog();
                });
                this.serviceWrapperPanel.add(Box.createHorizontalStrut(20));
                this.serviceWrapperPanel.add(addButton);
                break;
        }
        this.serviceWrapperPanel.revalidate();
        this.serviceWrapperPanel.repaint();

        // Only loads with isLoadConf true copy the saved values; status-only refreshes keep
        // whatever the user has typed.
        if (isLoadConf) {
            basicForm.setItemInputValue(KEY_LAC_HOST, lacAgentConf.getLacHost());
            basicForm.setItemInputValue(KEY_LAC_PORT, lacAgentConf.getLacPort());
            basicForm.setItemInputValue(KEY_LAC_TYPE, lacAgentConf.getLacType());
            // Database paths are saved as one comma-separated string: "/d1,/d2" becomes ["/d1",
            // "/d2"], and a blank value sets the item to null.
            if (StringUtils.isNotBlank(lacAgentConf.getDbPaths())) {
                String[] dataDirList = StringUtils.split(lacAgentConf.getDbPaths(), ",");
                basicForm.setItemInputValue(KEY_LAC_DB_PATHS, Arrays.asList(dataDirList));
            } else {
                basicForm.setItemInputValue(KEY_LAC_DB_PATHS, null);
            }
            basicForm.setItemInputValue(KEY_LAC_LOCAL_IP, lacAgentConf.getLocalIP());
            basicForm.setItemInputValue(KEY_LAC_ACITVATION_FILE, lacAgentConf.getActivationFile());
            advancedForm.setItemInputValue(KEY_LAC_LOG_FILE, lacAgentConf.getLogFile());
            advancedForm.setItemInputValue(KEY_LAC_LOG_LEVEL, lacAgentConf.getLogLevel());
            advancedForm.setItemInputValue(KEY_LAC_LOG_FACILITY, lacAgentConf.getLogFacility());
            advancedForm.setItemInputValue(KEY_LAC_INTERVAL, lacAgentConf.getLacInterval());
            // "1" checks the box and any other non-blank value clears it; a blank value leaves the
            // box as it was.
            if (StringUtils.isNotBlank(lacAgentConf.getUseVcpuLimit())) {
                advancedForm.setItemInputValue(KEY_LAC_USE_VCPU_LIMIT, lacAgentConf.getUseVcpuLimit().equals("1"));
            }

            // Activation files are fetched only when a host is saved, with the saved activation
            // file as default so it is selected again, and without the failure dialog because the
            // user did not start this request.
            if (StringUtils.isNotBlank(lacAgentConf.getLacHost())) {
                LacGetActiveFilesParams params = new LacGetActiveFilesParams();
                params.setLacHost(lacInfo.getLacAgentConf().getLacHost());
                params.setLacPort(this.lacWebPort);
                this.fetchActiveFiles(this.activeFileFormItem, params, lacAgentConf.getActivationFile(), false);
            }

        }
    }

    /**
     * One background fetch of process state, service state and saved configuration; isLoadConf is
     * passed through to loadUI to decide whether the forms are overwritten.
     */
    private void loadData(boolean isLoadConf) {
        LacGetInfoWorker worker = new LacGetInfoWorker();
        worker.setChangeLoading(loadingData -> loadingPanel.changeLoading(loadingData));
        worker.setSuccessCallback(result -> {
            @SuppressWarnings({"unchecked"})
            ManagerDataResult<LacInfo> dataResult = ((ManagerDataResult<LacInfo>) result);
            LacInfo lacInfo = dataResult.getData();
            loadUI(lacInfo, isLoadConf);
        });
        worker.execute();
    }


    @Override
    protected void initData(Object data) {
        // The first load of the page always copies the saved configuration into the forms.
        loadData(true);
    }

    @Override
    public boolean isHideMenu() {
        return true;
    }

    @Override
    public String getKey() {
        return PAGE_KEY;
    }
}
