/*
 * The error message of one node that failed during a cluster deployment, keyed by the node host.
 */
package com.mirozo.console.cbb.rwcluster.manage.model.rwcluster;

import lombok.Getter;

@Getter
public class DeployNodeErrorMsg {
    private final String host;
    private final String message;

    public DeployNodeErrorMsg(String host, String message) {
        this.host = host;
        this.message = message;
    }
}
