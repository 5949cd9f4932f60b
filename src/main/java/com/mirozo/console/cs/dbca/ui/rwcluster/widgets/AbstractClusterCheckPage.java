/*
 * Turns per-node cluster check results into check groups keyed by node host, and handles two
 * node-level actions: fixing a failed firewall check by opening a close-firewall dialog for the
 * matching node, and a change-system button that appears once that node is reachable. Subclasses
 * fill checkResults. fix looks nodes up there by the group key that toCheckGroups set, so both
 * must work from the same results and hosts.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cs.common.check.CheckGroup;
import com.mirozo.console.cs.common.check.CheckGroupButton;
import com.mirozo.console.cs.common.page.AbstractCheckPage;
import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class AbstractClusterCheckPage extends AbstractCheckPage {

    /**
     * Results that fix searches. The list starts empty, so fix finds no node and does nothing
     * until a subclass fills it.
     */
    protected List<ClusterNodeCheckResult> checkResults;

    /**
     * The parameters the subclass checked the nodes with; the change-system dialog fixes by them.
     */
    protected RWClusterDeployParams deployParams;

    public AbstractClusterCheckPage() {
        super();
        checkResults = new ArrayList<>();
    }

    @Override
    protected void fix(final CheckGroup checkGroup, final CheckItem checkItem) {
        // Only the firewall item has a fix here. Any other item key is ignored.
        if ("RW_CLUSTER.CHECK_ITEM.FIREWALL".equals(checkItem.getKey())) {

            // Matches the group key against node hosts, which works because toCheckGroups uses the
            // host as the key. With duplicate hosts the first result wins, and with no match no
            // dialog opens.
            final ClusterNode clusterNode = checkResults.stream()
                    .map(ClusterNodeCheckResult::getClusterNode)
                    .filter(node -> node.getNodeHost().equals(checkGroup.getKey()))
                    .findFirst()
                    .orElse(null);

            if (clusterNode != null) {
                new CloseFirewallDialog().open(clusterNode);
            }
        }
    }

    protected List<CheckGroup> toCheckGroups(List<ClusterNodeCheckResult> checkResults) {

        return checkResults.stream().map(result -> {
            final CheckGroup checkGroup = new CheckGroup();
            // The host is both the key and the displayed name, so it is the value fix later
            // matches on.
            checkGroup.setKey(result.getClusterNode().getNodeHost());
            checkGroup.setName(result.getClusterNode().getNodeHost());
            checkGroup.setIcon(Icons.getClusterIcon(20, 20));
            checkGroup.setCheckItems(result.getCheckItems());

            // Each group gets its own button bound to this node, so a click always opens the
            // dialog for that group's host.
            checkGroup.setGroupButton(createGroupButton(result.getClusterNode()));
            return checkGroup;
        }).collect(Collectors.toList());

    }

    private CheckGroupButton createGroupButton(final ClusterNode clusterNode) {
        final CheckGroupButton button = new CheckGroupButton();
        button.setText(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CHANGE_SYSTEM"));

        // shown only once the node is reachable over SSH or securecmdd
        button.setShowPredicate(checkGroup -> {
            final List<CheckItem> checkItems = checkGroup.getCheckItems();
            // A successful SSH item or a successful securecmdd item is enough to show the button.
            // If neither connection item succeeded, or neither is present, the button stays
            // hidden.
            return checkItems.stream().anyMatch(item -> ("CHECK_ITEM.CONNECT_SSH".equals(item.getKey()) && item.isSuccess())
                    || ("CHECK_ITEM.CONNECT_SECURECMDD".equals(item.getKey()) && item.isSuccess()));
        });

        button.setOnClickBtn(checkGroup -> {
            new ChangeSystemDialog().open(deployParams, clusterNode);
        });

        return button;
    }



}
