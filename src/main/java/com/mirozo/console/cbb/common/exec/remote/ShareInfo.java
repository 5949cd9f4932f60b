/*
 * Bundles the SSH session, the output charset and the node that ShareStore binds to a thread, for
 * RemoteExec to fall back on.
 */
package com.mirozo.console.cbb.common.exec.remote;

import com.jcraft.jsch.Session;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import lombok.Data;

@Data
public class ShareInfo {

    private Session session;

    private String charset;

    private RemoteNode remoteNode;

    public ShareInfo(RemoteNode remoteNode, Session session, String charset) {
        this.remoteNode = remoteNode;
        this.session = session;
        this.charset = charset;
    }

}
