/*
 * Builds the node-configuration wizard page as a scrollable stack of titled sections: an optional
 * database form, the shared securecmdd settings, the primary node form and, optionally, a table of
 * standby nodes. Subclasses supply the form data and must call init before verification or any
 * table action, because the forms and table are only created there. The add and edit dialogs check
 * name and host uniqueness against the standby rows plus the primary form, then write the record
 * back into the table. Helpers convert between ClusterNode models and form data.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets;

import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.SyncTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.enums.ScmdDeployEnum;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode.ClusterNodeAddDialog;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode.ClusterNodeForm;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode.ClusterNodeFormData;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode.ClusterNodeTablePanel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode.ClusterScmdForm;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode.ClusterScmdFormData;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.KTitlePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractClusterNodesPage extends AbstractActionPage {

    /**
     * Insets and label width handed to the securecmdd form in init. A subclass can change them
     * before it calls init.
     */
    protected int formLeftPadding = 10;
    protected int formTopPadding = 10;
    protected int formRightPadding = 100;
    protected int formBottomPadding = 0;
    protected int formLabelWidth = 120;

    /**
     * Sections in the order they were added. addTitlePanel anchors each new section below the last
     * entry.
     */
    private List<JComponent> titlePanels = new ArrayList<>();
    private JPanel container;

    protected ClusterScmdForm scmdForm;
    protected ClusterNodeForm primaryNodeForm;
    protected ClusterNodeTablePanel standbyNodeTable;


    public AbstractClusterNodesPage() {
        super();
        setLayout(new BorderLayout());
        setOpaque(false);

        container = new JPanel(new SpringLayout());
        container.setOpaque(false);
        // The explicit preferred size fixes the scrollable height at 800 pixels, however many
        // sections are added.
        container.setPreferredSize(new Dimension(0, 800));

        final JScrollPane scrollPane = new JScrollPane(container);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(null);

        add(scrollPane);
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TITLE.NODES_CONFIG");
    }

    @Override
    public boolean verification() {
        // Both checks run before being combined, so each form is validated and can show its errors
        // even when the other fails. The standby table is not validated here.
        final boolean validScmd = scmdForm.validateForm().isValid();
        final boolean validPrimaryNode = primaryNodeForm.validateClusterNodeForm();

        return validScmd && validPrimaryNode;
    }

    /**
     * Returns null by default, which init treats as having no database section.
     */
    protected JComponent getDbForm() {
        return null;
    }

    protected abstract ClusterNodeForm getPrimaryNodeForm();
    protected abstract ClusterScmdFormData toClusterScmdFormData();
    protected abstract ClusterNodeFormData toDialogFormData();
    protected abstract List<ClusterNodeFormData> getClusterTableInitData(RWClusterNodeTypeEnum nodeType);

    protected void init(final InitClusterNodesParams params) {
        // Clearing both the container and the section list lets init run again without stacking
        // duplicate sections or anchoring a section to one that was removed.
        container.removeAll();
        titlePanels.clear();

        final ClusterScmdFormData scmdFormData = toClusterScmdFormData();
        scmdForm = new ClusterScmdForm(scmdFormData, formLeftPadding, formTopPadding, formRightPadding, formBottomPadding);
        scmdForm.setLabelWidth(formLabelWidth);
        scmdForm.init();
        // keep the primary node's securecmdd port in step with the shared setting
        scmdForm.onChangedValues(changeValue -> {
            if ("RW_CLUSTER.PARAMS.SCMD_PORT".equals(changeValue.getKey())) {
                // The changed value is cast to String, so the port field must report its value as
                // a String.
                primaryNodeForm.updateScmdPort((String) changeValue.getValue());
            }
        });

        // Subclass factory, called on every init. Its result is what validation, the uniqueness
        // checks and the port listener all use.
        primaryNodeForm = getPrimaryNodeForm();

        // The add action opens a dialog built from toDialogFormData, while editing a row passes
        // that row's record to the dialog.
        standbyNodeTable = new ClusterNodeTablePanel(params.isVIP(),
                params.isCustomSync(),
                e -> createNodeAddDialog(toDialogFormData()).openDialog(),
                record -> createNodeAddDialog(record).openDialog());
        standbyNodeTable.initTableData(getClusterTableInitData(RWClusterNodeTypeEnum.standby));

        final JComponent dbForm = getDbForm();
        if (dbForm != null) {
            addTitlePanel(new KTitlePanel(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.DB_CONFIG"), 80, dbForm));
        }

        addTitlePanel(new KTitlePanel(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.SCMD_CONFIG"), 160, scmdForm));
        // The primary section's height follows the form's own height plus 40. The other sections
        // use fixed heights.
        addTitlePanel(new KTitlePanel(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.MAIN_NODE_CONFIG"), primaryNodeForm.getFormHeight() + 40, primaryNodeForm));

        // Without this section the standby table is still built and filled, so the uniqueness
        // checks and getStandbyClusterNodes still see its initial rows.
        if (params.isShowStandbyNodeTable()) {
            addTitlePanel(new KTitlePanel(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.STANDBY_NODE_CONFIG"), 200, standbyNodeTable));
        }

    }

    private ClusterNodeAddDialog createNodeAddDialog(ClusterNodeFormData nodeFormData) {
        // The three callbacks are a name check, a host check and a save action. Both checks
        // exclude the node being edited by its id, so saving an existing node unchanged does not
        // clash with itself.
        return new ClusterNodeAddDialog(nodeFormData, formData -> {
            final List<ClusterNodeFormData> clusterNodes = getClusterNodes(formData);
            return isUniqueNodeName(clusterNodes, formData.getNodeName());
        }, formData -> {
            final List<ClusterNodeFormData> clusterNodes = getClusterNodes(formData);
            return isUniqueNodeHost(clusterNodes, formData.getNodeHost());
        }, formData -> {
            // A blank id marks a new node: it receives the current epoch milliseconds as a digit
            // string and is appended. Otherwise the row with that id is updated in place.
            if (StringUtils.isBlank(formData.getId())) {
                formData.setId(String.valueOf(Instant.now().toEpochMilli()));
                standbyNodeTable.addRecord(formData);
            } else {
                standbyNodeTable.updateRecord(formData);
            }
        });
    }

    /**
     * A null node yields form data with only the sync type set, defaulting to the potential sync
     * type. A node with securecmdd deployed maps to the DEPLOYED value, and any other node maps to
     * UN_DEPLOY.
     */
    protected ClusterNodeFormData clusterNodeToFormData(ClusterNode clusterNode) {
        ClusterNodeFormData formData = new ClusterNodeFormData();
        if (clusterNode != null) {
            formData.setId(clusterNode.getNodeId());
            formData.setNodeName(clusterNode.getNodeName());
            formData.setNodeHost(clusterNode.getNodeHost());
            formData.setNodePassword(clusterNode.getNodePassword());
            formData.setNodeUseScmd(clusterNode.isDeployedScmdd() ? ScmdDeployEnum.DEPLOYED.getValue() : ScmdDeployEnum.UN_DEPLOY.getValue());
            formData.setSshPort(clusterNode.getSshPort());
            formData.setNetDevice(clusterNode.getNetDevice());
            formData.setNetDeviceIP(clusterNode.getNetDeviceIP());
            formData.setMaxRate(clusterNode.getMaxRate());
        }

        formData.setSyncType(clusterNode != null ? clusterNode.getSyncType() : SyncTypeEnum.POTENTIAL.getValue());

        return formData;
    }

    /**
     * The numeric id becomes a string, so 2 becomes "2". The node type is stored as the enum name,
     * which is the form the finish page's type filter compares against.
     */
    protected ClusterNode formDataToClusterNode(int nodeId, RWClusterNodeTypeEnum nodeType, ClusterNodeFormData formData) {
        ClusterNode clusterNode = new ClusterNode();
        clusterNode.setNodeId(String.valueOf(nodeId));
        clusterNode.setNodeName(formData.getNodeName());
        clusterNode.setNodeType(nodeType.name());
        clusterNode.setNodeHost(formData.getNodeHost());
        clusterNode.setNodeUser(formData.getDeployUser());
        clusterNode.setNodePassword(formData.getNodePassword());
        clusterNode.setSshPort(formData.getSshPort());
        clusterNode.setDeployedScmdd(ScmdDeployEnum.isDeploy(formData.getNodeUseScmd()));
        clusterNode.setScmdPort(formData.getScmddPort());
        clusterNode.setNetDevice(formData.getNetDevice());
        clusterNode.setNetDeviceIP(formData.getNetDeviceIP());
        clusterNode.setSyncType(formData.getSyncType());
        clusterNode.setMaxRate(formData.getMaxRate());

        return clusterNode;
    }

    protected List<ClusterNodeFormData> getClusterNodes(ClusterNodeFormData excludeNode) {

        // Returns a new list of the standby rows other than excludeNode, with the primary form's
        // current data appended. The primary is never excluded, so a standby node cannot reuse the
        // primary's name or host.
        final List<ClusterNodeFormData> clusterNodes = standbyNodeTable.getClusterNodes()
                .stream()
                .filter(node -> !node.getId().equals(excludeNode.getId()))
                .collect(Collectors.toList());

        final ClusterNodeFormData primaryNode = primaryNodeForm.getFormData();
        clusterNodes.add(primaryNode);

        return clusterNodes;
    }

    protected List<ClusterNodeFormData> getStandbyClusterNodes() {
        return standbyNodeTable.getClusterNodes();
    }


    protected boolean isUniqueNodeName(List<ClusterNodeFormData> nodes, String nodeName) {
        // The comparison is exact and case-sensitive. An empty list makes any name unique.
        return nodes.stream().noneMatch(clusterNode -> clusterNode.getNodeName().equals(nodeName));
    }

    protected boolean isUniqueNodeHost(List<ClusterNodeFormData> nodes, String nodeHost) {
        // equals is called on nodeHost, so a row with no host simply fails to match.
        return nodes.stream().noneMatch(clusterNode -> nodeHost.equals(clusterNode.getNodeHost()));
    }


    /**
     * Pins each section to both sides of the container. Its top goes to the container top for the
     * first section, or 5 pixels below the previous section otherwise.
     */
    private void addTitlePanel(JComponent titlePanel) {
        container.add(titlePanel);
        final JComponent lastTitlePanel = !titlePanels.isEmpty() ? titlePanels.get(titlePanels.size() - 1) : null;

        SpringLayout sl = (SpringLayout)container.getLayout();
        sl.putConstraint(SpringLayout.WEST, titlePanel, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.EAST, titlePanel, 0, SpringLayout.EAST, container);

        if (lastTitlePanel == null) {
            sl.putConstraint(SpringLayout.NORTH, titlePanel, 0, SpringLayout.NORTH, container);
        } else {
            sl.putConstraint(SpringLayout.NORTH, titlePanel, 5, SpringLayout.SOUTH, lastTitlePanel);
        }
        titlePanels.add(titlePanel);
    }


}
