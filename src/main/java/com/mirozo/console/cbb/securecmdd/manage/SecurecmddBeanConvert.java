/*
 * Turns deploy and register request parameters into the persistence object saved for a securecmdd
 * node. It also builds the RemoteNode descriptors that reach a host either by SSH with a password
 * or through the securecmdd port without one. Deploy records take the chosen account and
 * directories from the caller. Register records fix the SSH port to the default and normalise the
 * bin directory. Host names are resolved to an IP where possible, and the host is kept as given
 * when that fails.
 */
package com.mirozo.console.cbb.securecmdd.manage;

import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.utils.NetworkUtils;
import com.mirozo.console.cbb.securecmdd.enums.FromTypeEnum;
import com.mirozo.console.cbb.securecmdd.model.DeploySecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.RegisterSecurecmddParams;
import com.mirozo.console.cbb.securecmdd.persistence.SecurecmddPersistenceObject;

import java.net.UnknownHostException;

/**
 * Securecmdd 各种参数对象转换
 *
 */
public class SecurecmddBeanConvert {

    /**
     * With isRootUser set, the root account is stored instead of the ordinary user; the
     * directories come from the caller, and the record is tagged DEPLOY.
     */
    public static SecurecmddPersistenceObject toPO(DeploySecurecmddParams params, String deployDir, String binDir) {
        String user = params.isRootUser() ? params.getRootUser() : params.getUser();
        SecurecmddPersistenceObject po = new SecurecmddPersistenceObject();
        po.setIp(getIpByHost(params.getHost()));
        po.setHost(params.getHost());
        po.setUser(user);
        po.setSshPort(params.getSshPort());
        po.setScmdPort(params.getScmdPort());
        po.setDeployDir(deployDir);
        po.setBinDir(binDir);
        po.setFromType(FromTypeEnum.DEPLOY.getValue());
        po.setRemark(params.getRemark());
        return po;
    }

    /**
     * The SSH port is not taken from params but fixed to DefaultValue.SSH_PORT, and no deploy
     * directory is set.
     */
    public static SecurecmddPersistenceObject toPO(RegisterSecurecmddParams params) {
        SecurecmddPersistenceObject po = new SecurecmddPersistenceObject();
        po.setIp(getIpByHost(params.getHost()));
        po.setHost(params.getHost());
        po.setUser(params.getUser());
        po.setSshPort(DefaultValue.SSH_PORT);
        po.setScmdPort(params.getScmdPort());
        po.setFromType(FromTypeEnum.REGISTER.getValue());
        // Ensures a trailing slash, e.g. "/opt/scmd/bin" becomes "/opt/scmd/bin/"; a null binDir
        // throws NullPointerException here.
        String binDir = params.getBinDir().endsWith("/") ? params.getBinDir() : params.getBinDir() + "/";
        po.setBinDir(binDir);
        po.setRemark(params.getRemark());
        return po;
    }

    /**
     * Connects on the stored scmd port rather than the SSH port and sets no password.
     */
    public static RemoteNode toSecurecmddNode(SecurecmddPersistenceObject po) {
        RemoteNode node = new RemoteNode();
        node.setHost(po.getHost());
        node.setUser(po.getUser());
        node.setPort(po.getScmdPort());
        node.setConnectType(ConnectTypeEnum.SECURECMDD);
        return node;
    }

    /**
     * Always logs in as the root account with the root password on the SSH port, whatever
     * isRootUser says.
     */
    public static RemoteNode toRootSshNode(DeploySecurecmddParams params) {
        RemoteNode node = new RemoteNode();
        node.setHost(params.getHost());
        node.setUser(params.getRootUser());
        node.setPassword(params.getRootPassword());
        node.setPort(params.getSshPort());
        node.setConnectType(ConnectTypeEnum.SSH);
        return node;
    }

    public static RemoteNode toRootSshNode(String rootPassword, String host, int port) {
        RemoteNode node = new RemoteNode();
        node.setHost(host);
        node.setUser(DefaultValue.ROOT_USER);
        node.setPassword(rootPassword);
        node.setPort(port);
        node.setConnectType(ConnectTypeEnum.SSH);
        return node;
    }

    /**
     * Carries no user, only host and port; checkDeployedSecurecmdd uses it to probe whether
     * anything answers there.
     */
    public static RemoteNode toScmdNode(String host, int port) {
        RemoteNode node = new RemoteNode();
        node.setHost(host);
        node.setPort(port);
        node.setConnectType(ConnectTypeEnum.SECURECMDD);
        return node;
    }

    public static RemoteNode toScmdNode(String host, String user, int port) {
        RemoteNode node = new RemoteNode();
        node.setHost(host);
        node.setUser(user);
        node.setPort(port);
        node.setConnectType(ConnectTypeEnum.SECURECMDD);
        return node;
    }

    public static RemoteNode toSSHNode(DeploySecurecmddParams params) {
        // User and password are chosen from the same branch, so root credentials are never paired
        // with the ordinary user.
        String user = params.isRootUser() ? params.getRootUser() : params.getUser();
        String password = params.isRootUser() ? params.getRootPassword() : params.getPassword();

        RemoteNode node = new RemoteNode();
        node.setHost(params.getHost());
        node.setUser(user);
        node.setPort(params.getSshPort());
        node.setPassword(password);
        node.setConnectType(ConnectTypeEnum.SSH);
        return node;
    }

    public static RemoteNode toSSHNode(String host, String user, String password, int port) {
        RemoteNode node = new RemoteNode();
        node.setHost(host);
        node.setUser(user);
        node.setPort(port);
        node.setPassword(password);
        node.setConnectType(ConnectTypeEnum.SSH);
        return node;
    }

    /**
     * On failure the stack trace is printed and the host is returned as given, so an unresolvable
     * "node1" is stored as ip "node1".
     */
    private static String getIpByHost(String host) {
        try {
            return NetworkUtils.getIPByHost(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return host;
    }
}
