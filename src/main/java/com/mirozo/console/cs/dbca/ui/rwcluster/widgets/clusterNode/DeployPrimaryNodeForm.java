/*
 * Sets up the shared cluster node form for deploying a primary node. The Insets are unpacked into
 * four paddings, and only the standby max rate item key goes into the inherited hideItems list.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode;

import java.awt.Insets;
import java.util.Arrays;

public class DeployPrimaryNodeForm extends ClusterNodeForm {
    private String[] hideItemKeys = {
            "RW_CLUSTER.PARAMS.STANDBY_MAX_RATE_VALUE",
    };

    public DeployPrimaryNodeForm(ClusterNodeFormData formData, Insets insets) {
        super(formData, insets.left, insets.top, insets.right, insets.bottom);
        hideItems = Arrays.asList(hideItemKeys);
    }
}
