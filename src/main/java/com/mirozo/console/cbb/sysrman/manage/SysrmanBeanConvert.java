/*
 * Stateless static conversions between the backup module's request, persistence and connection
 * models. Creating a backup turns CreateBackupParams into the SysBackupConf written for the backup
 * tool (toSysBackupConf) and into a connection to the first repository node (toRemoteNode). Stored
 * rows flow back through toSysBackupConf(BackupPersistenceObject) and toRemoteNodes to reach every
 * repository host again. toRemoteNodes splits the stored repoIp on commas, and the stored useScmd
 * flag decides both the port and the connection type on the way back.
 */
package com.mirozo.console.cbb.sysrman.manage;

import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.deploy.model.DeployNode;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.conf.SysBackupConf;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.kes.enums.BackupDbStyleEnum;
import com.mirozo.console.cbb.common.kes.enums.BackupRepoTypeEnum;
import com.mirozo.console.cbb.common.utils.NetworkUtils;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.sysrman.enums.StoreTypeEnum;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cbb.sysrman.model.DeployRepoNode;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;
import com.mirozo.console.cbb.sysrman.persistence.RepoNodePersistenceObject;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;

/**
 * Bean转换类
 **/
public class SysrmanBeanConvert {
    /**
     * Stores both the resolved IP and the original host, and saves the connect type as its enum
     * value so toDeployNode can restore it through ConnectTypeEnum.fromValue.
     */
    public static RepoNodePersistenceObject toRepoNodePo(DeployRepoNode repoNode) {
        RepoNodePersistenceObject nodePo = new RepoNodePersistenceObject();
        nodePo.setIp(getIpByHost(repoNode.getHost()));
        nodePo.setHost(repoNode.getHost());
        nodePo.setUser(repoNode.getUser());
        nodePo.setConnectType(repoNode.getConnectType().getValue());
        nodePo.setPort(repoNode.getPort());
        nodePo.setServerDir(repoNode.getServerDir());
        return nodePo;
    }

    /**
     * Rebuilds a connectable node from a stored row; the password is not part of the row and must
     * come from the caller, and the deploy directory is the one above the stored serverDir.
     */
    public static DeployNode toDeployNode(RepoNodePersistenceObject repoNodePo, String osPassword) {
        DeployNode deployNode = new DeployRepoNode();
        deployNode.setHost(repoNodePo.getHost());
        deployNode.setUser(repoNodePo.getUser());
        deployNode.setHost(repoNodePo.getHost());
        deployNode.setPort(repoNodePo.getPort());
        deployNode.setPassword(osPassword);
        deployNode.setConnectType(ConnectTypeEnum.fromValue(repoNodePo.getConnectType()));
        deployNode.setDeployDir(KesDir.buildByServerDir(repoNodePo.getServerDir()).setUnixDir().getRootDir());
        return deployNode;
    }

    /**
     * When the lookup throws UnknownHostException, the unresolved host is returned instead, so an
     * unresolvable name such as "repo-a" is saved as both ip and host and the conversion does not
     * fail.
     */
    private static String getIpByHost(String host) {
        try {
            return NetworkUtils.getIPByHost(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return host;
        }
    }

    public static SysBackupConf toSysBackupConf(CreateBackupParams params) {
        SysBackupConf conf = new SysBackupConf();
        conf.setTargetDbStyle(params.getTargetDbStyle().getValue());
        conf.setOneDbIp(params.getDbIp());
        // Local and S3 storage keep the repository on the database node itself, so the repo IP is
        // the DB IP; any other store type uses the params' repo IP string, which toRemoteNodes
        // later splits on commas.
        if (params.getStoreType().equals(StoreTypeEnum.LOCAL) || params.getStoreType().equals(StoreTypeEnum.S3)) {
            // 本地存储或者s3 为数据库节点ip
            conf.setRepoIp(params.getDbIp());
        } else {
            conf.setRepoIp(params.getRepoIpsStr());
        }
        conf.setRepoPath(params.getRepoPath());
        conf.setOsUserName(params.getOsUserName());
        // Single-instance directory, user and port are set only for the SINGLE style, with the bin
        // directory taken from KesDirUtils rather than from params; other styles leave these
        // fields unset.
        if (params.getTargetDbStyle() == BackupDbStyleEnum.SINGLE) {
            String binDir = KesDirUtils.getServerBinDir();
            conf.setSingleDataDir(params.getSingleDataDir());
            conf.setSingleBinDir(binDir);
            conf.setSingleDbUser(params.getSingleDbUser());
            conf.setSingleDbPort(params.getSingleDbPort());
        }
        conf.setCrondFullDays(params.getCrondFullDays());
        conf.setCrondFullHour(params.getCrondFullHour());
        conf.setCrondIncrDays(params.getCrondIncrDays());
        conf.setCrondIncrHour(params.getCrondIncrHour());
        conf.setCrondDiffDays(params.getCrondDiffDays());
        conf.setCrondDiffHour(params.getCrondDiffHour());
        conf.setStanzaName(params.getStanzaName());
        conf.setRepoRetentionFullCount(params.getRepoRetentionFullCount());
        // Only S3 storage maps to the S3 repo type; LOCAL and every other store type are written
        // as POSIX.
        if (params.getStoreType().equals(StoreTypeEnum.S3)) {
            conf.setRepoType(BackupRepoTypeEnum.S3.getValue());
        } else {
            conf.setRepoType(BackupRepoTypeEnum.POSIX.getValue());
        }
        conf.setStartFast(params.isStartFast());
        conf.setArchiveStatistics(params.isArchiveStatistics());
        conf.setRepoDiskCheckWarn(params.getRepoDiskCheckWarn());
        conf.setRepoDiskCheckError(params.getRepoDiskCheckError());
        conf.setRepoBundle(params.isRepoBundle());
        conf.setRepoBundleCount(params.getRepoBundleCount());
        conf.setNonArchivedSpace(params.getNonArchivedSpace());
        conf.setBandWidth(params.getBandWidth());
        conf.setCompressType(params.getCompressType().getValue());
        conf.setContinueIncr(params.isContinueIncr());
        conf.setIncrType(params.getIncrType().getValue());
        // S3 bucket, endpoint, region and keys are copied only for S3 storage, so configurations
        // for other store types never carry them.
        if (params.getStoreType().equals(StoreTypeEnum.S3)) {
            conf.setRepoS3Bucket(params.getRepoS3Bucket());
            conf.setRepoS3Endpoint(params.getRepoS3Endpoint());
            conf.setRepoS3Region(params.getRepoS3Region());
            conf.setRepoS3Key(params.getRepoS3Key());
            conf.setRepoS3KeySecret(params.getRepoS3KeySecret());
        }
        // Single-instance targets never use the secure command channel, whatever connect type was
        // chosen; for other styles the flag is on only for SECURECMDD, and toRemoteNodes later
        // uses it to pick both port and connect type.
        if (BackupDbStyleEnum.SINGLE.equals(params.getTargetDbStyle())) {
            conf.setUseScmd(false);
        } else {
            conf.setUseScmd(ConnectTypeEnum.SECURECMDD.equals(params.getConnectType()));
        }
        conf.setOsIpCmd(params.getOsIpCmd());
        conf.setOsRmCmd(params.getOsRmCmd());
        conf.setOsSedCmd(params.getOsSedCmd());
        conf.setOsGrepCmd(params.getOsGrepCmd());
        conf.setOsBase64Cmd(params.getOsBase64Cmd());
        return conf;
    }

    public static RemoteNode toRemoteNode(CreateBackupParams params) {
        // Only the first repository node is used: repoNodes must be non-empty and its first
        // element must be a RemoteNode, otherwise get or the cast throws. The node is changed in
        // place, so the caller's list also sees the new port, user and connect type.
        RemoteNode remoteNode = (RemoteNode) params.getRepoNodes().get(0);
        // Any connect type other than SSH, including null, gets the securecmdd default port,
        // because equals is called on the constant rather than on the argument.
        int port = ConnectTypeEnum.SSH.equals(params.getConnectType())
            ? DefaultValue.SSH_PORT : DefaultValue.SECURECMDD_PORT;
        remoteNode.setPort(port);
        remoteNode.setUser(params.getOsUserName());
        remoteNode.setPassword(remoteNode.getPassword());
        remoteNode.setConnectType(params.getConnectType());
        return remoteNode;
    }

    public static RemoteNode toRemoteNode(BackupPersistenceObject backupPo, String osPassword) {
        // Returns the node for the first comma-separated repo IP; split always yields at least one
        // element, so get(0) succeeds for any non-null repoIp.
        return toRemoteNodes(backupPo, osPassword).get(0);
    }

    public static List<RemoteNode> toRemoteNodes(BackupPersistenceObject backupPo, String osPassword) {
        return Arrays.stream(backupPo.getRepoIp().split(","))
            .map(ip -> {
                RemoteNode repoNode = new RemoteNode();
                // Example: repoIp "hostA,hostB" with useScmd true gives two nodes, each with
                // SECURECMDD_PORT, SECURECMDD type and the same user and password. Entries are not
                // trimmed, so "hostA, hostB" keeps the leading space in the second host.
                int port = backupPo.isUseScmd() ? DefaultValue.SECURECMDD_PORT : DefaultValue.SSH_PORT;
                ConnectTypeEnum connectType = backupPo.isUseScmd()
                    ? ConnectTypeEnum.SECURECMDD
                    : ConnectTypeEnum.SSH;
                repoNode.setHost(ip);
                repoNode.setPort(port);
                repoNode.setUser(backupPo.getOsUserName());
                repoNode.setPassword(osPassword);
                repoNode.setConnectType(connectType);
                return repoNode;
            }).collect(Collectors.toList());
    }

    public static SysBackupConf toSysBackupConf(BackupPersistenceObject backupPo) {
        SysBackupConf backupConf = new SysBackupConf();
        // Spring copies each property whose getter on backupPo matches a setter on SysBackupConf
        // by name and assignable type; properties without such a match keep their default values.
        BeanUtils.copyProperties(backupPo, backupConf);
        return backupConf;
    }

    public static RemoteNode toScmdRemoteNode(String ip, String osUserName, String osPort) {
        RemoteNode remoteNode = new RemoteNode();
        remoteNode.setHost(ip);
        remoteNode.setUser(osUserName);
        // osPort must be a decimal string: Integer.parseInt throws NumberFormatException for null
        // or non-numeric input such as "22a".
        remoteNode.setPort(Integer.parseInt(osPort));
        remoteNode.setConnectType(ConnectTypeEnum.SECURECMDD);
        return remoteNode;
    }
}
