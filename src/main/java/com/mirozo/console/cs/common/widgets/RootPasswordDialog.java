/*
 * Shows a dialog that collects root access for a list of remote nodes in one of two ways. The
 * first tab takes a root password for each node, and optionally an SSH port, and checks each
 * password over SSH during form validation. The second tab shows a command for the user to run by
 * hand. All settings come from RootPasswordDialogOptions, and later methods cast the inherited
 * options back to that type. On confirm, toRootNodes writes the form values onto the option nodes
 * and hands them to onConfirm. On the manual path, the nodes go to onManual instead. Both of these
 * callbacks must be set before the user clicks, because they are called without a null check.
 */
package com.mirozo.console.cs.common.widgets;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.ClusterCheck;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemNumberField;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.tab.KTabbedPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class RootPasswordDialog extends KDialog {
    /**
     * Built in createRootPwdPanel and read later by the confirm handler and toRootNodes; it holds
     * one password item per node and, when enabled, one port item, keyed by host.
     */
    private KForm pwdForm;
    // 监听确认按钮
    private Consumer<List<RemoteNode>> onConfirm;
    // 监听手动执行按钮
    private Consumer<List<RemoteNode>> onManual;
    // 监听取消按钮
    private Consumer<Object> onCancel;

    /**
     * The dialog's owner is the current main frame. The parameter type ensures that the casts of
     * options elsewhere in this class succeed.
     */
    public RootPasswordDialog(RootPasswordDialogOptions options) {
        super(KConsoleGUI.getCurrentFrame(), options);
    }

    @Override
    protected void onCancel(Object action) {
        // A cancel listener is optional; without one, cancelling has no extra effect here.
        if (onCancel != null) {
            onCancel.accept(action);
        }
    }

    @Override
    protected Component initContentComponent() {
        RootPasswordDialogOptions dialogOptions = (RootPasswordDialogOptions) options;
        JPanel container = new JPanel(new SpringLayout());
        container.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        container.setOpaque(false);

        // The caller's tip is joined with a localized hint by a comma, so the first tip line reads
        // "<tip>,<hint>".
        String tipText = dialogOptions.getTipText() + "," +
                KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.SELECT_ANY_METHOD");
        JComponent tipTextPanel = createTipTextPanel(tipText);
        // The height is fixed at 60 pixels to fit three label lines separated by 6-pixel struts.
        tipTextPanel.setPreferredSize(new Dimension(0, 60));

        KTabbedPane tabbedPane = new KTabbedPane();
        tabbedPane.addTab(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.INPUT_ROOT_PASSWORD"), createRootPwdPanel());
        tabbedPane.addTab(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.MANUAL_EXEC_CMD"), createManualCmdPanel());
        SpringLayoutUtils.topFixedAndBottomAdapt(container, tipTextPanel, tabbedPane, 10);
        return container;
    }

    /**
     * Adds a required password item whose second rule tests the password over SSH. A port item is
     * added only when showSSHPort is set, and it is pre-filled with DefaultValue.SSH_PORT.
     */
    private void addFormItems(RemoteNode node, RootPasswordDialogOptions options) {
        // 密码
        pwdForm.item(getFormItemKey(node), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ROOT_PASSWD"),
                new KFormItemPasswordFiled(), new KFormItemOption().addRules(new KFormItemRule(true),
                        this.validPasswordRule(node)));
        // SSH端口号
        if (options.isShowSSHPort()) {
            pwdForm.item(getPortFormItemKey(node), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.SSH_PORT"),
                    new KFormItemNumberField(String.valueOf(DefaultValue.SSH_PORT)), true);
        }
    }

    /**
     * 输入密码面板
     */
    private JPanel createRootPwdPanel() {
        RootPasswordDialogOptions dialogOptions = (RootPasswordDialogOptions) options;
        JPanel containerPanel = new JPanel(new SpringLayout());
        containerPanel.setOpaque(false);
        pwdForm = new KForm();

        // 仅本地节点时只添加该节点的表单项，并使用较窄的标签宽度
        if (dialogOptions.isOnlyLocalNode()) {
            pwdForm.setLabelWidth(80);
            // Index 0 is always present here, because isOnlyLocalNode requires exactly one node.
            RemoteNode node = dialogOptions.getNodes().get(0);
            addFormItems(node, dialogOptions);
        } else {
            pwdForm.setLabelWidth(150);
            for (RemoteNode node : dialogOptions.getNodes()) {
                addFormItems(node, dialogOptions);
            }
        }

        KScrollPane scrollPane = new KScrollPane(pwdForm);
        KButton confirmBtn = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CONFIRM"),
                KButtonType.PRIMARY);
        confirmBtn.setPreferredSize(new Dimension(100, 30));
        // The button's text is saved so it can be restored afterwards. Disabling the button stops
        // a second click from starting another validation while one is running.
        confirmBtn.onClick(e -> {
            String btnText = confirmBtn.getText();
            confirmBtn.setText(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CHECKING_PASSWD"));
            confirmBtn.setEnabled(false);
            // Validation runs on a new thread because each password rule opens an SSH connection
            // per node, which would otherwise block the UI for the whole check.
            new Thread(() -> {
                boolean valid = false;
                try {
                    valid = pwdForm.validateForm().isValid();
                } finally {
                    final boolean passed = valid;
                    SwingUtilities.invokeLater(() -> {
                        try {
                            if (passed) {
                                // The callback runs only when every node's password passed the SSH check. The
                                // dialog closes after the callback returns.
                                onConfirm.accept(toRootNodes());
                                closeDialog();
                            }
                        } finally {
                            // The button's text and enabled state are restored on both paths, so a failed
                            // validation leaves the button usable for another attempt.
                            confirmBtn.setText(btnText);
                            confirmBtn.setEnabled(true);
                        }
                    });
                }
            }).start();
        });

        containerPanel.add(scrollPane);
        containerPanel.add(confirmBtn);

        SpringLayout sl = (SpringLayout) containerPanel.getLayout();
        sl.putConstraint(SpringLayout.WEST, scrollPane, 0, SpringLayout.WEST, containerPanel);
        sl.putConstraint(SpringLayout.NORTH, scrollPane, 0, SpringLayout.NORTH, containerPanel);
        sl.putConstraint(SpringLayout.EAST, scrollPane, 0, SpringLayout.EAST, containerPanel);
        // The scroll pane fills the width and ends 8 pixels above the confirm button, which is
        // pinned 8 pixels from the bottom-right corner.
        sl.putConstraint(SpringLayout.SOUTH, scrollPane, -8, SpringLayout.NORTH, confirmBtn);

        sl.putConstraint(SpringLayout.SOUTH, confirmBtn, -8, SpringLayout.SOUTH, containerPanel);
        sl.putConstraint(SpringLayout.EAST, confirmBtn, -8, SpringLayout.EAST, containerPanel);

        return containerPanel;
    }

    /**
     * The peek mutates the RemoteNode objects held in the options, so the returned list holds the
     * same instances and the caller's original list sees the new password and port. The port is
     * read only when the port items were added.
     */
    private List<RemoteNode> toRootNodes() {
        RootPasswordDialogOptions dialogOptions = (RootPasswordDialogOptions) options;
        return dialogOptions.getNodes().stream().peek(node -> {
            // 设置密码
            String password = pwdForm.getItemInputStringValue(getFormItemKey(node));
            node.setPassword(password);
            // SSH端口号
            if (dialogOptions.isShowSSHPort()) {
                node.setPort(pwdForm.getItemInputIntValue(getPortFormItemKey(node)));
            }
        }).collect(Collectors.toList());
    }

    /**
     * 手动执行的面板
     */
    private JPanel createManualCmdPanel() {
        RootPasswordDialogOptions dialogOptions = (RootPasswordDialogOptions) options;
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);

        JPanel leftPanel = new JPanel();
        leftPanel.setOpaque(false);
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
        // A zero preferred width collapses the host list, so the command area takes the full
        // width.
        if (dialogOptions.isOnlyLocalNode()) {
            // 仅本地节点时隐藏左侧IP列表
            leftPanel.setPreferredSize(new Dimension(0, 0));
        } else {
            leftPanel.setPreferredSize(new Dimension(120, 0));
        }

        JPanel leftTitlePanel = new JPanel();
        leftTitlePanel.setOpaque(false);
        leftTitlePanel.setLayout(new BoxLayout(leftTitlePanel, BoxLayout.Y_AXIS));
        JLabel nodesTitle = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.NEED_HANDLE_NODES") + ":");
        nodesTitle.setFont(nodesTitle.getFont().deriveFont(13f));
        leftTitlePanel.add(nodesTitle);

        JPanel nodesTextPanel = new JPanel();
        nodesTextPanel.setOpaque(false);
        nodesTextPanel.setLayout(new BoxLayout(nodesTextPanel, BoxLayout.Y_AXIS));
        // Each host gets its own label followed by an 8-pixel gap, in the same order as the
        // options list.
        for (RemoteNode node : dialogOptions.getNodes()) {
            nodesTextPanel.add(new JLabel(node.getHost()));
            nodesTextPanel.add(Box.createVerticalStrut(8));
        }

        leftPanel.add(leftTitlePanel);
        leftPanel.add(Box.createVerticalStrut(8));
        leftPanel.add(nodesTextPanel);

        JPanel rightPanel = new JPanel();
        rightPanel.setOpaque(false);
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));

        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.setOpaque(false);
        JLabel stepTitle = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.FOLLOW") + "：");
        stepTitle.setFont(stepTitle.getFont().deriveFont(13f));
        stepTitle.setOpaque(false);
        titlePanel.add(stepTitle);
        // The command comes from the options and is word-wrapped so a long command stays within
        // the panel width; the text area is left editable.
        JTextArea cmdTextArea = new JTextArea(dialogOptions.getCmd());
        cmdTextArea.setLineWrap(true);

        rightPanel.add(titlePanel);
        rightPanel.add(Box.createVerticalStrut(8));
        rightPanel.add(cmdTextArea);

        container.add(leftPanel);
        container.add(rightPanel);

        SpringLayout sl = (SpringLayout) container.getLayout();
        sl.putConstraint(SpringLayout.WEST, leftPanel, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.NORTH, leftPanel, 0, SpringLayout.NORTH, container);
        sl.putConstraint(SpringLayout.SOUTH, leftPanel, 0, SpringLayout.SOUTH, container);

        // The right panel starts 20 pixels after the left panel. When the left panel is collapsed,
        // that is 20 pixels from the container edge.
        sl.putConstraint(SpringLayout.WEST, rightPanel, 20, SpringLayout.EAST, leftPanel);
        sl.putConstraint(SpringLayout.NORTH, rightPanel, 0, SpringLayout.NORTH, container);
        sl.putConstraint(SpringLayout.SOUTH, rightPanel, 0, SpringLayout.SOUTH, container);
        sl.putConstraint(SpringLayout.EAST, rightPanel, 0, SpringLayout.EAST, container);

        KButton manualBtn = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.MANUAL_EXECUTE"),
                KButtonType.PRIMARY);
        manualBtn.setPreferredSize(new Dimension(90, 30));
        // onManual is called only after the user accepts the second confirmation. It receives the
        // option nodes, which may already carry passwords typed on the other tab, because the SSH
        // rule writes each password onto its node.
        manualBtn.onClick(e -> KDialog.confirm(KConsoleGUI.getCurrentFrame(),
                KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ALL_NODE_FOLLOW_CONFIRM"), e1 -> {
                    onManual.accept(dialogOptions.getNodes());
                    this.closeDialog();
                }));

        int gap = 8;
        JPanel contentPanel = new JPanel(new SpringLayout());
        contentPanel.setOpaque(false);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
        contentPanel.add(container);
        contentPanel.add(manualBtn);

        SpringLayout sly = (SpringLayout) contentPanel.getLayout();
        sly.putConstraint(SpringLayout.WEST, container, 0, SpringLayout.WEST, contentPanel);
        sly.putConstraint(SpringLayout.NORTH, container, 0, SpringLayout.NORTH, contentPanel);
        sly.putConstraint(SpringLayout.EAST, container, 0, SpringLayout.EAST, contentPanel);
        // This uses the same arrangement as the password tab: the content ends 8 pixels above the
        // button, and the button sits 8 pixels from the bottom-right corner.
        sly.putConstraint(SpringLayout.SOUTH, container, -8, SpringLayout.NORTH, manualBtn);

        sly.putConstraint(SpringLayout.SOUTH, manualBtn, -8, SpringLayout.SOUTH, contentPanel);
        sly.putConstraint(SpringLayout.EAST, manualBtn, -8, SpringLayout.EAST, contentPanel);

        return contentPanel;
    }

    /**
     * Stacks the tip and the two method descriptions vertically with 6-pixel gaps.
     */
    private JComponent createTipTextPanel(String tipText) {
        JPanel containerPanel = new JPanel();
        containerPanel.setOpaque(false);
        containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.Y_AXIS));
        JLabel tipLabel = new JLabel(tipText);
        JLabel line2 = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.AUTO_METHOD"));
        JLabel line3 = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.MANUAL_METHOD"));
        containerPanel.add(tipLabel);
        containerPanel.add(Box.createVerticalStrut(6));
        containerPanel.add(line2);
        containerPanel.add(Box.createVerticalStrut(6));
        containerPanel.add(line3);

        return containerPanel;
    }

    /**
     * The validator stores the typed password on the node before testing it, so the node keeps
     * that value even when the check fails. The ClusterCheck bean is looked up from the Spring
     * context on every validation. When the SSH check fails, its message becomes the form error.
     */
    private KFormItemRule validPasswordRule(RemoteNode node) {
        return new KFormItemRule(value -> {
            String password = (String) value;
            // 通过SSH连接校验密码
            node.setPassword(password);
            // An empty port is left to the port item's own required rule.
            if (((RootPasswordDialogOptions) options).isShowSSHPort()
                    && !pwdForm.getItemInputStringValue(getPortFormItemKey(node)).isEmpty()) {
                node.setPort(pwdForm.getItemInputIntValue(getPortFormItemKey(node)));
            }
            ClusterCheck clusterCheck = SpringUtils.getBean(ClusterCheck.class);
            CheckItem connectItem = clusterCheck.checkSSHConnect(node);
            if (connectItem.isSuccess()) {
                return KFormItemRule.ValidatorResult.success();
            }
            return KFormItemRule.ValidatorResult.error(connectItem.getMessage());
        });
    }

    /**
     * Keys are derived only from the host, so host "node1" maps to "node1_pwd". Two nodes with the
     * same host therefore share one form item.
     */
    private String getFormItemKey(RemoteNode node) {
        return String.format("%s_pwd", node.getHost());
    }

    private String getPortFormItemKey(RemoteNode node) {
        return String.format("%s_port", node.getHost());
    }

    /**
     * Must be set before the confirm button is used; it receives the nodes with password and port
     * filled in.
     */
    public void setOnConfirm(Consumer<List<RemoteNode>> onConfirm) {
        this.onConfirm = onConfirm;
    }

    /**
     * Must be set before the manual button is used.
     */
    public void setOnManual(Consumer<List<RemoteNode>> onManual) {
        this.onManual = onManual;
    }

    public void setOnCancel(Consumer<Object> onCancel) {
        this.onCancel = onCancel;
    }
}
