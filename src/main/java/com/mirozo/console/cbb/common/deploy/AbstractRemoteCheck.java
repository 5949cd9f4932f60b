/*
 * Probes whether a remote node can be reached over SSH or over securecmdd, using the connect
 * helpers inherited from RemoteManager with a log consumer that discards output. A returned
 * session counts as success under the matching RemoteCheckKeys key, and a ManagerException becomes
 * an error item carrying its error code. Either way a connected session is disconnected before
 * returning, so a check leaves no connection open.
 */
package com.mirozo.console.cbb.common.deploy;

import com.jcraft.jsch.Session;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.exception.ManagerException;

public abstract class AbstractRemoteCheck extends RemoteManager implements RemoteCheck {

    @Override
    public CheckItem checkSSHConnect(RemoteNode node) {
        String key = RemoteCheckKeys.CONNECT_SSH;
        Session session = null;

        try {
            session = this.connectSSH(node, log -> {
            });
            return CheckItem.success(key);
        } catch (ManagerException e) {
            return CheckItem.error(key, e.getErrorCode());
        } finally {
            if (session != null && session.isConnected()) {
                session.disconnect();
            }
        }
    }

    @Override
    public CheckItem checkSecurecmddConnect(RemoteNode node) {
        String key = RemoteCheckKeys.CONNECT_SCMD;
        Session session = null;

        try {
            session = this.connectScmd(node, log -> {
            });
            return CheckItem.success(key);
        } catch (ManagerException e) {
            return CheckItem.error(key, e.getErrorCode());
        } finally {
            if (session != null && session.isConnected()) {
                session.disconnect();
            }
        }
    }
}
