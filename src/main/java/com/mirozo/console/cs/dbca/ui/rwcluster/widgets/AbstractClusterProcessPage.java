/*
 * Base wizard page that shows the progress of a read-write cluster deployment and drives the
 * deploy run. initUI stacks a step panel and a log panel, and initData fills the step panel with
 * one ClusterNodeDeployStepTable per host from getClusterActions. The Deploy footer action
 * disables the footer and deploys securecmdd through RWClusterScmdDeployWorker on the nodes that
 * lack it. It then copies the root passwords the worker returns onto the cluster nodes and calls
 * the subclass's deployCluster, whose callback refreshes and advances the router. Worker progress
 * reaches the page through changeActionStatus and appendLog, and the worker's last callback
 * restores the buttons via resetPageButtons.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.rwcluster.manage.enums.ActionEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterActions;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleNotify;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.FooterButtons;
import com.mirozo.console.cs.dbca.ui.widgets.KTitlePanel;
import com.mirozo.console.cs.dbca.worker.rwcluster.RWClusterScmdDeployWorker;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.layout.IActionRouter;
import com.mirozo.swing.layout.foot.FooterAction;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

public abstract class AbstractClusterProcessPage extends AbstractActionPage {

    protected IActionRouter router;

    /**
     * Title panels in the order they were added. addTitlePanel anchors each new panel below the
     * last one in this list, and initUI pins the final one to the page bottom.
     */
    private List<JComponent> titlePanels = new ArrayList<>();

    private JPanel stepTableContainer;

    private KAutoScrollTextArea processLogArea;

    /**
     * Kept from createNextButton so that resetPageButtons can switch Next off again after enabling
     * every footer item.
     */
    private KButton nextButton;

    /**
     * Set once securecmdd has been deployed from this page, or when no node needed it. A later
     * Deploy click with nodes still lacking securecmdd then asks whether to redeploy it instead of
     * doing so unconditionally.
     */
    private boolean isDeployedScmd = false;

    public AbstractClusterProcessPage(IActionRouter router) {
        this.router = router;
    }

    /**
     * One entry per host, each turned into a step table by initData. Status updates only reach a
     * table whose host string equals the one reported in ActionLog.getHost.
     */
    protected abstract List<ClusterActions> getClusterActions();

    /**
     * Runs the cluster deployment on the given nodes. Every caller in this class refreshes and
     * advances the router from the callback.
     */
    protected abstract void deployCluster(List<com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode> deployClusterNodes, Consumer<ManagerResult> callback);

    protected abstract SecurecmddParams getScmdDeployParams();

    /**
     * Called on every Deploy click and again once securecmdd is deployed. The nodes'
     * isDeployedScmdd flags decide which of them get securecmdd.
     */
    protected abstract List<com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode> getClusterNodes();


    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TITLE.PROCESS");
    }

    @Override
    protected void initUI() {
        setLayout(new SpringLayout());
        setOpaque(false);
        int padding = 5;
        setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));

        this.stepTableContainer = new JPanel();
        BoxLayout boxLayout = new BoxLayout(stepTableContainer, BoxLayout.Y_AXIS);
        this.stepTableContainer.setOpaque(false);
        this.stepTableContainer.setLayout(boxLayout);
        JScrollPane nodesStepScrollPane = new JScrollPane(this.stepTableContainer);
        nodesStepScrollPane.setBorder(null);
        nodesStepScrollPane.setOpaque(false);
        nodesStepScrollPane.getViewport().setOpaque(false);

        this.processLogArea = new KAutoScrollTextArea();

        JPanel deployLogPanel = new JPanel();
        deployLogPanel.setOpaque(false);
        deployLogPanel.add(processLogArea);
        deployLogPanel.setLayout(new GridLayout());

        addTitlePanel(new KTitlePanel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_STEP"), 300, nodesStepScrollPane));
        addTitlePanel(new KTitlePanel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_LOG"), 180, deployLogPanel));
        SpringLayout springLayout = (SpringLayout) getLayout();
        JComponent lastTitlePanel = this.titlePanels.get(this.titlePanels.size() - 1);
        // Pinning only the last panel to the page bottom lets the log panel absorb the spare
        // height, while the panels above keep just their top anchors.
        springLayout.putConstraint(SpringLayout.SOUTH, lastTitlePanel, 0, SpringLayout.SOUTH, this);
    }

    @Override
    protected void initData() {
        // Clearing first lets initData run again without duplicating step tables or keeping old
        // log text.
        this.stepTableContainer.removeAll();
        this.processLogArea.clear();

        List<ClusterActions> clusterActions = getClusterActions();
        for (ClusterActions action : clusterActions) {
            // The container holds nothing but step tables, which findStepTableByHost relies on
            // when it casts each child.
            this.stepTableContainer.add(new ClusterNodeDeployStepTable(action.getNodeHost(), action.getActions()));
        }

        // Children added after layout need revalidate and repaint before they appear.
        this.stepTableContainer.revalidate();
        this.stepTableContainer.repaint();
    }

    @Override
    protected KButton createNextButton(boolean enabled) {
        this.nextButton = FooterButtons.createNextButton();
        this.nextButton.setEnabled(enabled);
        return this.nextButton;
    }

    @Override
    public List<FooterAction> getActions() {
        // Next is created disabled, and resetPageButtons keeps it that way after every re-enable.
        FooterAction[] actions = {createPreAction(), createNextAction(false), createDeployAction(), createCancelAction()};
        return Arrays.asList(actions);
    }

    public void resetPageButtons() {
        // Re-enables every footer item and then turns Next back off, so the user can retry or go
        // back but cannot advance.
        changePageButtons(this.router, true);
        //只有操作成功才可以进入下一页
        this.nextButton.setEnabled(false);
    }

    protected void changeActionStatus(ActionLog action) {
        // Status updates for a host that has no step table are silently dropped.
        ClusterNodeDeployStepTable stepTable = findStepTableByHost(action.getHost());
        if (stepTable != null) {
            stepTable.changeStatus(action);
        }
    }

    /**
     * Delegates to the host's step table to reset its steps from fromAction onward. Unknown hosts
     * are ignored.
     */
    public void resetActionStatus(String host, ActionEnum fromAction) {
        ClusterNodeDeployStepTable stepTable = findStepTableByHost(host);
        if (stepTable != null) {
            stepTable.resetSteps(fromAction);
        }
    }

    private ClusterNodeDeployStepTable findStepTableByHost(String host) {
        for (Component component : this.stepTableContainer.getComponents()) {
            // The cast relies on initData adding only step tables. Matching is exact string
            // equality, and the first match wins.
            ClusterNodeDeployStepTable stepTable = (ClusterNodeDeployStepTable) component;
            if (stepTable.getKey().equals(host)) {
                return stepTable;
            }
        }
        return null;
    }

    /**
     * Each message becomes its own line in the log area.
     */
    protected void appendLog(String log) {
        this.processLogArea.append(log);
        this.processLogArea.append("\n");
    }

    protected void changePageButtons(IActionRouter router, boolean enable) {
        // Toggles every footer item the router exposes, whatever kind it is.
        List<JComponent> buttons = router.getFooterItems();
        for (JComponent button : buttons) {
            button.setEnabled(enable);
        }
    }

    private ScmddDeployNodeParams findNodeByHost(List<ScmddDeployNodeParams> nodes, String host) {
        // Returns the first node whose host equals the given one, or null when none matches.
        return nodes.stream().filter(node -> node.getNodeHost().equals(host)).findFirst().orElse(null);
    }

    private List<com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode> updateClusterNodesRootPassword(List<com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode> clusterNodes,
                                                                                                             List<ScmddDeployNodeParams> scmdNodes) {
        // peek mutates the existing node objects in place, so the returned list holds the same
        // instances as clusterNodes. For example, with cluster nodes A and B and securecmdd
        // results only for A, node A takes A's root password and node B keeps its own.
        return clusterNodes.stream().peek(node -> {
            ScmddDeployNodeParams newNode = findNodeByHost(scmdNodes, node.getNodeHost());
            if (newNode != null) {
                node.setRootPassword(newNode.getRootPassword());
            }
        }).collect(Collectors.toList());
    }

    private void deployScmd(List<com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode> unDeployNodes) {
        // The worker receives a copy of the node list. Step status and log lines flow back through
        // changeActionStatus and appendLog.
        SecurecmddParams scmdDeployParams = getScmdDeployParams();
        //部署scmd
        new RWClusterScmdDeployWorker(this, scmdDeployParams, new ArrayList<>(unDeployNodes), this::changeActionStatus, this::appendLog, scmdNodes -> {
            // Marking securecmdd as done before the cluster deploy means that a repeated Deploy
            // click offers to skip redeploying it.
            isDeployedScmd = true;
            List<com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode> clusterNodes = getClusterNodes();
            // Root passwords gathered during the securecmdd run are carried onto the freshly read
            // cluster nodes before the cluster deploy starts.
            List<com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode> updateNodes = updateClusterNodesRootPassword(clusterNodes, scmdNodes);
            //部署集群
            deployCluster(updateNodes, result -> {
                KConsoleNotify.notifyRefresh();
                router.next();
            });
        }, result -> {
            // Restores the footer so that Deploy can be tried again, while Next stays off.
            resetPageButtons();
        }).execute();
    }

    private FooterAction createDeployAction() {
        return new FooterAction(FooterButtons.createDeployButton(), router -> {
            // All footer buttons stay off while a deploy runs. This flow turns them back on only
            // through resetPageButtons.
            changePageButtons(router, false);

            List<com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode> clusterNodes = getClusterNodes();
            // Only nodes without securecmdd need it deployed. If every node already has it, the
            // cluster is deployed at once.
            List<com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode> unDeployNodes = clusterNodes.stream().filter(node -> !node.isDeployedScmdd()).collect(Collectors.toList());
            if (!unDeployNodes.isEmpty()) {
                if (this.isDeployedScmd) {
                    // Because securecmdd was already deployed once, the user chooses: one handler
                    // redeploys it on the remaining nodes, the other deploys the cluster directly
                    // with the current nodes.
                    KDialog.confirm(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.REDEPLOY_SCMD"),
                            e -> deployScmd(unDeployNodes),
                            e -> {
                                deployCluster(clusterNodes, result -> {
                                    KConsoleNotify.notifyRefresh();
                                    router.next();
                                });
                            });
                } else {
                    deployScmd(unDeployNodes);
                }
            } else {
                // No node needs securecmdd, so the flag is set as if it had been deployed.
                this.isDeployedScmd = true;
                deployCluster(clusterNodes, result -> {
                    KConsoleNotify.notifyRefresh();
                    router.next();
                });
            }

        });
    }


    private void addTitlePanel(JComponent panel) {
        add(panel);
        // The first panel has no predecessor and is anchored to the page top.
        JComponent lastTitlePanel = this.titlePanels.isEmpty() ? null : this.titlePanels.get(this.titlePanels.size() - 1);
        SpringLayout springLayout = (SpringLayout) getLayout();
        springLayout.putConstraint(SpringLayout.WEST, panel, 0, SpringLayout.WEST, this);
        springLayout.putConstraint(SpringLayout.EAST, panel, 0, SpringLayout.EAST, this);
        if (lastTitlePanel == null) {
            springLayout.putConstraint(SpringLayout.NORTH, panel, 0, SpringLayout.NORTH, this);
        } else {
            // Later panels sit 5 pixels below the previous one and span the full page width.
            springLayout.putConstraint(SpringLayout.NORTH, panel, 5, SpringLayout.SOUTH, lastTitlePanel);
        }
        this.titlePanels.add(panel);
    }
}
