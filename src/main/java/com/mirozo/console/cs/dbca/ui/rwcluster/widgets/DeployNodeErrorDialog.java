/*
 * Shows a dialog listing, for each failed node, its host and a read-only scrolled error message,
 * with footer buttons to redeploy the node or to resume from the failed step. The caller supplies
 * three callbacks at construction. open fills the content panel made by initContentComponent and
 * then shows the dialog. The footer buttons hide the dialog before calling their callback, while
 * cancel empties the content panel so a later open starts without the previous node rows.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets;

import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.DeployNodeErrorMsg;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.textarea.KTextArea;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * 部署节点出错时展示各节点错误信息的对话框
 */
public class DeployNodeErrorDialog extends KDialog {
    private final Consumer<Object> onReDeployConfirm;
    private final Consumer<Object> onContinueDeployConfirm;
    private final Consumer<Object> onCancel;

    private JPanel contentPanel;

    public DeployNodeErrorDialog(Consumer<Object> onReDeployConfirm, Consumer<Object> onContinueDeployConfirm,
                                 Consumer<Object> onCancel) {
        // The options come from a static method because nothing can run on the instance before the
        // super constructor call.
        super(KConsoleGUI.getCurrentFrame(), crateOptions());
        this.onReDeployConfirm = onReDeployConfirm;
        this.onContinueDeployConfirm = onContinueDeployConfirm;
        this.onCancel = onCancel;
    }

    /**
     * Fixed 500 by 400 size with the footer area enabled.
     */
    private static KDialogOptions crateOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogWidth(500);
        options.setDialogHeight(400);
        options.setShowFoot(true);
        return options;
    }

    @Override
    protected void onCancel(Object e) {
        // Clearing the rows here stops the next open from adding a second set of node panels below
        // the old ones. The cancel callback is optional and is skipped when null.
        this.contentPanel.removeAll();
        if (this.onCancel != null) {
            this.onCancel.accept(e);
        }

    }

    @Override
    protected List<JButton> getFootButtons() {
        // The redeploy button is added before the resume button, so it comes first in the returned
        // list.
        List<JButton> buttons = new ArrayList<>();
        KButton continueDeployButton = new KButton(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.REDEPLOY_FROM_FAILED_STEP"), KButtonType.PRIMARY);
        continueDeployButton.setPreferredSize(new Dimension(150, 25));
        continueDeployButton.onClick(e -> {
            this.setVisible(false);
            this.getOnContinueDeployConfirm().accept(e);
        });
        KButton reDeployButton = new KButton(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.REDEPLOY_NODE"), KButtonType.PRIMARY);
        reDeployButton.setPreferredSize(new Dimension(120, 25));
        reDeployButton.onClick(e -> {
            this.setVisible(false);
            this.getOnReDeployConfirm().accept(e);
        });
        buttons.add(reDeployButton);
        buttons.add(continueDeployButton);
        return buttons;
    }

    @Override
    protected Component initContentComponent() {
        this.contentPanel = new JPanel();
        this.contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Axis value 1 is BoxLayout.Y_AXIS, which stacks the node panels from top to bottom.
        this.contentPanel.setLayout(new BoxLayout(this.contentPanel, 1));
        this.contentPanel.setOpaque(false);
        return this.contentPanel;
    }

    /**
     * The host label spans the container width at the top. The scroll pane starts 10 pixels below
     * it and stretches to the other three edges, so the error text takes all the remaining height.
     */
    private JComponent createNodeError(String host, String errorMsg) {
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);
        JLabel hostLabel = new JLabel(host);
        KTextArea errorText = new KTextArea(errorMsg);
        errorText.setEditable(false);
        KScrollPane scrollPane = new KScrollPane(errorText);
        container.add(hostLabel);
        container.add(scrollPane);
        SpringLayout sl = (SpringLayout) container.getLayout();
        sl.putConstraint("West", hostLabel, 0, "West", container);
        sl.putConstraint("North", hostLabel, 0, "North", container);
        sl.putConstraint("East", hostLabel, 0, "East", container);
        sl.putConstraint("West", scrollPane, 0, "West", container);
        sl.putConstraint("North", scrollPane, 10, "South", hostLabel);
        sl.putConstraint("East", scrollPane, 0, "East", container);
        sl.putConstraint("South", scrollPane, 0, "South", container);
        return container;
    }

    /**
     * Needs initContentComponent to have created contentPanel first, or the add calls hit null.
     * The top-level message becomes the window title, and each node error gets its own panel
     * followed by a 10-pixel spacer.
     */
    public void open(String errorMsg, List<DeployNodeErrorMsg> nodeErrors) {
        this.setTitle(errorMsg);
        this.contentPanel.removeAll();
        for (DeployNodeErrorMsg nodeError : nodeErrors) {
            JComponent component = this.createNodeError(nodeError.getHost(), nodeError.getMessage());
            this.contentPanel.add(component);
            this.contentPanel.add(Box.createVerticalStrut(10));
        }

        super.openDialog();
    }

    public Consumer<Object> getOnReDeployConfirm() {
        return this.onReDeployConfirm;
    }

    public Consumer<Object> getOnContinueDeployConfirm() {
        return this.onContinueDeployConfirm;
    }
}
