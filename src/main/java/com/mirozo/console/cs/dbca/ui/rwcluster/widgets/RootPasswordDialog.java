/*
 * Shows a modal dialog that collects root credentials for a list of cluster nodes, with two routes
 * on separate tabs: type a root password for each node, or run a displayed command by hand on
 * every node. open fills the password form, host list, tip and command from its arguments and then
 * shows the dialog, so the widgets built in initContentComponent must already exist. On confirm,
 * each password is checked by an SSH login as root through the form rules. Only when every check
 * passes does onConfirm receive new node parameters that carry the root user and password. The
 * manual tab hands the nodes to onManual after a confirmation prompt.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.ClusterCheck;
import com.mirozo.console.cbb.rwcluster.manage.impl.ClusterConstant;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterSetting;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class RootPasswordDialog extends KDialog {
    /**
     * Fixed pixel size, applied through crateOptions.
     */
    private static final int dialogWidth = 500;
    private static final int dialogHeight = 400;
    private JLabel tipLabel;
    private KForm pwdForm;
    private JComponent nodesTextPanel;
    private JTextArea cmdTextArea;
    /**
     * Nodes from the latest open call, with their connect timeout already set; toRootNodes reads
     * them and the manual route hands them to onManual as they are.
     */
    private List<ScmddDeployNodeParams> nodes;
    /**
     * onConfirm and onManual are called without a null check, so callers must supply both; only
     * onCancel may be null.
     */
    private final Consumer<List<ScmddDeployNodeParams>> onConfirm;
    private final Consumer<List<ScmddDeployNodeParams>> onManual;
    private final Consumer<Object> onCancel;

    /**
     * The footer is hidden because each tab carries its own action button.
     */
    private static KDialogOptions crateOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.INPUT_ROOT_PASSWD"));
        options.setDialogWidth(dialogWidth);
        options.setDialogHeight(dialogHeight);
        options.setShowFoot(false);
        return options;
    }

    public RootPasswordDialog(Consumer<List<ScmddDeployNodeParams>> onConfirm,
                              Consumer<List<ScmddDeployNodeParams>> onManual, Consumer<Object> onCancel) {
        // crateOptions is static because it has to run before the super constructor call, when no
        // instance state exists yet.
        super(KConsoleGUI.getCurrentFrame(), crateOptions());
        this.onConfirm = onConfirm;
        this.onManual = onManual;
        this.onCancel = onCancel;
    }

    @Override
    protected void onCancel(Object e) {
        // Tolerates null, unlike onConfirm and onManual.
        if (onCancel != null) {
            onCancel.accept(e);
        }
    }

    @Override
    protected Component initContentComponent() {
        int gap = 8;
        JPanel container = new JPanel(new SpringLayout());
        container.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
        container.setOpaque(false);

        JComponent tipTextPanel = createTipTextPanel();
        // Width 0 is harmless because the WEST and EAST constraints below stretch the panel to the
        // container edges; only the 60-pixel height takes effect.
        tipTextPanel.setPreferredSize(new Dimension(0, 60));

        KTabbedPane tabbedPane = new KTabbedPane();
        tabbedPane.addTab(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.INPUT_ROOT_PASSWORD"), createRootPwdPanel());
        tabbedPane.addTab(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.MANUAL_EXEC_CMD"), createManualCmdPanel());

        container.add(tipTextPanel);
        container.add(tabbedPane);

        // The tip panel is pinned to the top and both sides. The tabbed pane starts 10 pixels
        // below it and fills the rest, so resizing the dialog only grows the tabs.
        SpringLayout sl = ((SpringLayout) container.getLayout());
        sl.putConstraint(SpringLayout.WEST, tipTextPanel, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.NORTH, tipTextPanel, 0, SpringLayout.NORTH, container);
        sl.putConstraint(SpringLayout.EAST, tipTextPanel, 0, SpringLayout.EAST, container);

        sl.putConstraint(SpringLayout.WEST, tabbedPane, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.NORTH, tabbedPane, 10, SpringLayout.SOUTH, tipTextPanel);
        sl.putConstraint(SpringLayout.EAST, tabbedPane, 0, SpringLayout.EAST, container);
        sl.putConstraint(SpringLayout.SOUTH, tabbedPane, 0, SpringLayout.SOUTH, container);
        return container;
    }

    private JPanel createRootPwdPanel() {
        JPanel containerPanel = new JPanel(new SpringLayout());
        containerPanel.setOpaque(false);

        KForm form = new KForm();
        form.setLabelWidth(150);
        // Kept in a field because open adds one item per node and toRootNodes reads the values
        // back.
        pwdForm = form;
        JScrollPane scrollPane = new JScrollPane(form);
        scrollPane.setOpaque(false);
        scrollPane.setBorder(null);
        // Important: make the viewport transparent as well, so the parent panel's background shows through.
        scrollPane.getViewport().setOpaque(false);

        KButton confirmBtn = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CONFIRM"), KButtonType.PRIMARY);
        confirmBtn.setPreferredSize(new Dimension(100, 30));
        // The button text changes and the button is disabled while checking, so a second click
        // cannot start another round of SSH checks.
        confirmBtn.onClick((e) -> {
            String btnText = confirmBtn.getText();
            confirmBtn.setText(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CHECKING_PASSWD"));
            confirmBtn.setEnabled(false);
            // Validation runs off the event thread because each node's rule opens an SSH
            // connection, which can take up to the connect timeout per node.
            new Thread(() -> {
                // If any node fails its rule, the dialog stays open and onConfirm is not called;
                // the button is restored either way.
                boolean valid = pwdForm.validateForm().isValid();
                SwingUtilities.invokeLater(() -> {
                    if (valid) {
                        List<ScmddDeployNodeParams> clusterNodes = this.toRootNodes();
                        onConfirm.accept(clusterNodes);
                        this.close();
                    }
                    confirmBtn.setText(btnText);
                    confirmBtn.setEnabled(true);
                });
            }).start();
        });

        containerPanel.add(scrollPane);
        containerPanel.add(confirmBtn);

        SpringLayout sl = ((SpringLayout) containerPanel.getLayout());
        sl.putConstraint(SpringLayout.WEST, scrollPane, 0, SpringLayout.WEST, containerPanel);
        sl.putConstraint(SpringLayout.NORTH, scrollPane, 0, SpringLayout.NORTH, containerPanel);
        sl.putConstraint(SpringLayout.EAST, scrollPane, 0, SpringLayout.EAST, containerPanel);
        // The scroll pane ends 8 pixels above the button, and the button is anchored 8 pixels from
        // the bottom-right corner.
        sl.putConstraint(SpringLayout.SOUTH, scrollPane, -8, SpringLayout.NORTH, confirmBtn);
        sl.putConstraint(SpringLayout.SOUTH, confirmBtn, -8, SpringLayout.SOUTH, containerPanel);
        sl.putConstraint(SpringLayout.EAST, confirmBtn, -8, SpringLayout.EAST, containerPanel);
        return containerPanel;
    }

    /**
     * Keeps the order of nodes and pairs each node with the password typed in its field, found by
     * the same key open used to create that field. It relies on nodes having been set by open.
     */
    private List<ScmddDeployNodeParams> toRootNodes() {
        return this.nodes.stream().map((nodeParams) -> {
            String itemKey = getFormItemKey(nodeParams);
            String password = this.pwdForm.getItemInputStringValue(itemKey);
            // New objects are returned, so the root password is never written into the node
            // objects the caller passed to open.
            return this.toNewScmddDeployNode(password, nodeParams);
        }).collect(Collectors.toList());
    }

    private JPanel createManualCmdPanel() {
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);

        JPanel leftPanel = new JPanel();
        leftPanel.setOpaque(false);
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        // A one-pixel right border only, separating the host list from the command area.
        leftPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
        leftPanel.setPreferredSize(new Dimension(120, 0));

        JPanel leftTitlePanel = new JPanel();
        leftTitlePanel.setOpaque(false);
        leftTitlePanel.setLayout(new BoxLayout(leftTitlePanel, BoxLayout.Y_AXIS));
        JLabel nodesTitle = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.NEED_HANDLE_NODES") + ":");
        nodesTitle.setFont(nodesTitle.getFont().deriveFont(13f));
        leftTitlePanel.add(nodesTitle);

        this.nodesTextPanel = new JPanel();
        nodesTextPanel.setOpaque(false);
        nodesTextPanel.setLayout(new BoxLayout(nodesTextPanel, BoxLayout.Y_AXIS));

        leftPanel.add(leftTitlePanel);
        leftPanel.add(Box.createVerticalStrut(8));
        leftPanel.add(nodesTextPanel);

        JPanel rightPanel = new JPanel();
        rightPanel.setOpaque(false);
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        // Alignment 0 is FlowLayout.LEFT, with no horizontal or vertical gaps.
        JPanel titlePanel = new JPanel(new FlowLayout(0, 0, 0));
        titlePanel.setOpaque(false);
        JLabel stepTitle = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.FOLLOW") + "：");
        stepTitle.setFont(stepTitle.getFont().deriveFont(13f));
        stepTitle.setOpaque(false);
        titlePanel.add(stepTitle);

        // There is no scroll pane around the text area, so line wrap keeps long commands inside
        // the dialog width.
        cmdTextArea = new JTextArea();
        cmdTextArea.setLineWrap(true);
        rightPanel.add(titlePanel);
        rightPanel.add(Box.createVerticalStrut(8));
        rightPanel.add(cmdTextArea);

        container.add(leftPanel);
        container.add(rightPanel);

        SpringLayout sl = ((SpringLayout) container.getLayout());
        sl.putConstraint(SpringLayout.WEST, leftPanel, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.NORTH, leftPanel, 0, SpringLayout.NORTH, container);
        sl.putConstraint(SpringLayout.SOUTH, leftPanel, 0, SpringLayout.SOUTH, container);
        // The host panel keeps its 120-pixel preferred width; the command area starts 20 pixels to
        // its right and takes the remaining width.
        sl.putConstraint(SpringLayout.WEST, rightPanel, 20, SpringLayout.EAST, leftPanel);
        sl.putConstraint(SpringLayout.NORTH, rightPanel, 0, SpringLayout.NORTH, container);
        sl.putConstraint(SpringLayout.SOUTH, rightPanel, 0, SpringLayout.SOUTH, container);
        sl.putConstraint(SpringLayout.EAST, rightPanel, 0, SpringLayout.EAST, container);

        KButton manualBtn = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.MANUAL_EXECUTE"), KButtonType.PRIMARY);
        manualBtn.setPreferredSize(new Dimension(90, 30));
        manualBtn.onClick((e) -> {
            // The nodes are handed over only after the user confirms that the command has run on
            // every listed node; declining leaves the dialog open.
            KDialog.confirm(KConsoleGUI.getCurrentFrame(),
                    KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ALL_NODE_FOLLOW_CONFIRM"),
                    (o) -> {
                        onManual.accept(nodes);
                        this.close();
                    });

        });

        int gap = 8;
        JPanel contentPanel = new JPanel(new SpringLayout());
        contentPanel.setOpaque(false);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
        contentPanel.add(container);
        contentPanel.add(manualBtn);
        SpringLayout sly = ((SpringLayout) contentPanel.getLayout());
        sly.putConstraint(SpringLayout.WEST, container, 0, SpringLayout.WEST, contentPanel);
        sly.putConstraint(SpringLayout.NORTH, container, 0, SpringLayout.NORTH, contentPanel);
        sly.putConstraint(SpringLayout.EAST, container, 0, SpringLayout.EAST, contentPanel);
        sly.putConstraint(SpringLayout.SOUTH, container, -8, SpringLayout.NORTH, manualBtn);
        sly.putConstraint(SpringLayout.SOUTH, manualBtn, -8, SpringLayout.SOUTH, contentPanel);
        sly.putConstraint(SpringLayout.EAST, manualBtn, -8, SpringLayout.EAST, contentPanel);
        return contentPanel;
    }

    private JComponent createTipTextPanel() {
        JPanel containerPanel = new JPanel();
        containerPanel.setOpaque(false);
        containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.Y_AXIS));
        // Starts empty; open sets it to the caller's tip followed by the prompt to choose a
        // method.
        tipLabel = new JLabel("");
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
     * Tries an SSH login as root with the typed password against this node's host, SSH port and
     * connect timeout. The result of the connection check is the only criterion, and its failure
     * message becomes the field's error.
     */
    private KFormItemRule validPasswordRule(ScmddDeployNodeParams clusterNode) {
        return new KFormItemRule((value) -> {
            String password = (String) value;
            // The checker bean is looked up on every validation, not cached.
            ClusterCheck clusterCheck = SpringUtils.getBean(ClusterCheck.class);
            RemoteNode sshNode = RemoteNode.buildSSH(clusterNode.getNodeHost(),
                    DefaultValue.ROOT_USER, password, clusterNode.getSshPort(),
                    clusterNode.getConnectTimeout());
            CheckItem connectItem = clusterCheck.checkSSHConnect(sshNode);
            if (connectItem.isSuccess()) {
                return KFormItemRule.ValidatorResult.success();
            } else {
                return KFormItemRule.ValidatorResult.error(connectItem.getMessage());
            }
        });
    }

    /**
     * Only hides the dialog. The instance stays reusable, and the next open call clears the old
     * form items and host labels.
     */
    public void close() {
        this.setVisible(false);
    }

    /**
     * The key is the host followed by "_pwd", so host node1 gives node1_pwd. Two nodes with the
     * same host would share one key.
     */
    private String getFormItemKey(ScmddDeployNodeParams clusterNode) {
        return String.format("%s_pwd", clusterNode.getNodeHost());
    }

    public void open(String tipText, String cmd, List<ScmddDeployNodeParams> nodes) {
        // peek sets the timeout on the caller's own node objects before they are collected into a
        // new list.
        this.nodes = nodes.stream()
                .peek(node -> node.setConnectTimeout(RWClusterSetting.CONNECT_TIMEOUT))
                .collect(Collectors.toList());
        // Clearing the form items and host labels first keeps entries from an earlier open from
        // piling up.
        this.pwdForm.clearAll();
        this.nodesTextPanel.removeAll();
        this.tipLabel.setText(tipText + "," + KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.SELECT_ANY_METHOD"));
        this.cmdTextArea.setText(cmd);
        for (ScmddDeployNodeParams clusterNode : nodes) {
            String itemKey = getFormItemKey(clusterNode);
            String itemName = String.format("%s %s", clusterNode.getNodeHost(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ROOT_PASSWD"));
            // Each field gets the rule built with true plus the SSH login rule for its node.
            this.pwdForm.item(itemKey, itemName, new KFormItemPasswordFiled(),
                    new KFormItemOption().addRules(new KFormItemRule(true),
                            this.validPasswordRule(clusterNode)));
            this.nodesTextPanel.add(new JLabel(clusterNode.getNodeHost()));
            this.nodesTextPanel.add(Box.createVerticalStrut(8));
        }
        // The dialog is shown only after all of its content has been filled in above.
        super.openDialog();
    }

    /**
     * Copies only host, SSH port and timeout from the source node. The user is always set to root,
     * and all other fields keep the defaults of a new ScmddDeployNodeParams.
     */
    private ScmddDeployNodeParams toNewScmddDeployNode(String password, ScmddDeployNodeParams nodeParams) {
        ScmddDeployNodeParams newNode = new ScmddDeployNodeParams();
        newNode.setNodeUser(ClusterConstant.ROOT_USER);
        newNode.setNodePassword(password);
        newNode.setNodeHost(nodeParams.getNodeHost());
        newNode.setSshPort(nodeParams.getSshPort());
        newNode.setConnectTimeout(nodeParams.getConnectTimeout());
        return newNode;
    }


}
