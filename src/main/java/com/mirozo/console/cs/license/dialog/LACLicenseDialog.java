/*
 * Shows a dialog that reports the LAC agent process status and the LAC service status, and lets
 * the user edit the agent configuration form. openDialog calls reload, which runs
 * LacGetInfoWorker; the worker's success callback passes the fetched LacInfo to loadUI, which
 * rebuilds both status rows with their action buttons and fills the form. Every action, whether an
 * agent start, stop or manual dialog or a root-password service dialog, calls reload again after
 * it succeeds, so the screen is always redrawn from freshly fetched data. The form, the two
 * wrapper panels and the loading panel are built once in initContentComponent and reused by every
 * later refresh.
 */
package com.mirozo.console.cs.license.dialog;

import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.conf.LacAgentConf;
import com.mirozo.console.cbb.common.kes.enums.LicenseEditionEnum;
import com.mirozo.console.cbb.common.kes.enums.LogLevelEnum;
import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.license.model.LacInfo;
import com.mirozo.console.cbb.license.model.LacServiceParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.widgets.RootPasswordDialog;
import com.mirozo.console.cs.common.widgets.RootPasswordDialogOptions;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.console.cs.license.worker.LacGetInfoWorker;
import com.mirozo.console.cs.license.worker.LacServiceAddWorker;
import com.mirozo.console.cs.license.worker.LacServiceStopWorker;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.KStyles;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.button.KLinkButton;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemCheckBox;
import com.mirozo.swing.form.input.KFormItemComboBox;
import com.mirozo.swing.form.input.KFormItemNumberField;
import com.mirozo.swing.form.input.KFormItemRadio;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.loading.KLoadingPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds the Swing components that layout building, refreshing and form read-back share; it keeps
 * no data model beyond what the form fields and status labels show.
 */
public class LACLicenseDialog extends KDialog {

    /**
     * Each key registers a form item in initContentComponent, and the same key addresses that item
     * when loadUI writes it and getNewAgentConf reads it, so renaming a key must keep all three
     * uses in step.
     */
    private static final String KEY_LAC_HOST = "LICENSE.TEXT.LAC_HOST";
    private static final String KEY_LAC_PORT = "LICENSE.TEXT.LAC_PORT";
    private static final String KEY_LAC_TYPE = "LICENSE.TEXT.LAC_TYPE";
    private static final String KEY_LAC_LOG_FILE = "LICENSE.TEXT.LAC_LOG_FILE";
    private static final String KEY_LAC_LOG_LEVEL = "LICENSE.TEXT.LAC_LOG_LEVEL";
    private static final String KEY_LAC_LOG_FACILITY = "LICENSE.TEXT.LAC_LOG_FACILITY";
    private static final String KEY_LAC_LOCAL_IP = "LICENSE.TEXT.LAC_LOCAL_IP";
    private static final String KEY_LAC_ACITVATION_FILE = "LICENSE.TEXT.LAC_ACITVATION_FILE";
    private static final String KEY_LAC_INTERVAL = "LICENSE.TEXT.LAC_INTERVAL";
    private static final String KEY_LAC_USE_VCPU_LIMIT = "LICENSE.TEXT.LAC_USE_VCPU_LIMIT";
    private static final String KEY_LAC_ENABLE_AUTO_REFRESH = "LICENSE.TEXT.LAC_ENABLE_AUTO_REFRESH";

    /**
     * Written by loadUI from the fetched configuration, read by getNewAgentConf, and validated by
     * the agent Start button before the start dialog opens.
     */
    private KForm lacForm;
    /**
     * Emptied and refilled on every loadUI call with the process status label and its buttons;
     * without the removeAll in loadUI, each refresh would append another label and button set.
     */
    private JPanel statusWrapperPanel;
    /**
     * Follows the same refill rule as statusWrapperPanel, holding the service status label and its
     * single action button.
     */
    private JPanel serviceWrapperPanel;
    /**
     * Wraps the whole content; every worker in this class toggles it through setChangeLoading, so
     * the overlay shows while a fetch or service action is in flight.
     */
    private KLoadingPanel loadingPanel;

    /**
     * Builds the options from the data directory and parents the dialog on the current console
     * frame.
     */
    public LACLicenseDialog(String dataDir) {
        super(KConsoleGUI.getCurrentFrame(), new DialogOptions(dataDir));
    }

    /**
     * Carries the data directory alongside the dialog settings; getNewAgentConf reads it back by
     * casting this.options, so the options passed to super must stay this type.
     */
    @Data
    static class DialogOptions extends KDialogOptions {
        private String dataDir;

        public DialogOptions(String dataDir) {
            this.dataDir = dataDir;
            this.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_AUTH"));
            this.setDialogWidth(600);
            this.setDialogHeight(550);
            // With the footer hidden, every action in the dialog comes from the link buttons that
            // loadUI places in the status rows.
            this.setShowFoot(false);
        }

    }

    /**
     * Builds the component tree once: a titled agent box with two status rows whose right-hand
     * wrapper panels start empty, and a titled form box below it; loadUI fills the wrappers and
     * form values later.
     */
    @Override
    protected Component initContentComponent() {
        JPanel wrapper = new JPanel(new SpringLayout());
        wrapper.setOpaque(false);
        wrapper.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel agentPanel = new JPanel(new SpringLayout());
        agentPanel.setOpaque(false);
        agentPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_AGENT_STATUS")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)
        ));
        // Only the height is fixed here, sized for the two rows stacked with the 10-pixel gap set
        // further down.
        agentPanel.setPreferredSize(new Dimension(0, 85));

        JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        statusPanel.setOpaque(false);

        JLabel statusTitleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_PROCESS_STATUS") + ":");
        statusTitleLabel.setFont(statusTitleLabel.getFont().deriveFont(Font.BOLD));
        this.statusWrapperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        statusWrapperPanel.setOpaque(false);

        statusPanel.add(statusTitleLabel);
        statusPanel.add(Box.createHorizontalStrut(10));
        statusPanel.add(statusWrapperPanel);

        JPanel servicePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        servicePanel.setOpaque(false);

        JLabel serviceTitleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_SERVICE_STATUS") + ":");
        serviceTitleLabel.setFont(serviceTitleLabel.getFont().deriveFont(Font.BOLD));
        this.serviceWrapperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        serviceWrapperPanel.setOpaque(false);

        servicePanel.add(serviceTitleLabel);
        servicePanel.add(Box.createHorizontalStrut(10));
        servicePanel.add(serviceWrapperPanel);

        // Stacks the process row above the service row inside the agent box.
        SpringLayoutUtils.addVerticalItems(agentPanel, Arrays.asList(statusPanel, servicePanel), 10);

        JPanel formPanel = new JPanel(new BorderLayout());
        formPanel.setOpaque(false);
        formPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_CONF")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)
        ));

        this.lacForm = new KForm();
        lacForm.setLabelWidth(120);
        // The trailing true is passed only for host, port, type and interval; the agent Start
        // button relies on lacForm.validateForm() to check the form before anything starts.
        lacForm.item(KEY_LAC_HOST, new KFormItemTextField(), true);
        lacForm.item(KEY_LAC_PORT, new KFormItemTextField(), true);
        lacForm.item(KEY_LAC_TYPE, new KFormItemRadio(LicenseEditionEnum.ENT.getValue(), KFieldOptions.toRadioOptions(LicenseEditionEnum.values())), true);
        lacForm.item(KEY_LAC_LOG_FILE, new KFormItemTextField());
        lacForm.item(KEY_LAC_LOG_LEVEL, new KFormItemComboBox(LogLevelEnum.INFO.getValue(), KFieldOptions.toComboBoxOptions(LogLevelEnum.values())));
        lacForm.item(KEY_LAC_LOG_FACILITY, new KFormItemTextField());
        lacForm.item(KEY_LAC_LOCAL_IP, new KFormItemTextField());
        lacForm.item(KEY_LAC_ACITVATION_FILE, new KFormItemTextField());
        lacForm.item(KEY_LAC_INTERVAL, new KFormItemNumberField(5, 1440), true);
        lacForm.item(KEY_LAC_USE_VCPU_LIMIT, new KFormItemCheckBox("", false));
        lacForm.item(KEY_LAC_ENABLE_AUTO_REFRESH, new KFormItemCheckBox("", true));

        // The scroll pane keeps all eleven fields reachable inside the fixed 550-pixel-high
        // dialog.
        formPanel.add(new KScrollPane(lacForm));

        // agentPanel is passed as the top component and formPanel as the bottom one, with a
        // 5-pixel gap.
        SpringLayoutUtils.topFixedAndBottomAdapt(wrapper, agentPanel, formPanel, 5);

        JPanel container = new JPanel(new BorderLayout());
        container.setOpaque(false);

        // Wrapping wrapper in loadingPanel, and that in container, means the loading overlay
        // covers both the status box and the form.
        this.loadingPanel = new KLoadingPanel(wrapper);
        container.add(loadingPanel);
        return container;
    }

    /**
     * Builds a fresh LacAgentConf from the current form inputs plus the data directory held in
     * DialogOptions. Text fields are copied as strings unchanged, including empty ones. The two
     * checkboxes are encoded as "1" when ticked and "0" otherwise, the inverse of loadUI, where
     * only "1" counts as ticked.
     */
    private LacAgentConf getNewAgentConf() {
        DialogOptions dialogOptions = (DialogOptions) this.options;
        LacAgentConf agentConf = new LacAgentConf();
        agentConf.setDbPaths(dialogOptions.getDataDir()); // 设置数据库目录
        agentConf.setLacHost(lacForm.getItemInputStringValue(KEY_LAC_HOST));
        agentConf.setLacPort(lacForm.getItemInputStringValue(KEY_LAC_PORT));
        agentConf.setLacType(lacForm.getItemInputStringValue(KEY_LAC_TYPE));
        agentConf.setLogFile(lacForm.getItemInputStringValue(KEY_LAC_LOG_FILE));
        agentConf.setLogLevel(lacForm.getItemInputStringValue(KEY_LAC_LOG_LEVEL));
        agentConf.setLogFacility(lacForm.getItemInputStringValue(KEY_LAC_LOG_FACILITY));
        agentConf.setLocalIP(lacForm.getItemInputStringValue(KEY_LAC_LOCAL_IP));
        agentConf.setActivationFile(lacForm.getItemInputStringValue(KEY_LAC_ACITVATION_FILE));
        agentConf.setLacInterval(lacForm.getItemInputStringValue(KEY_LAC_INTERVAL));
        // For example, a ticked box gives "1" and an unticked one gives "0", the same encoding
        // that loadUI compares against.
        agentConf.setUseVcpuLimit(lacForm.getItemInputBoolValue(KEY_LAC_USE_VCPU_LIMIT) ? "1" : "0");
        agentConf.setEnableAutoRefresh(lacForm.getItemInputBoolValue(KEY_LAC_ENABLE_AUTO_REFRESH) ? "1" : "0");
        return agentConf;
    }


    /**
     * Redraws everything from one LacInfo: the process row, then the service row, then the form
     * values. Requires lacInfo, both of its status enums and its LacAgentConf to be non-null,
     * because getTitle and the getters are called without checks. Every button built here captures
     * this dialog and calls reload after success, so the next LacInfo replaces all of it.
     */
    private void loadUI(LacInfo lacInfo) {
        statusWrapperPanel.removeAll();
        serviceWrapperPanel.removeAll();

        InstanceStatusEnum statusEnum = lacInfo.getStatusEnum();
        LacAgentConf lacAgentConf = lacInfo.getLacAgentConf();
        // 渲染进程状态
        {
            JLabel agentStatusLabel = new JLabel();
            // A fixed preferred size keeps the label width at 40 whatever the title text, so the
            // buttons after it start at the same position.
            agentStatusLabel.setPreferredSize(new Dimension(40, 15));
            agentStatusLabel.setFont(agentStatusLabel.getFont().deriveFont(Font.BOLD));
            agentStatusLabel.setText(statusEnum.getTitle());
            statusWrapperPanel.add(agentStatusLabel);
            // Only START counts as running; any other status is drawn in the error colour and
            // offers Start instead of Stop and Manual.
            if (InstanceStatusEnum.START.equals(statusEnum)) {
                agentStatusLabel.setForeground(KStyles.getSuccessColor());
                KLinkButton stopButton = new KLinkButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.STOP"), e -> {
                    // Both the stop and manual dialogs refresh this dialog through onSuccess, so
                    // the row switches to the Start layout once the stop succeeds.
                    LACStopAgentDialog dialog = new LACStopAgentDialog();
                    dialog.setOnSuccess(res -> this.reload());
                    dialog.openDialog();
                });
                KLinkButton manualButton = new KLinkButton(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_MANUAL_AGENT"), e -> {
                    LACManualAgentDialog dialog = new LACManualAgentDialog();
                    dialog.setOnSuccess(res -> this.reload());
                    dialog.openDialog();
                });
                statusWrapperPanel.add(Box.createHorizontalStrut(20));
                statusWrapperPanel.add(stopButton);
                statusWrapperPanel.add(Box.createHorizontalStrut(20));
                statusWrapperPanel.add(manualButton);
            } else {
                agentStatusLabel.setForeground(KStyles.getErrorColor());
                KLinkButton startButton = new KLinkButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.START"), e -> {
                    // Start needs the form to pass validateForm; otherwise an error message is
                    // shown and no dialog opens, so changing which fields are required changes
                    // when Start can proceed.
                    if (lacForm.validateForm().isValid()) {
                        LACStartAgentDialog dialog = new LACStartAgentDialog();
                        dialog.setOnSuccess(res -> this.reload());
                        dialog.openDialog();
                    } else {
                        KDialog.error(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_AGENT_CONF_INCOMPLETE"));
                    }
                });
                statusWrapperPanel.add(Box.createHorizontalStrut(20));
                statusWrapperPanel.add(startButton);
            }
            // The children changed after the panel was shown, so revalidate and repaint are needed
            // to lay out and draw the new label and buttons in place of the removed ones.
            statusWrapperPanel.revalidate();
            statusWrapperPanel.repaint();
        }


        // 服务状态
        {
            JLabel serviceStatusLabel = new JLabel();
            serviceStatusLabel.setPreferredSize(new Dimension(40, 15));
            serviceStatusLabel.setFont(serviceStatusLabel.getFont().deriveFont(Font.BOLD));
            serviceWrapperPanel.add(serviceStatusLabel);
            serviceStatusLabel.setText(lacInfo.getServiceEnum().getTitle());
            // START offers Stop and STOP offers Start; any other service value is drawn light grey
            // and offers Register.
            switch (lacInfo.getServiceEnum()) {
                case START:
                    serviceStatusLabel.setForeground(KStyles.getSuccessColor());
                    KLinkButton stopButton = new KLinkButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.STOP"), e -> {
                        RootPasswordDialogOptions dialogOptions = new RootPasswordDialogOptions();
                        dialogOptions.setDialogHeight(300);
                        dialogOptions.setShowSSHPort(true);
                        dialogOptions.setCmd("systemctl stop lac_agentd");
                        dialogOptions.setTipText(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_TIP_STOP_SERVICE"));
                        dialogOptions.setNodes(Collections.singletonList(
                                RemoteNode.buildSSH("127.0.0.1", DefaultValue.ROOT_USER, "", "22", 3000)
                        ));
                        RootPasswordDialog dialog = new RootPasswordDialog(dialogOptions);
                        // Only the first node is read, matching the single node passed in; its
                        // password and its port, converted to a String, go into LacServiceParams
                        // for the worker.
                        dialog.setOnConfirm(node -> {
                            RemoteNode rootNode = node.get(0);
                            LacServiceParams params = new LacServiceParams();
                            params.setRootPassword(rootNode.getPassword());
                            params.setSshPort(String.valueOf(rootNode.getPort()));
                            LacServiceStopWorker worker = new LacServiceStopWorker(params);
                            // The worker toggles the shared overlay; on success the dialog reloads
                            // first and then shows the success message.
                            worker.setChangeLoading(loading -> loadingPanel.changeLoading(loading));
                            worker.setSuccessCallback(res -> {
                                this.reload();
                                KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
                            });
                            worker.execute();
                        });
                        // The manual path also reloads, so the status rows reflect whatever the
                        // user did outside the dialog.
                        dialog.setOnManual(res -> {
                            this.reload();
                        });
                        dialog.openDialog();
                    });
                    serviceWrapperPanel.add(Box.createHorizontalStrut(20));
                    serviceWrapperPanel.add(stopButton);
                    break;
                // Built like the Stop branch, with the start command and tip, and it runs
                // LacServiceAddWorker.
                case STOP:
                    serviceStatusLabel.setForeground(KStyles.getErrorColor());
                    KLinkButton startButton = new KLinkButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.START"), e -> {
                        RootPasswordDialogOptions dialogOptions = new RootPasswordDialogOptions();
                        dialogOptions.setDialogHeight(300);
                        dialogOptions.setShowSSHPort(true);
                        dialogOptions.setCmd("systemctl start lac_agentd");
                        dialogOptions.setTipText(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_TIP_START_SERVICE"));
                        dialogOptions.setNodes(Collections.singletonList(
                                RemoteNode.buildSSH("127.0.0.1", DefaultValue.ROOT_USER, "", "22", 3000)
                        ));
                        RootPasswordDialog dialog = new RootPasswordDialog(dialogOptions);
                        dialog.setOnConfirm(node -> {
                            RemoteNode rootNode = node.get(0);
                            LacServiceParams params = new LacServiceParams();
                            params.setRootPassword(rootNode.getPassword());
                            params.setSshPort(String.valueOf(rootNode.getPort()));
                            LacServiceAddWorker worker = new LacServiceAddWorker(params);
                            worker.setChangeLoading(loading -> loadingPanel.changeLoading(loading));
                            worker.setSuccessCallback(res -> {
                                this.reload();
                                KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
                            });
                            worker.execute();
                        });
                        dialog.setOnManual(res -> {
                            this.reload();
                        });
                        dialog.openDialog();
                    });
                    serviceWrapperPanel.add(Box.createHorizontalStrut(20));
                    serviceWrapperPanel.add(startButton);
                    break;
                // Any status other than START or STOP lands here, so a new service enum value is
                // shown with the Register button.
                default:
                    serviceStatusLabel.setForeground(Color.LIGHT_GRAY);
                    KLinkButton addButton = new KLinkButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.REGISTER"), e -> {
                        RootPasswordDialogOptions dialogOptions = new RootPasswordDialogOptions();
                        dialogOptions.setDialogHeight(300);
                        dialogOptions.setShowSSHPort(true);
                        // The file name is appended directly to the returned bin directory with no
                        // separator added between them.
                        dialogOptions.setCmd(KesDirUtils.getServerBinDir() + "lac_agentd.sh");
                        dialogOptions.setTipText(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_TIP_ADD_SERVICE"));
                        dialogOptions.setNodes(Collections.singletonList(
                                RemoteNode.buildSSH("127.0.0.1", DefaultValue.ROOT_USER, "", "22", 3000)
                        ));
                        RootPasswordDialog dialog = new RootPasswordDialog(dialogOptions);
                        dialog.setOnConfirm(node -> {
                            RemoteNode rootNode = node.get(0);
                            LacServiceParams params = new LacServiceParams();
                            params.setRootPassword(rootNode.getPassword());
                            params.setSshPort(String.valueOf(rootNode.getPort()));
                            LacServiceAddWorker worker = new LacServiceAddWorker(params);
                            worker.setChangeLoading(loading -> loadingPanel.changeLoading(loading));
                            worker.setSuccessCallback(res -> {
                                this.reload();
                                KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"));
                            });
                            worker.execute();
                        });
                        dialog.setOnManual(res -> {
                            this.reload();
                        });
                        dialog.openDialog();
                    });
                    serviceWrapperPanel.add(Box.createHorizontalStrut(20));
                    serviceWrapperPanel.add(addButton);
                    break;

            }
            serviceWrapperPanel.revalidate();
            serviceWrapperPanel.repaint();
        }

        // 渲染表单
        {
            // Form values are written after the status rows and passed through without checks, so
            // blank fields in the fetched configuration reach the form as they are.
            lacForm.setItemInputValue(KEY_LAC_HOST, lacAgentConf.getLacHost());
            lacForm.setItemInputValue(KEY_LAC_PORT, lacAgentConf.getLacPort());
            lacForm.setItemInputValue(KEY_LAC_TYPE, lacAgentConf.getLacType());
            lacForm.setItemInputValue(KEY_LAC_LOG_FILE, lacAgentConf.getLogFile());
            lacForm.setItemInputValue(KEY_LAC_LOG_LEVEL, lacAgentConf.getLogLevel());
            lacForm.setItemInputValue(KEY_LAC_LOG_FACILITY, lacAgentConf.getLogFacility());
            lacForm.setItemInputValue(KEY_LAC_LOCAL_IP, lacAgentConf.getLocalIP());
            lacForm.setItemInputValue(KEY_LAC_ACITVATION_FILE, lacAgentConf.getActivationFile());
            lacForm.setItemInputValue(KEY_LAC_INTERVAL, lacAgentConf.getLacInterval());
            // A blank value leaves the checkbox as it already stands; "1" ticks it, and any other
            // non-blank text, such as "0" or "true", unticks it.
            if (StringUtils.isNotBlank(lacAgentConf.getUseVcpuLimit())) {
                lacForm.setItemInputValue(KEY_LAC_USE_VCPU_LIMIT, lacAgentConf.getUseVcpuLimit().equals("1"));
            }
            if (StringUtils.isNotBlank(lacAgentConf.getEnableAutoRefresh())) {
                lacForm.setItemInputValue(KEY_LAC_ENABLE_AUTO_REFRESH, lacAgentConf.getEnableAutoRefresh().equals("1"));
            }
        }
    }

    /**
     * Fetches LacInfo through LacGetInfoWorker and draws it with loadUI. Only a success callback
     * is set, so loadUI runs only when the worker reports success; otherwise the previous content
     * stays on screen.
     */
    private void reload() {
        LacGetInfoWorker worker = new LacGetInfoWorker();
        worker.setChangeLoading(loading -> loadingPanel.changeLoading(loading));
        worker.setSuccessCallback(result -> {
            // The result is cast unchecked; a different result type throws ClassCastException, and
            // getData must return a non-null LacInfo for loadUI.
            ManagerDataResult<LacInfo> dataResult = (ManagerDataResult<LacInfo>) result;
            this.loadUI(dataResult.getData());
        });
        worker.execute();
    }

    /**
     * reload is started before the superclass opens the dialog, so the fetch is already under way
     * and its callback fills the components created by initContentComponent.
     */
    @Override
    public void openDialog() {
        this.reload();
        super.openDialog();
    }

}
