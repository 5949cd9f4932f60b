/*
 * Connection settings for a remote host: address, login, port, timeout and whether it is reached
 * over SSH or securecmdd. The build methods fill in a node for either connection type.
 */
package com.mirozo.console.cbb.common.deploy.model;

import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.utils.NetworkUtils;

import lombok.Data;

@Data
public class RemoteNode {

    private String host;

    private String user;

    private String password;

    private int port = DefaultValue.SSH_PORT;

    private int timeout = DefaultValue.CONNECT_TIMEOUT;

    private ConnectTypeEnum connectType = ConnectTypeEnum.SSH;

    /**
     * 是否本机
     */
    private boolean isLocal;

    public static RemoteNode buildSSH(String host, String user, String password, String port, int timeout) {
        RemoteNode node = new RemoteNode();
        node.setHost(host);
        node.setUser(user);
        node.setPassword(password);
        node.setPort(Integer.parseInt(port));
        node.setTimeout(timeout);
        node.setConnectType(ConnectTypeEnum.SSH);
        node.setLocal(NetworkUtils.isLocalIP(host));
        return node;
    }

    public static RemoteNode buildSCMD(String host, String user, String port, int timeout) {
        RemoteNode node = new RemoteNode();
        node.setHost(host);
        node.setUser(user);
        node.setPort(Integer.parseInt(port));
        node.setTimeout(timeout);
        node.setConnectType(ConnectTypeEnum.SECURECMDD);
        return node;
    }
}
