/*
 * Connectivity checks against a remote node, one per channel, each returning a CheckItem that
 * records whether that connection could be opened.
 */
package com.mirozo.console.cbb.common.deploy;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;

public interface RemoteCheck {

    /**
     * 检查SSH连接
     *
     * @param node
     * @return
     */
    CheckItem checkSSHConnect(RemoteNode node);

    /**
     * 检查securecmdd连接
     *
     * @param node
     * @return
     */
    CheckItem checkSecurecmddConnect(RemoteNode node);

}
