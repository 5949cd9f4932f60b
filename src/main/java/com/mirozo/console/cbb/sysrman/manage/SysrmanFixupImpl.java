/*
 * Repairs the preconditions for sysrman backups: cross-host SSH trust between the database host
 * and its repository nodes, archive mode on a standalone instance or a read-write cluster, and
 * passwordless local login for a database user. The SSH repair runs in two passes: every node's
 * public key is read first, and only then does each node receive the other nodes' keys and host
 * entries. Remote nodes are reached through a session stored by the superclass's connect methods,
 * and each use closes it in a finally block, so at most one remote session is held at a time.
 * Progress and errors go to the caller's logCallback, and the public methods turn caught
 * exceptions into ManagerResult values.
 */
package com.mirozo.console.cbb.sysrman.manage;

import com.mirozo.console.cbb.common.cmd.UnixCmd;
import com.mirozo.console.cbb.common.deploy.AbstractRemoteCheck;
import com.mirozo.console.cbb.common.exception.ExecResultHandler;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.kes.cmd.SysMonitorShCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysMonitorShCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.SysctlCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysctlCmdOptions;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.EsRepConf;
import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.common.kes.dir.KesDataDir;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.kes.enums.ArchiveModeEnum;
import com.mirozo.console.cbb.common.kes.enums.SysHbaMethodEnum;
import com.mirozo.console.cbb.common.kes.enums.SysHbaTypeEnum;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cbb.instance.managefile.ConfFileManager;
import com.mirozo.console.cbb.instance.managefile.SysHbaConfFileManager;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.rwcluster.manage.enums.ClusterTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.impl.KesClusterDir;
import com.mirozo.console.cbb.rwcluster.persistence.ClusterPersistence;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cbb.sysrman.model.PubKeyNode;
import com.mirozo.console.cbb.sysrman.model.RepoNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysrmanFixupImpl extends AbstractRemoteCheck implements SysrmanFixup {

    /**
     * Runs commands on this machine, used for the database host and for the standalone instance
     * repairs.
     */
    @Autowired
    private Exec localExec;

    /**
     * Runs commands over the session last stored by connectAndStore or connectScmdAndStore, so it
     * is only usable between a connect and its disconnect.
     */
    @Autowired
    private Exec remoteExec;

    @Autowired
    private ConfFileManager confFileManager;

    @Autowired
    private ClusterPersistence clusterPersistence;

    @Autowired
    private SysHbaConfFileManager sysHbaConfFileManager;

    /**
     * Fully qualified because it is a different ConfFileManager from the instance one above; it
     * parses and renders the cluster's es_rep.conf.
     */
    @Autowired
    private com.mirozo.console.cbb.rwcluster.conf.ConfFileManager esRepConfManager;

    /**
     * Reads the first line of <home>/.ssh/id_rsa.pub (/root or /home/<user>) on the node and
     * returns it as that node's public key. A missing file or blank content is logged and thrown as ManagerException.
     * For a remote node the session is opened first and closed in finally, even when this throws.
     */
    private String getPubKey(PubKeyNode pubKeyNode, Consumer<String> logCallback) throws ManagerException {
        RepoNode node = pubKeyNode.getNode();
        if (!pubKeyNode.isLocal()) {
            // The empty consumer discards the connection's own log messages.
            super.connectAndStore(node, log -> {
            });
        }

        try {
            // "user:host" label, used only to prefix log and error messages.
            String host = String.format("%s:%s", node.getUser(), node.getHost());
            Exec exec = pubKeyNode.isLocal() ? localExec : remoteExec;
            UnixCmd cmd = new UnixCmd(exec);
            String pubPath = String.format("%s/.ssh/id_rsa.pub", homeDir(node.getUser()));
            ExecResult result = cmd.isExistPath(pubPath);

            if (!result.isReturnOk()) {
                String errorMsg = String.format("%s %s%s,%s", ResourceBundleUtils.getI18nStr("SYSRMAN.TEXT_NOT_FOUND"), host, pubPath, ResourceBundleUtils.getI18nStr("SYSRMAN.TEXT_NOT_SET_CROSS_SSH"));
                logCallback.accept(errorMsg);
                throw new ManagerException(errorMsg);
            }

            // The path is single-quoted so a user name with spaces or quotes cannot split the
            // command.
            ExecResult catResult = cmd.exec(String.format("cat %s", shellQuote(pubPath)));
            ExecResultHandler.handle(catResult);
            String pubKey = catResult.getSingleLine();

            if (StringUtils.isBlank(pubKey)) {
                String errorMsg = String.format("%s %s%s,%s", host, pubPath, ResourceBundleUtils.getI18nStr("SYSRMAN.TEXT_EMPTY_CONTENT"), ResourceBundleUtils.getI18nStr("SYSRMAN.TEXT_NOT_SET_CROSS_SSH"));
                logCallback.accept(errorMsg);
                throw new ManagerException(errorMsg);
            }
            logCallback.accept(String.format("%s %s\n", host, ResourceBundleUtils.getI18nStr("SYSRMAN.TEXT_GET_KEY_SUCCESS")));
            return pubKey;
        } finally {
            if (!pubKeyNode.isLocal()) {
                super.disconnectSessionOfStore();
            }
        }
    }

    /**
     * For each node, appends every other node's public key to its authorized_keys and every other
     * node's host key, fetched with ssh-keyscan, to its known_hosts, then sets authorized_keys to
     * mode 600. Example: with nodes A, B and C, A receives the entries of B and C, for six key
     * appends and six keyscans in total. Entries are appended without looking for existing ones,
     * so each run adds them again.
     */
    private void setAuthorizedKey(List<PubKeyNode> nodes, Consumer<String> logCallback) throws ManagerException {
        for (PubKeyNode node : nodes) {
            try {
                String host = String.format("%s:%s", node.getNode().getUser(), node.getNode().getHost());
                // Nodes are told apart by host string only, so a repository node on the same host
                // as the database gets neither its own nor the database host's entries.
                List<PubKeyNode> otherNodes = nodes.stream().filter(n1 -> {
                    String host1 = n1.getNode().getHost();
                    String host2 = node.getNode().getHost();
                    return !host1.equals(host2);
                }).collect(Collectors.toList());
                Exec exec = node.isLocal() ? localExec : remoteExec;

                if (!node.isLocal()) {
                    super.connectAndStore(node.getNode(), log -> {
                    });
                }

                String authorizedKeys = String.format("%s/.ssh/authorized_keys", homeDir(node.getNode().getUser()));
                for (PubKeyNode n : otherNodes) {
                    String addKeyCmd = String.format("echo %s >> %s", shellQuote(n.getPubKey()), shellQuote(authorizedKeys));
                    String knownHosts = String.format("%s/.ssh/known_hosts", homeDir(node.getNode().getUser()));
                    // The other node's SSH port is passed so the known_hosts entry matches the
                    // port later connections use.
                    String addHostCmd = String.format("ssh-keyscan -p %d %s >> %s", n.getNode().getPort(), shellQuote(n.getNode().getHost()), shellQuote(knownHosts));
                    // local commands run through a shell so the output redirection works
                    if (node.isLocal()) {
                        ExecResultHandler.handle(exec.exec(new String[]{"/bin/bash", "-c", addKeyCmd}));
                        ExecResultHandler.handle(exec.exec(new String[]{"/bin/bash", "-c", addHostCmd}));
                    } else {
                        ExecResultHandler.handle(exec.exec(addKeyCmd));
                        ExecResultHandler.handle(exec.exec(addHostCmd));
                    }
                    logCallback.accept(String.format("%s %s\n", host, addKeyCmd));
                    logCallback.accept(String.format("%s %s\n", host, addHostCmd));
                }

                String chmodCmd = String.format("chmod 600 %s", shellQuote(authorizedKeys));
                exec.exec(chmodCmd);
                logCallback.accept(String.format("%s %s\n", host, chmodCmd));
            } finally {
                if (!node.isLocal()) {
                    super.disconnectSessionOfStore();
                }
            }
        }
    }

    /**
     * The user's home directory: /root for root, /home/<user> otherwise.
     */
    private static String homeDir(String user) {
        return DefaultValue.ROOT_USER.equals(user) ? "/root" : "/home/" + user;
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen). Example: it's becomes 'it'\''s'. A null value becomes 'null' through
     * String.valueOf.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * The database host comes first and is the only node marked local; its RepoNode carries just
     * the OS user and IP, while repository nodes keep their full connection details.
     */
    private List<PubKeyNode> toPubKeyNodes(String user, String dbIp, List<RepoNode> repoNodes) {
        List<PubKeyNode> nodes = new ArrayList<>();
        nodes.add(new PubKeyNode(new RepoNode(user, dbIp), true));

        for (RepoNode repoNode : repoNodes) {
            nodes.add(new PubKeyNode(repoNode, false));
        }

        return nodes;
    }

    /**
     * All keys are collected before any file is written because each node needs the keys of all
     * others; a missing or empty key on any node aborts before authorized_keys or known_hosts
     * change anywhere.
     */
    @Override
    public ManagerResult fixCrossHostSSH(CreateBackupParams backupParams, Consumer<String> logCallback) {
        try {
            List<PubKeyNode> nodes = toPubKeyNodes(backupParams.getOsUserName(), backupParams.getDbIp(), backupParams.getRepoNodes());
            for (PubKeyNode node : nodes) {
                node.setPubKey(getPubKey(node, logCallback));
            }
            setAuthorizedKey(nodes, logCallback);
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.exception(e);
        }
    }

    /**
     * Sets archive_mode to on in the instance's configuration file under the given data directory,
     * then restarts that local instance with sysctl. The configuration stays changed even if the
     * restart fails.
     */
    @Override
    public ManagerResult fixArchiveMode(String dataDir, Consumer<String> logCallback) {
        try {
            ConfItem confItem = new ConfItem("archive_mode", "on");
            File confFile = KesDataDir.buildByDataDir(dataDir).getKingbaseConfFile();
            logCallback.accept(String.format("配置文件路径:%s\n", confFile.getPath()));
            logCallback.accept(String.format("修改参数:%s\n", confItem));
            confFileManager.updateConfItems(confFile, Collections.singletonList(confItem));
            logCallback.accept(String.format("数据库实例路径:%s\n", dataDir));
            logCallback.accept("请稍等,重启数据库实例...");
            SysctlCmd sysctlCmd = new SysctlCmd(localExec);
            SysctlCmdOptions options = new SysctlCmdOptions();
            options.setKingbaseData(dataDir);
            options.getExecOption().setResultCallback(logCallback);
            ExecResult result = sysctlCmd.restart(KesDirUtils.getServerBinDir(), dataDir);
            // A failed restart is returned as a system error carrying all of the command's output.
            if (!result.isReturnOk()) {
                return ManagerResult.systemError(result.getAllContent());
            }
            return ManagerResult.success();
        } catch (IOException e) {
            e.printStackTrace();
            return ManagerResult.systemError(e.getMessage());
        }
    }

    /**
     * Enables archiving on a read-write cluster owned by params.getOwnerId(): it sets archive mode
     * to ALWAYS in es_rep.conf on the database host, writes the rendered file back over the remote
     * session, and restarts the cluster with SysMonitorShCmd. An unknown owner returns
     * INVALID_PARAMS before any connection is made.
     */
    @Override
    public ManagerResult fixClusterArchiveMode(CreateBackupParams params, Consumer<String> logCallback) {
        try {
            PersistenceClusterInfo clusterInfo = clusterPersistence.getClusterInfo(ClusterTypeEnum.RW_CLUSTER, params.getOwnerId());

            if (clusterInfo == null) {
                String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.INVALID_CLUSTER_ID"), params.getOwnerId());
                return ManagerResult.error("INVALID_PARAMS", errorMsg);
            }

            // Connects through securecmdd to the database IP with the cluster's deploy user and
            // scmd port; the following reads, writes and restart all go through this stored
            // session.
            super.connectScmdAndStore(SysrmanBeanConvert.toScmdRemoteNode(params.getDbIp(), clusterInfo.getDeployUser(), clusterInfo.getScmdPort()), logCallback);
            logCallback.accept(String.format("修改%s/es_rep.conf", clusterInfo.getDataDir()));
            // The file is parsed, changed in memory and then written out whole, so any other
            // setting it holds is carried over as parsed.
            EsRepConf repConf = (EsRepConf) esRepConfManager.getConfFile(clusterInfo.getDataDir());
            repConf.setArchiveMode(ArchiveModeEnum.ALWAYS.getValue());
            String confPath = KesClusterDir.getESRepConfPath(clusterInfo.getDataDir());
            remoteExec.writeFile(esRepConfManager.newConfig(repConf), confPath);
            KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();
            SysMonitorShCmdOptions cmdOptions = new SysMonitorShCmdOptions();
            cmdOptions.getExecOption().setResultCallback(logCallback);
            ExecResult restartResult = new SysMonitorShCmd(remoteExec).restart(kesDir.getServerBinDir(), cmdOptions);
            ExecResultHandler.handle(restartResult);
            return ManagerResult.success();
        } catch (IOException | ManagerException e) {
            return ManagerResult.systemError(e.getMessage());
        } finally {
            super.disconnectSessionOfStore();
        }
    }

    /**
     * Gives the user trust-method login over local connections to all databases by adding a
     * sys_hba record, writes the whole list back, and reloads the instance, so no restart is
     * needed. The record goes in at index 0 so it precedes every existing record, which hba files
     * match from the top. A second run adds another identical record.
     */
    @Override
    public ManagerResult fixDbUserNoPasswordLogin(String dataDir, String user, Consumer<String> logCallback) {
        try {
            List<SysHbaConf> confList = sysHbaConfFileManager.getSysHbaConfList(dataDir);
            SysHbaConf sysHbaConf = new SysHbaConf();
            sysHbaConf.setType(SysHbaTypeEnum.LOCAL.getValue());
            sysHbaConf.setDatabase("all");
            sysHbaConf.setUser(user);
            // Local-type records carry no address, so it is left empty.
            sysHbaConf.setAddress("");
            sysHbaConf.setMethod(SysHbaMethodEnum.TRUST.getValue());
            confList.add(0, sysHbaConf);
            File confFile = KesDataDir.buildByDataDir(dataDir).getSysHbaConfFile();
            logCallback.accept(String.format("配置文件路径:%s\n", confFile.getPath()));
            logCallback.accept(String.format("新增记录:%s\n", sysHbaConf));
            sysHbaConfFileManager.write(confList, confFile);
            logCallback.accept("重新加载配置中...\n");
            SysctlCmd sysctlCmd = new SysctlCmd(localExec);
            SysctlCmdOptions options = new SysctlCmdOptions();
            options.setKingbaseData(dataDir);
            options.getExecOption().setResultCallback(logCallback);
            ExecResult result = sysctlCmd.reload(KesDirUtils.getServerBinDir(), dataDir);

            if (!result.isReturnOk()) {
                return ManagerResult.systemError(result.getAllContent());
            }

            return ManagerResult.success();
        } catch (IOException e) {
            e.printStackTrace();
            return ManagerResult.systemError(e.getMessage());
        }
    }
}
