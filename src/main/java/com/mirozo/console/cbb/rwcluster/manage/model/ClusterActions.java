/*
 * Holds one node's host and name with its ActionLog entries.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import com.mirozo.console.cbb.common.action.ActionLog;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动化配置步骤对象
 */
@Data
public class ClusterActions {

    private String nodeHost;
    private String nodeName;
    private List<ActionLog> actions;

    public ClusterActions() {
        // Starts empty so callers can add entries without a null check.
        this.actions = new ArrayList<>();
    }

}
