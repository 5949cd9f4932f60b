/*
 * Shows the cluster info found by the check step as a tree, then registers the cluster. initData
 * converts the persistence model stored on the shared model into the RWClusterInfo that
 * RWClusterInfoTree takes. The Register action runs a background worker with the same register
 * params. On success it clears loading, advances the router and sends a refresh notification. On
 * failure it only clears loading and re-enables the button. initUI must run before initData,
 * because mainPanel is created there.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.register;

import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterNode;
import com.mirozo.console.cs.common.utils.KConsoleNotify;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterRegisterModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.expand.RWClusterInfoTree;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.FooterButtons;
import com.mirozo.console.cs.dbca.worker.rwcluster.RWClusterRegisterWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.layout.foot.FooterAction;
import com.mirozo.swing.loading.LoadingData;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class RWClusterRegisterPreviewPage extends AbstractActionPage {

    /**
     * Filled by the info page. Both register params and cluster info must be set before this page
     * loads its data.
     */
    private final RWClusterRegisterModel registerEntity;
    private MainPanel mainPanel;

    public RWClusterRegisterPreviewPage(RWClusterRegisterModel registerEntity) {
        this.registerEntity = registerEntity;
    }

    @Override
    protected void initUI() {
        this.setLayout(new BorderLayout());
        this.setOpaque(false);
        mainPanel = new MainPanel();
        this.add(mainPanel);
    }

    @Override
    protected void initData() {
        // Needs cluster info to be set, because toRWClusterInfo dereferences it with no null
        // check.
        mainPanel.reloadTreeData(registerEntity.getClusterInfo());
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TITLE.PREVIEW");
    }

    @Override
    public List<FooterAction> getActions() {
        // Footer button order: Previous, Register, Cancel.
        FooterAction[] actions = {createPreAction(), createRegisterAction(), createCancelAction()};
        return Arrays.asList(actions);
    }

    /**
     * This nested class is static, so it has no access to the page's model; the cluster info is
     * passed into reloadTreeData instead.
     */
    static class MainPanel extends KLoadingPanel {
        /**
         * Assigned in createMainComp. reloadTreeData needs that method to have run.
         */
        private RWClusterInfoTree clusterInfoTree;

        @Override
        protected JComponent createMainComp() {
            clusterInfoTree = new RWClusterInfoTree();
            JScrollPane scrollPane = new JScrollPane(clusterInfoTree);
            // The viewport paints separately from its scroll pane, so both are made non-opaque,
            // and the border is removed, to let the page background show through.
            scrollPane.setOpaque(false);
            scrollPane.getViewport().setOpaque(false);
            scrollPane.setBorder(null);
            return scrollPane;
        }

        public void reloadTreeData(PersistenceClusterInfo clusterInfo) {
            clusterInfoTree.init(toRWClusterInfo(clusterInfo));
        }

        /**
         * A field-by-field copy from the persistence model into the tree's model. A field added on
         * either side is not copied unless a line is added here.
         */
        private RWClusterInfo toRWClusterInfo(PersistenceClusterInfo info) {
            RWClusterInfo clusterInfo = new RWClusterInfo();
            clusterInfo.setClusterId(info.getClusterId());
            clusterInfo.setClusterType(info.getClusterType());
            clusterInfo.setClusterName(info.getClusterName());
            clusterInfo.setDeployUser(info.getDeployUser());
            clusterInfo.setClusterDir(info.getClusterDir());
            clusterInfo.setKesDir(info.getKesDir());
            clusterInfo.setDataDir(info.getDataDir());
            clusterInfo.setDbUser(info.getDbUser());
            clusterInfo.setDbPort(info.getDbPort());
            clusterInfo.setScmdPort(info.getScmdPort());
            clusterInfo.setUseHostname(info.isUseHostname());
            clusterInfo.setVirtualIP(info.getVirtualIP());
            clusterInfo.setIpType(info.getIpType());
            clusterInfo.setIpPath(info.getIpPath());
            clusterInfo.setPingPath(info.getPingPath());
            clusterInfo.setSynchronous(info.getSynchronous());
            clusterInfo.setCreateTime(info.getCreateTime());
            clusterInfo.setRegisterTime(info.getRegisterTime());
            // A null node list would throw here. An empty list gives a tree with no nodes.
            List<RWClusterNode> clusterNodes = info.getClusterNodes().stream().map(this::toRWClusterNode).collect(Collectors.toList());
            clusterInfo.setClusterNodes(clusterNodes);
            return clusterInfo;
        }

        /**
         * Only id, name, host and type are copied for each node.
         */
        private RWClusterNode toRWClusterNode(PersistenceClusterNode node) {
            RWClusterNode clusterNode = new RWClusterNode();
            clusterNode.setNodeId(node.getNodeId());
            clusterNode.setNodeName(node.getNodeName());
            clusterNode.setNodeHost(node.getNodeHost());
            clusterNode.setNodeType(node.getNodeType());
            return clusterNode;
        }
    }

    private FooterAction createRegisterAction() {
        KButton button = FooterButtons.createRegisterButton();
        return new FooterAction(button, router -> {
            // Disabled during the worker run to block a duplicate registration. Both callbacks
            // enable it again.
            button.setEnabled(false);
            mainPanel.changeLoading(new LoadingData(true, KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.REGISTERING")));
            // The worker uses the register params saved by the info page; the cluster info shown
            // in the tree is not passed to it.
            new RWClusterRegisterWorker(registerEntity.getRegisterParams(), clusterInfo -> {
                mainPanel.changeLoading(new LoadingData(false, ""));
                button.setEnabled(true);
                // The clusterInfo returned on success is not used here. The page advances first,
                // then announces the refresh.
                router.next();
                // 通知刷新
                KConsoleNotify.notifyRefresh();
            }, errorResult -> {
                // On failure the preview stays open and no refresh notification is sent.
                mainPanel.changeLoading(new LoadingData(false, ""));
                button.setEnabled(true);
            }).execute();
        });
    }
}
