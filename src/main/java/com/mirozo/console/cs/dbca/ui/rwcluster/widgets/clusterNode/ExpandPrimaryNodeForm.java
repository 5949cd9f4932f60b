/*
 * Sets up the shared cluster node form for expanding with a primary node. Four item keys, among
 * them the SSH port and node password, go into the inherited hideItems list. isShowDetail is
 * switched on.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode;

import java.util.Arrays;

public class ExpandPrimaryNodeForm extends ClusterNodeForm {
    private String[] hideItemKeys = {
            "RW_CLUSTER.PARAMS.USE_SCMD",
            "RW_CLUSTER.PARAMS.SSH_PORT",
            "RW_CLUSTER.PARAMS.NODE_PASSWORD",
            "RW_CLUSTER.PARAMS.STANDBY_MAX_RATE_VALUE",
    };

    public ExpandPrimaryNodeForm(ClusterNodeFormData formData, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        super(formData, leftPadding, topPadding, rightPadding, bottomPadding);
        hideItems = Arrays.asList(hideItemKeys);
        isShowDetail = true;
    }
}
