/*
 * Manages sys_rman backup tasks for either a single database instance or a read-write cluster. It
 * validates creation parameters, creates a task by writing a temporary sys_backup.conf and running
 * the sys_backup script's init and start, and can toggle or update scheduling, run manual, merge
 * and expire operations through sys_rman, remove a task with its repository directories, and read
 * backup set info. Most public methods follow the same path: load the persisted backup record,
 * resolve the server bin directory, open a stored remote session when the store is remote or the
 * target is a cluster, then pick remoteExec or localExec to match. The remote session is state
 * inherited from RemoteManager, and every public method that may open one closes it in its finally
 * block.
 */
package com.mirozo.console.cbb.sysrman.manage;

import com.mirozo.console.cbb.common.action.Action;
import com.mirozo.console.cbb.common.action.ActionCommander;
import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.cmd.UnixCmd;
import com.mirozo.console.cbb.common.deploy.RemoteManager;
import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.exception.ExecResultHandler;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecOptions;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.exec.LocalExec;
import com.mirozo.console.cbb.common.exec.remote.RemoteExec;
import com.mirozo.console.cbb.common.jdbc.JdbcTemplate;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.cmd.SysBackupShCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysBackupShCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.SysRmanCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysRmanCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.SysctlCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysctlCmdOptions;
import com.mirozo.console.cbb.common.kes.conf.SysBackupConf;
import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.common.kes.dir.KbbrRepoDir;
import com.mirozo.console.cbb.common.kes.dir.KesDataDir;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.kes.enums.BackupDbStyleEnum;
import com.mirozo.console.cbb.common.kes.enums.BackupTypeEnum;
import com.mirozo.console.cbb.common.kes.enums.SysHbaMethodEnum;
import com.mirozo.console.cbb.common.kes.enums.SysHbaTypeEnum;
import com.mirozo.console.cbb.common.kes.model.BackupSet;
import com.mirozo.console.cbb.common.kes.model.BackupSetParse;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.LogBuilder;
import com.mirozo.console.cbb.common.utils.PathUtils;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cbb.instance.managefile.SysHbaConfFileManager;
import com.mirozo.console.cbb.instance.persistence.InstancePersistence;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.rwcluster.conf.ConfFileManager;
import com.mirozo.console.cbb.rwcluster.manage.enums.ClusterTypeEnum;
import com.mirozo.console.cbb.rwcluster.persistence.ClusterPersistence;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.sysrman.SysrmanBackupManager;
import com.mirozo.console.cbb.sysrman.SysrmanDefaultValue;
import com.mirozo.console.cbb.sysrman.SysrmanRepoNodeManager;
import com.mirozo.console.cbb.sysrman.enums.BackupActionEnum;
import com.mirozo.console.cbb.sysrman.enums.StoreTypeEnum;
import com.mirozo.console.cbb.sysrman.model.ChangeBackupTaskParams;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cbb.sysrman.model.CreateBackupUserParams;
import com.mirozo.console.cbb.sysrman.model.ExpireBackupParams;
import com.mirozo.console.cbb.sysrman.model.ManualBackupParams;
import com.mirozo.console.cbb.sysrman.model.MergeBackupParams;
import com.mirozo.console.cbb.sysrman.model.RemoveBackupParams;
import com.mirozo.console.cbb.sysrman.model.RepoNode;
import com.mirozo.console.cbb.sysrman.model.ScheduleBackupParams;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistence;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean that implements the backup manager contract. Remote work goes through the
 * session that the inherited connectAndStore and connectScmdAndStore calls keep; all injected
 * collaborators are shared by every call.
 */
@Service
public class SysrmanBackupManagerImpl extends RemoteManager implements SysrmanBackupManager {
    private static final Logger logger = LoggerFactory.getLogger(SysrmanBackupManagerImpl.class);

    @Autowired
    private SysrmanCheck sysrmanCheck;
    /**
     * Renders a SysBackupConf into an input stream; setSysBackupConf writes that stream to the
     * target host.
     */
    @Autowired
    private ConfFileManager sysBackupConfManager;
    /**
     * Stores one record per backup task; the record, not the request, is the source of settings
     * for every operation after creation.
     */
    @Autowired
    private BackupPersistence backupPersistence;
    @Autowired
    private ClusterPersistence clusterPersistence;
    @Autowired
    private SysrmanRepoNodeManager sysrmanRepoNodeManager;
    /**
     * Runs commands on the console host; chosen whenever the backup is neither remote-stored nor a
     * cluster.
     */
    @Autowired
    private Exec localExec;
    /**
     * Runs commands on the host of whatever session the last connectAndStore or
     * connectScmdAndStore call stored, so a call must connect before using it.
     */
    @Autowired
    private Exec remoteExec;
    @Autowired
    private SysHbaConfFileManager sysHbaConfFileManager;
    @Autowired
    private InstancePersistence instancePersistence;

    /**
     * Command wrappers are built once per bean; each call supplies its own Exec through the
     * options object, which is how the same wrapper runs locally or remotely.
     */
    private final SysBackupShCmd sysBackupShCmd = new SysBackupShCmd();
    private final SysRmanCmd sysRmanCmd = new SysRmanCmd();
    /**
     * File name appended directly to a bin directory in removeSysBackupConf.
     */
    private static final String SYS_BACKUP_CONF = "sys_backup.conf";

    /**
     * Builds the same commander that createBackup uses, so callers can list the steps and which
     * ones are enabled before anything runs.
     */
    @Override
    public List<ActionLog> getBackupActions(CreateBackupParams params) {
        ActionCommander actionCommander = getCreateBackupTaskActionCommander(params);
        return actionCommander.getActionLogs();
    }

    @Override
    public ManagerDataResult<List<CheckItem>> checkBackupParams(CreateBackupParams params) {
        try {
            List<CheckItem> checkItems = new ArrayList<>();

            // 远程备份
            boolean isRemoteBackup = StoreTypeEnum.REMOTE.equals(params.getStoreType());
            // 备份集群
            boolean isCluster = BackupDbStyleEnum.CLUSTER.equals(params.getTargetDbStyle());
            // For a cluster every check runs on the database host through an scmd session; for a
            // single instance the checks run on the console host.
            if (isCluster) {
                // 检测集群
                PersistenceClusterInfo clusterInfo = clusterPersistence.getClusterInfo(ClusterTypeEnum.RW_CLUSTER, params.getOwnerId());
                // An unknown cluster id stops validation before any connection is opened.
                if (clusterInfo == null) {
                    String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR" +
                            ".INVALID_CLUSTER_ID"), params.getOwnerId());
                    return ManagerDataResult.errorResult("INVALID_PARAMS", errorMsg);
                }
                // 集群连接scmd
                RemoteNode scmdRemoteNode = SysrmanBeanConvert.toScmdRemoteNode(params.getDbIp(), clusterInfo.getDeployUser(), clusterInfo.getScmdPort());
                // The no-op consumer discards connection log output; the stored session is what
                // the following remoteExec checks run through.
                super.connectScmdAndStore(scmdRemoteNode, log -> {
                });
                checkItems.add(sysrmanCheck.checkDeployRepoPath(params.getDbIp(), params.getRepoPath(), remoteExec));
                checkItems.add(sysrmanCheck.checkClusterArchiveModeEnabled(clusterInfo.getDataDir()));
                // 判断本地备份
                if (!isRemoteBackup) {
                    // With local storage under a cluster, the crontab and command path checks
                    // still run remotely (true) because the database host is the scmd target.
                    checkItems.add(sysrmanCheck.checkCrontabAccess(params.getOsUserName(), true));
                    // checkCmdPath returns only the failed items, so commands that are present add
                    // nothing to the list.
                    List<CheckItem> errorCmdItems = checkCmdPath(params, true);
                    if (!errorCmdItems.isEmpty()) {
                        checkItems.addAll(errorCmdItems);
                    }
                }
            } else {
                checkItems.add(sysrmanCheck.checkDeployRepoPath(params.getDbIp(), params.getRepoPath(), localExec));
                checkItems.add(sysrmanCheck.checkArchiveModeEnabled(params.getSingleDataDir()));
                // A non-numeric port makes parseInt throw NumberFormatException, which is not a
                // ManagerException and is not handled by the catch below.
                checkItems.add(sysrmanCheck.checkDbUserNoPwdLogin(params.getSingleDbUser(), Integer.parseInt(params.getSingleDbPort())));
                // 判断本地备份
                if (!isRemoteBackup) {
                    checkItems.add(sysrmanCheck.checkCrontabAccess(params.getOsUserName(), false));
                    List<CheckItem> errorCmdItems = checkCmdPath(params, false);
                    if (!errorCmdItems.isEmpty()) {
                        checkItems.addAll(errorCmdItems);
                    }
                }
            }

            // 远程备份
            boolean canConnectRepoNodes = true;
            if (isRemoteBackup) {
                // Repo nodes are checked in list order; once a connection check fails the loop
                // stops, so later nodes get no items at all.
                for (int i = 0; i < params.getRepoNodes().size(); i++) {
                    RepoNode node = params.getRepoNodes().get(i);
                    CheckItem connectItem;
                    // Each node picks its own check by its connection type: secureCmdd or SSH.
                    if (ConnectTypeEnum.SECURECMDD.equals(node.getConnectType())) {
                        connectItem = sysrmanCheck.checkSecurecmddConnect(node);
                    } else {
                        connectItem = sysrmanCheck.checkSSHConnect(node);
                    }
                    checkItems.add(connectItem);
                    if (!connectItem.isSuccess()) {
                        canConnectRepoNodes = false;
                        break;
                    }
                    // After a successful connection check the node becomes the stored session, and
                    // the server-dir and repo-path checks below run on that node through
                    // remoteExec.
                    super.connectAndStore(node, log -> {
                    });
                    String serverDir = SysrmanDefaultValue.getDefaultServerDir();
                    checkItems.add(sysrmanCheck.checkSavedServeDir(serverDir));
                    checkItems.add(sysrmanCheck.checkDeployRepoPath(node.getHost(), params.getRepoPath(), remoteExec));
                    // Crontab and command path checks run only on the first repo node; with three
                    // nodes, only index 0 gets them.
                    if (i == 0) {
                        checkItems.add(sysrmanCheck.checkCrontabAccess(params.getOsUserName(), true));
                        List<CheckItem> errorCmdItems = checkCmdPath(params, true);
                        if (!errorCmdItems.isEmpty()) {
                            checkItems.addAll(errorCmdItems);
                        }
                    }
                }
                // The cross-host no-password check needs every node reachable and uses the
                // request-level connection type, not each node's own type.
                if (canConnectRepoNodes && ConnectTypeEnum.SSH.equals(params.getConnectType())) {
                    checkItems.add(sysrmanCheck.checkCrossHostNoPasswordLogin(params.getOsUserName(),
                            params.getDbIp(), params.getRepoNodes()));
                }
            }
            // Success here means the checks ran; individual failures are carried in each item's
            // success flag.
            return ManagerDataResult.success(checkItems);
        } catch (ManagerException e) {
            // The exception message is returned as the error with no check items.
            return ManagerDataResult.errorResult(e.getMessage(), null);
        } finally {
            // Runs on every path, including the early INVALID_PARAMS return, so any scmd or repo
            // node session opened above is released.
            super.disconnectSessionOfStore();
        }
    }

    @Override
    public ManagerResult createBackup(CreateBackupParams params,
                                      Consumer<ActionLog> actionCallback,
                                      Consumer<String> logCallback) {
        boolean isRemote = StoreTypeEnum.REMOTE.equals(params.getStoreType());
        boolean isCluster = BackupDbStyleEnum.CLUSTER.equals(params.getTargetDbStyle());
        try {
            // Built before anything else so that each step's enabled flag, such as START depending
            // on isScheduled, is known to doRemoteAction.
            ActionCommander actionCommander = getCreateBackupTaskActionCommander(params);
            String serverBinDir;
            // The bin directory comes from the cluster's KES directory for a cluster and from the
            // local default otherwise; every script call below uses it.
            if (isCluster) {
                PersistenceClusterInfo clusterInfo = clusterPersistence.getClusterInfo(ClusterTypeEnum.RW_CLUSTER, params.getOwnerId());
                if (clusterInfo == null) {
                    String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.INVALID_CLUSTER_ID"), params.getOwnerId());
                    return ManagerDataResult.errorResult("INVALID_PARAMS", errorMsg);
                }
                serverBinDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).getServerBinDir();
            } else {
                serverBinDir = KesDirUtils.getServerBinDir();
            }
            // One flag drives both the connection and the exec choice: a remote store or a cluster
            // means all steps run on the node built from params.
            boolean needRemoteConnection = (isRemote || isCluster);
            if (needRemoteConnection) {
                super.connectAndStore(SysrmanBeanConvert.toRemoteNode(params), logCallback);
            }

            // The conf is rendered from the request parameters, not from a persisted record,
            // because no record exists yet.
            Action.doRemoteAction(BackupActionEnum.SET_SYS_BACKUP_CONF, actionCommander, actionCallback, action -> {
                // 创建sys_backup.conf
                SysBackupConf conf = SysrmanBeanConvert.toSysBackupConf(params);
                setSysBackupConf(conf, needRemoteConnection, serverBinDir, logCallback);
            });
            Action.doRemoteAction(BackupActionEnum.CALL_SYS_BACKUP_INIT, actionCommander, actionCallback,
                    action -> initSysBackup(needRemoteConnection, serverBinDir, logCallback)
            );
            Action.doRemoteAction(BackupActionEnum.CALL_SYS_BACKUP_START, actionCommander, actionCallback,
                    action -> startSysBackup(needRemoteConnection, serverBinDir, logCallback)
            );
            // Runs only after all three actions return normally; the conf file is temporary and
            // exists just for the script calls.
            removeSysBackupConf(serverBinDir, needRemoteConnection, logCallback);

            // 保存备份配置
            savePersistenceBackup(params);
            // The record is saved after all remote steps, so a thrown step leaves no persisted
            // task behind.
            return ManagerResult.success();
        } catch (ManagerException e) {
            // The stack trace goes to standard error and the message goes back to the caller as a
            // system error.
            e.printStackTrace();
            return ManagerResult.systemError(e.getMessage());
        } finally {
            super.disconnectSessionOfStore();
        }
    }

    @Override
    public ManagerResult scheduleBackup(ScheduleBackupParams params, Consumer<String> logCallback) {
        try {
            // All later settings come from the stored record; the request supplies only the id and
            // the nodes to connect to.
            BackupPersistenceObject backup = backupPersistence.get(params.getBackupId());
            if (backup == null) {
                String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("SYSRMAN.ERROR_INVALID_BACKUP_ID"), params.getBackupId());
                return ManagerResult.error("INVALID_PARAMS", errorMsg);
            }
            boolean isCluster = BackupDbStyleEnum.CLUSTER.getValue().equals(backup.getTargetDbStyle());
            String serverBinDir;
            if (isCluster) {
                PersistenceClusterInfo clusterInfo = clusterPersistence.getClusterInfo(ClusterTypeEnum.RW_CLUSTER, backup.getOwnerId());
                if (clusterInfo == null) {
                    String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR" +
                            ".INVALID_CLUSTER_ID"), backup.getOwnerId());
                    return ManagerResult.error("INVALID_PARAMS", errorMsg);
                }
                serverBinDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).getServerBinDir();
            } else {
                serverBinDir = KesDirUtils.getServerBinDir();
            }

            StoreTypeEnum storeType = StoreTypeEnum.fromValue(backup.getStoreType());
            boolean isRemote = StoreTypeEnum.REMOTE.equals(storeType);
            if (isRemote || isCluster) {
                // The first remote node is the target host; an empty list makes get(0) throw
                // IndexOutOfBoundsException.
                RemoteNode node = params.getRemoteNodes().get(0);
                super.connectAndStore(node, logCallback);
            }
            // 配置定时
            SysBackupConf backupConf = SysrmanBeanConvert.toSysBackupConf(backup);
            setSysBackupConf(backupConf, isRemote || isCluster, serverBinDir, logCallback);
            if (backup.isScheduled()) {
                stopSysBackup(isRemote || isCluster, serverBinDir, logCallback);
            } else {
                startSysBackup(isRemote || isCluster, serverBinDir, logCallback);
            }
            // The flag flips only after stop or start returned without throwing, so a failed
            // script call leaves the stored state as it was.
            backup.setScheduled(!backup.isScheduled());
            removeSysBackupConf(serverBinDir, isRemote || isCluster, logCallback);
            // 保存备份配置
            backupPersistence.save(backup);
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.systemError(e.getMessage());
        } finally {
            super.disconnectSessionOfStore();
        }
    }

    @Override
    public ManagerResult updateBackupTaskParams(ChangeBackupTaskParams params, Consumer<String> logCallback) {
        try {
            BackupPersistenceObject backup = backupPersistence.get(params.getBackupId());
            if (backup == null) {
                String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("SYSRMAN.ERROR_INVALID_BACKUP_ID"), params.getBackupId());
                return ManagerResult.error("INVALID_PARAMS", errorMsg);
            }
            boolean isCluster = BackupDbStyleEnum.CLUSTER.getValue().equals(backup.getTargetDbStyle());
            String serverBinDir;
            if (isCluster) {
                PersistenceClusterInfo clusterInfo = clusterPersistence.getClusterInfo(ClusterTypeEnum.RW_CLUSTER, backup.getOwnerId());
                if (clusterInfo == null) {
                    String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR" +
                            ".INVALID_CLUSTER_ID"), backup.getOwnerId());
                    return ManagerResult.error("INVALID_PARAMS", errorMsg);
                }
                serverBinDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).getServerBinDir();
            } else {
                serverBinDir = KesDirUtils.getServerBinDir();
            }
            // Full, differential and incremental schedules each take a days and an hour value,
            // copied as given with no range check here.
            backup.setCrondFullDays(params.getCrondFullDays());
            backup.setCrondFullHour(params.getCrondFullHour());
            backup.setCrondDiffDays(params.getCrondDiffDays());
            backup.setCrondDiffHour(params.getCrondDiffHour());
            backup.setCrondIncrDays(params.getCrondIncrDays());
            backup.setCrondIncrHour(params.getCrondIncrHour());

            StoreTypeEnum storeType = StoreTypeEnum.fromValue(backup.getStoreType());
            boolean isRemote = StoreTypeEnum.REMOTE.equals(storeType);
            if (isRemote || isCluster) {
                RemoteNode node = params.getRemoteNodes().get(0);
                super.connectAndStore(node, logCallback);
            }

            // 写入sys_backup.conf
            SysBackupConf backupConf = SysrmanBeanConvert.toSysBackupConf(backup);
            setSysBackupConf(backupConf, isRemote || isCluster, serverBinDir, logCallback);
            if (backup.isScheduled()) {
                startSysBackup(isRemote || isCluster, serverBinDir, logCallback);
            }
            removeSysBackupConf(serverBinDir, isRemote || isCluster, logCallback);
            // 保存备份配置
            backupPersistence.save(backup);
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.systemError(e.getMessage());
        } finally {
            super.disconnectSessionOfStore();
        }
    }

    /**
     * 创建备份用户
     *
     * @param params      参数
     * @param logCallback 日志回调
     * @return 创建结果
     */
    @Override
    public ManagerResult createBackupUser(CreateBackupUserParams params, Consumer<String> logCallback) {
        // The second step runs only if the user was created; if configuring no-password login
        // fails, the user already exists and is not dropped.
        ManagerResult backupUserStep = createBackupUserStep(params, logCallback);
        if (!backupUserStep.isSuccess()) {
            return backupUserStep;
        }
        return configCreateUserNoPasswordLogin(params, logCallback);
    }

    /**
     * Connects with the request's admin credentials through JdbcTemplate and runs one CREATE USER
     * ... SUPERUSER statement. SQLException becomes a system error with its message; no session
     * from RemoteManager is involved.
     */
    private ManagerResult createBackupUserStep(
            CreateBackupUserParams params, Consumer<String> logCallback) {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_CREATE_BACKUP_USER");
        LogBuilder log = LogBuilder.build().isShareSession(false).title(action).logCallback(logCallback);
        logger.info(log.content(params.getBackupUser()).logStart());
        // 转义密码中的单引号，防止SQL注入
        String password = params.getBackupUserPassword() == null ? null
                : params.getBackupUserPassword().replace("'", "''");
        // The user name goes through quoteIdentifier, so case and special characters are kept as
        // typed.
        String sql = String.format("CREATE USER %s PASSWORD '%s' SUPERUSER", quoteIdentifier(params.getBackupUser()),
                password);
        try {
            JdbcTemplate.execSql(params.getHost(), params.getPort(), params.getDatabase(), params.getUsername(),
                    params.getPassword(), sql);
        } catch (SQLException e) {
            logger.error(log.content(e.getMessage()).logError());
            return ManagerResult.systemError(e.getMessage());
        }
        logger.info(log.logSuccess());
        return ManagerResult.success();
    }

    /**
     * Wraps a name in double quotes and doubles any embedded double quote: my"user becomes
     * "my""user". A null name returns null.
     */
    private static String quoteIdentifier(String name) {
        if (name == null) {
            return null;
        }
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * 配置备份用户的免密登录
     *
     * @param createBackupUserParams createBackupUserParams
     * @param logCallback            logCallback
     * @return ManagerResult
     */
    private ManagerResult configCreateUserNoPasswordLogin(CreateBackupUserParams createBackupUserParams,
                                                          Consumer<String> logCallback) {
        try {
            String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_BACKUP_USER_NO_PASSWORD_LOGIN");
            LogBuilder log = LogBuilder.build().isShareSession(false).title(action).logCallback(logCallback);
            logger.info(log.content(createBackupUserParams.getBackupUser()).logStart());

            List<SysHbaConf> confList = sysHbaConfFileManager.getSysHbaConfList(createBackupUserParams.getDataDir());
            SysHbaConf sysHbaConf = new SysHbaConf();
            sysHbaConf.setType(SysHbaTypeEnum.LOCAL.getValue());
            sysHbaConf.setDatabase("all");
            sysHbaConf.setUser(createBackupUserParams.getBackupUser());
            // A local-type entry carries no address, so the field is left empty.
            sysHbaConf.setAddress("");
            sysHbaConf.setMethod(SysHbaMethodEnum.TRUST.getValue());
            // Inserting at index 0 puts the new entry ahead of every existing one, so it is
            // matched before any existing rule for the same connection.
            confList.add(0, sysHbaConf);
            File confFile = KesDataDir.buildByDataDir(createBackupUserParams.getDataDir()).getSysHbaConfFile();
            sysHbaConfFileManager.write(confList, confFile);
            logger.info(log.logSuccess());

            action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_LOADING_CONFIGURATION");
            log.title(action);
            logger.info(log.content(confFile.getAbsolutePath()).logStart());
            SysctlCmd sysctlCmd = new SysctlCmd(localExec);
            SysctlCmdOptions options = new SysctlCmdOptions();
            options.setKingbaseData(createBackupUserParams.getDataDir());
            options.getExecOption().setResultCallback(logCallback);
            // Reload uses the local default bin directory and the given data directory; a failed
            // return yields a system error with all output, though the rewritten file stays on
            // disk.
            ExecResult result = sysctlCmd.reload(KesDirUtils.getServerBinDir(), createBackupUserParams.getDataDir());
            if (!result.isReturnOk()) {
                // 重载配置文件失败
                return ManagerResult.systemError(result.getAllContent());
            }
            logger.info(log.logSuccess());
            return ManagerResult.success();
        } catch (IOException e) {
            e.printStackTrace();
            return ManagerResult.systemError(e.getMessage());
        }
    }

    @Override
    public ManagerResult removeBackup(RemoveBackupParams params, Consumer<String> logCallback) {
        try {
            BackupPersistenceObject backup = backupPersistence.get(params.getBackupId());
            if (backup == null) {
                String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("SYSRMAN.ERROR_INVALID_BACKUP_ID"), params.getBackupId());
                return ManagerResult.error("INVALID_PARAMS", errorMsg);
            }
            boolean isCluster = BackupDbStyleEnum.CLUSTER.getValue().equals(backup.getTargetDbStyle());
            String serverBinDir;
            if (isCluster) {
                PersistenceClusterInfo clusterInfo = clusterPersistence.getClusterInfo(ClusterTypeEnum.RW_CLUSTER, backup.getOwnerId());
                if (clusterInfo == null) {
                    String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR" +
                            ".INVALID_CLUSTER_ID"), backup.getOwnerId());
                    return ManagerResult.error("INVALID_PARAMS", errorMsg);
                }
                serverBinDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).getServerBinDir();
            } else {
                serverBinDir = KesDirUtils.getServerBinDir();
            }

            StoreTypeEnum storeType = StoreTypeEnum.fromValue(backup.getStoreType());
            boolean isRemote = StoreTypeEnum.REMOTE.equals(storeType);
            if (isRemote || isCluster) {
                RemoteNode node = params.getRemoteNodes().get(0);
                super.connectAndStore(node, logCallback);
            }

            // 停止定时
            if (backup.isScheduled()) {
                SysBackupConf conf = SysrmanBeanConvert.toSysBackupConf(backup);
                setSysBackupConf(conf, isRemote || isCluster, serverBinDir, logCallback);
                stopSysBackup(isRemote || isCluster, serverBinDir, logCallback);
            }
            removeSysBackupConf(serverBinDir, isRemote || isCluster, logCallback);

            // 删除仓库
            removeRepoPath(backup.getRepoPath(), isCluster, logCallback);
            if (isRemote || isCluster) {
                // Each remote node in turn becomes the stored session and has the same repo path
                // removed; with two nodes, the path is deleted on both.
                for (RemoteNode repoNode : params.getRemoteNodes()) {
                    super.connectAndStore(repoNode, logCallback);
                    removeRepoPath(backup.getRepoPath(), true, logCallback);
                }
            }
            // The record goes last, after every file operation has succeeded.
            backupPersistence.remove(params.getBackupId());
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.systemError(e.getMessage());
        } finally {
            super.disconnectSessionOfStore();
        }
    }

    @Override
    public ManagerResult manualBackup(ManualBackupParams params, Consumer<String> logCallback) {
        try {
            BackupPersistenceObject backup = backupPersistence.get(params.getBackupId());
            if (backup == null) {
                String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("SYSRMAN.ERROR_INVALID_BACKUP_ID"), params.getBackupId());
                return ManagerResult.error("INVALID_PARAMS", errorMsg);
            }
            StoreTypeEnum storeType = StoreTypeEnum.fromValue(backup.getStoreType());
            boolean isRemote = StoreTypeEnum.REMOTE.equals(storeType);
            boolean isCluster = BackupDbStyleEnum.CLUSTER.getValue().equals(backup.getTargetDbStyle());
            String serverBinDir;
            // Starts as success so that non-PAGE backups skip the extension check.
            ManagerResult ktrackIsExist = ManagerResult.success();
            if (isCluster) {
                PersistenceClusterInfo clusterInfo = clusterPersistence.getClusterInfo(ClusterTypeEnum.RW_CLUSTER, backup.getOwnerId());
                if (clusterInfo == null) {
                    String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR" +
                            ".INVALID_CLUSTER_ID"), backup.getOwnerId());
                    return ManagerResult.error("INVALID_PARAMS", errorMsg);
                }
                serverBinDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).getServerBinDir();
                // For a cluster PAGE backup the check runs on the first database host over a
                // temporary scmd session, as the esrep user on the cluster's port.
                if (BackupTypeEnum.PAGE.equals(params.getBackupType())) {
                    RemoteNode remoteDbNode = RemoteNode.buildSCMD(backup.getOneDbIp(), clusterInfo.getDeployUser(),
                            clusterInfo.getScmdPort(), DefaultValue.CONNECT_TIMEOUT);
                    super.connectAndStore(remoteDbNode, logCallback);
                    ktrackIsExist = checkKtrackExtension(isCluster, serverBinDir, remoteExec, "esrep",
                            clusterInfo.getDbPort(), logCallback);
                    // The check session is closed before the storage node below is connected.
                    super.disconnectSessionOfStore();
                }
            } else {
                serverBinDir = KesDirUtils.getServerBinDir();
                if (BackupTypeEnum.PAGE.equals(params.getBackupType())) {
                    // A single instance's port comes from the persisted instance found by the
                    // backup's owner id; a missing instance ends the call.
                    Optional<PersistenceInstance> optional = instancePersistence.getInstanceById(backup.getOwnerId());
                    if (!optional.isPresent()) {
                        return ManagerDataResult.errorResult("Invalid instance id:" + backup.getOwnerId(), null);
                    }
                    PersistenceInstance instance = optional.get();
                    ktrackIsExist =
                            checkKtrackExtension(isCluster, serverBinDir, localExec, backup.getSingleDbUser(), instance.getPort(), logCallback);
                }
            }
            if (!ktrackIsExist.isSuccess()) {
                return ManagerResult.error("NOT_FOUND_EXTENSION", ktrackIsExist.getMsg());
            }
            if (isRemote || isCluster) {
                RemoteNode node = params.getRemoteNodes().get(0);
                super.connectAndStore(node, logCallback);
            }

            // Same choice as every other operation: remote exec for a remote store or a cluster.
            Exec exec = (isRemote || isCluster) ? remoteExec : localExec;
            // 执行备份命令
            KbbrRepoDir repoDir = KbbrRepoDir.buildByRootDir(backup.getRepoPath()).setUnixDir();
            SysRmanCmdOptions cmdOptions = new SysRmanCmdOptions();
            cmdOptions.setConfig(repoDir.getSysRmanConf());
            cmdOptions.setStanza(backup.getStanzaName());
            cmdOptions.setArchiveCopy(true);
            // The backup type is taken from the request, not from the stored record.
            cmdOptions.setType(params.getBackupType().getValue());
            cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
            cmdOptions.setExec(exec);

            // 手动备份
            ExecResult infoResult = sysRmanCmd.backup(serverBinDir, cmdOptions);
            // A failed result surfaces as the ManagerException caught below, returned as a system
            // error.
            ExecResultHandler.handle(infoResult);
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.systemError(e.getMessage());
        } finally {
            super.disconnectSessionOfStore();
        }
    }

    /**
     * Runs ksql against the kingbase database calling ktrack_init_lsn(); a zero return means the
     * extension is usable. The error output becomes the log content and the system error message.
     */
    private ManagerResult checkKtrackExtension(boolean isCluster, String binDir, Exec exec,
                                               String dbUser, String dbPort, Consumer<String> logCallback) {
        String action =
                ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_CHECK_KTRACK_EXTENSION");
        // The log shares the session only for a cluster.
        LogBuilder log = LogBuilder.build().isShareSession(isCluster).title(action).logCallback(logCallback);
        logger.info(log.logStart());
        String sql = "select ktrack_init_lsn()";
        // Quoting follows the executor: through the remote shell "select ktrack_init_lsn()" is
        // sent in double quotes, while a local run sends it unquoted.
        if (exec == remoteExec) {
            sql = String.format("\"%s\"", sql);
        }
        ExecResult result =
                new UnixCmd(exec).exec(new String[]{String.format("%s/ksql", binDir), "-U", dbUser, "-p", dbPort, "-d", "kingbase", "-c", sql});
        if (result.isReturnOk()) {
            logger.info(log.logSuccess());
            return ManagerResult.success();
        }
        logger.error(log.content(result.getErrorContent()).logError());
        return ManagerResult.systemError(result.getErrorContent());
    }

    @Override
    public ManagerResult mergeBackup(MergeBackupParams params, Consumer<String> logCallback) {
        try {
            BackupPersistenceObject backup = backupPersistence.get(params.getBackupId());
            if (backup == null) {
                String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("SYSRMAN.ERROR_INVALID_BACKUP_ID"), params.getBackupId());
                return ManagerResult.error("INVALID_PARAMS", errorMsg);
            }
            boolean isCluster = BackupDbStyleEnum.CLUSTER.getValue().equals(backup.getTargetDbStyle());
            String serverBinDir;
            if (isCluster) {
                PersistenceClusterInfo clusterInfo = clusterPersistence.getClusterInfo(ClusterTypeEnum.RW_CLUSTER, backup.getOwnerId());
                if (clusterInfo == null) {
                    String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR" +
                            ".INVALID_CLUSTER_ID"), backup.getOwnerId());
                    return ManagerResult.error("INVALID_PARAMS", errorMsg);
                }
                serverBinDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).getServerBinDir();
            } else {
                serverBinDir = KesDirUtils.getServerBinDir();
            }

            StoreTypeEnum storeType = StoreTypeEnum.fromValue(backup.getStoreType());
            boolean isRemote = StoreTypeEnum.REMOTE.equals(storeType);
            if (isRemote || isCluster) {
                RemoteNode node = params.getRemoteNodes().get(0);
                super.connectAndStore(node, logCallback);
            }
            Exec exec = (isRemote || isCluster) ? remoteExec : localExec;
            // 合并备份集
            KbbrRepoDir repoDir = KbbrRepoDir.buildByRootDir(backup.getRepoPath()).setUnixDir();
            SysRmanCmdOptions cmdOptions = new SysRmanCmdOptions();
            cmdOptions.setConfig(repoDir.getSysRmanConf());
            cmdOptions.setStanza(backup.getStanzaName());
            cmdOptions.setSet(params.getSet());
            cmdOptions.setMergeAction(params.getMergeAction().getValue());
            cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
            cmdOptions.setExec(exec);

            ExecResult infoResult = sysRmanCmd.merge(serverBinDir, cmdOptions);
            ExecResultHandler.handle(infoResult);
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.systemError(e.getMessage());
        } finally {
            super.disconnectSessionOfStore();
        }
    }

    @Override
    public ManagerResult expireBackup(ExpireBackupParams params, Consumer<String> logCallback) {
        try {
            BackupPersistenceObject backup = backupPersistence.get(params.getBackupId());
            if (backup == null) {
                String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("SYSRMAN.ERROR_INVALID_BACKUP_ID"), params.getBackupId());
                return ManagerResult.error("INVALID_PARAMS", errorMsg);
            }
            boolean isCluster = BackupDbStyleEnum.CLUSTER.getValue().equals(backup.getTargetDbStyle());
            String serverBinDir;
            if (isCluster) {
                PersistenceClusterInfo clusterInfo = clusterPersistence.getClusterInfo(ClusterTypeEnum.RW_CLUSTER, backup.getOwnerId());
                if (clusterInfo == null) {
                    String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR" +
                            ".INVALID_CLUSTER_ID"), backup.getOwnerId());
                    return ManagerResult.error("INVALID_PARAMS", errorMsg);
                }
                serverBinDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).getServerBinDir();
            } else {
                serverBinDir = KesDirUtils.getServerBinDir();
            }

            StoreTypeEnum storeType = StoreTypeEnum.fromValue(backup.getStoreType());
            boolean isRemote = StoreTypeEnum.REMOTE.equals(storeType);
            if (isRemote || isCluster) {
                RemoteNode node = params.getRemoteNodes().get(0);
                super.connectAndStore(node, logCallback);
            }
            Exec exec = (isRemote || isCluster) ? remoteExec : localExec;
            // 清理过期备份
            KbbrRepoDir repoDir = KbbrRepoDir.buildByRootDir(backup.getRepoPath()).setUnixDir();
            SysRmanCmdOptions cmdOptions = new SysRmanCmdOptions();
            cmdOptions.setConfig(repoDir.getSysRmanConf());
            cmdOptions.setStanza(backup.getStanzaName());
            // Retention is passed only when given; for example 3 becomes the string "3". A null
            // leaves the repository's configured retention in force.
            if (params.getRetentionFull() != null) {
                cmdOptions.setRepo1RetentionFull(String.valueOf(params.getRetentionFull()));
            }
            cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
            cmdOptions.setExec(exec);
            // The set id is passed as given, possibly null when no single set is named.
            cmdOptions.setSet(params.getBackupSetId());

            ExecResult infoResult = sysRmanCmd.expire(serverBinDir, cmdOptions);
            ExecResultHandler.handle(infoResult);
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.systemError(e.getMessage());
        } finally {
            super.disconnectSessionOfStore();
        }
    }

    @Override
    public ManagerDataResult<List<BackupPersistenceObject>> getBackups(String ownerId) {
        List<BackupPersistenceObject> backupList = backupPersistence.getBackupsByOwnerId(ownerId);
        return ManagerDataResult.success(backupList);
    }

    @Override
    public ManagerDataResult<BackupSet> getBackupSet(String backupId) {
        boolean isCluster = false;
        try {
            BackupPersistenceObject backup = backupPersistence.get(backupId);
            if (backup == null) {
                String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("SYSRMAN.ERROR_INVALID_BACKUP_ID"), backupId);
                return ManagerDataResult.errorResult("INVALID_PARAMS", errorMsg);
            }
            isCluster = BackupDbStyleEnum.CLUSTER.getValue().equals(backup.getTargetDbStyle());
            String serverBinDir;
            if (isCluster) {
                PersistenceClusterInfo clusterInfo = clusterPersistence.getClusterInfo(ClusterTypeEnum.RW_CLUSTER, backup.getOwnerId());
                if (clusterInfo == null) {
                    String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR" +
                            ".INVALID_CLUSTER_ID"), backup.getOwnerId());
                    return ManagerDataResult.errorResult("INVALID_PARAMS", errorMsg);
                }
                serverBinDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).getServerBinDir();
            } else {
                serverBinDir = KesDirUtils.getServerBinDir();
            }
            KbbrRepoDir repoDir = KbbrRepoDir.buildByRootDir(backup.getRepoPath()).setUnixDir();
            SysRmanCmdOptions cmdOptions = new SysRmanCmdOptions();
            // JSON output is required because BackupSetParse parses the whole command output.
            cmdOptions.setOutput("json");
            cmdOptions.setConfig(repoDir.getSysRmanConf());
            cmdOptions.setStanza(backup.getStanzaName());
            if (isCluster) {
                // 集群默认设置为远程连接
                RemoteNode node = new RemoteNode();
                node.setHost(backup.getOneDbIp());
                node.setUser(backup.getOsUserName());
                super.connectAndStore(node, log -> {
                });
                // A new RemoteExec and LocalExec are created per call rather than using the
                // injected beans.
                cmdOptions.setExec(new RemoteExec());
            } else {
                cmdOptions.setExec(new LocalExec());
            }
            ExecResult infoResult = sysRmanCmd.info(serverBinDir, cmdOptions);
            ExecResultHandler.handle(infoResult);
            BackupSet backupSet = BackupSetParse.parse(infoResult.getAllContent());
            return ManagerDataResult.success(backupSet);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        } finally {
            super.disconnectSessionOfStore();
        }
    }

    /**
     * 创建sys_backup.conf配置文件
     */
    private void setSysBackupConf(SysBackupConf conf, boolean isRemote, String binDir, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_SET_SYS_BACKUP_CONF");
        Exec exec = isRemote ? remoteExec : localExec;
        LogBuilder log = LogBuilder.build().isShareSession(isRemote).title(action).logCallback(logCallback);
        // setUnixDir makes the resulting path use the Unix form expected on the target host.
        KesDir kesDir = KesDir.buildByBinDir(binDir).setUnixDir();
        logger.info(log.logStart());
        try {
            InputStream sysBackupStream = sysBackupConfManager.newConfig(conf);
            String confPath = kesDir.getSysBackupConfPath();
            ExecResult result = exec.writeFile(sysBackupStream, confPath);
            // Checks isExecOk, not isReturnOk as the command calls do, because this is a file
            // write rather than a command return code.
            if (!result.isExecOk()) {
                logger.info(log.logError());
                throw new ManagerException(result.getAllContent());
            }
            logger.info(log.logSuccess());
        } catch (IOException e) {
            logger.error(e.getMessage());
            throw new ManagerException(e.getMessage());
        }
    }

    /**
     * 初始化定时任务
     */
    private void initSysBackup(boolean isRemote, String binDir, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_INIT");
        Exec exec = isRemote ? remoteExec : localExec;
        LogBuilder log = LogBuilder.build().isShareSession(isRemote).title(action).logCallback(logCallback);
        ExecOptions execOptions = ExecOptions.buildResultCallback(logCallback);
        logger.info(log.content(sysBackupShCmd.getInitCmd(binDir)).logStart());
        ExecResult initResult = sysBackupShCmd.init(binDir, new SysBackupShCmdOptions(exec, execOptions));
        ExecResultHandler.handle(initResult, error -> {
            logger.error(log.content(error).logError());
        });
        logger.info(log.logSuccess());
    }

    /**
     * 删除sys_backup配置文件
     */
    private void removeSysBackupConf(String binDir, boolean isRemote, Consumer<String> logCallback) throws ManagerException {
        // Plain concatenation, so binDir must end with a separator to name a file inside it;
        // /opt/Server/bin/ gives /opt/Server/bin/sys_backup.conf.
        String sysBackupFile = String.format("%s%s", binDir, SYS_BACKUP_CONF);
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_REMOVE_SYS_BACKUP_CONF");
        Exec exec = isRemote ? remoteExec : localExec;
        LogBuilder log = LogBuilder.build().isShareSession(isRemote).title(action).logCallback(logCallback);
        logger.info(log.content(sysBackupFile).logStart());
        // The removal runs on the host chosen by isRemote, so it must match the host that
        // setSysBackupConf wrote to.
        ExecResult rmResult = new UnixCmd(exec).removeFile(sysBackupFile);
        ExecResultHandler.handle(rmResult, error -> {
            logger.error(log.content(error).logError());
        });
        logger.info(log.logSuccess());
    }

    /**
     * 启动sys_backup定时任务
     */
    private void startSysBackup(boolean isRemote, String binDir, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_START_SYSBACKUP");
        Exec exec = isRemote ? remoteExec : localExec;
        LogBuilder log = LogBuilder.build().isShareSession(isRemote).title(action).logCallback(logCallback);
        logger.info(log.logStart());
        ExecResult startResult = sysBackupShCmd.start(binDir, new SysBackupShCmdOptions(exec));
        ExecResultHandler.handle(startResult, error -> {
            logger.error(log.content(error).logError());
        });
        logger.info(log.logSuccess());
    }

    /**
     * 执行全量备份
     */
    private void startFullBackup(boolean isRemote, CreateBackupParams params, Consumer<String> logCallback) throws ManagerException {
        String action =
                ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_ENUM.FULL_BACKUP");
        Exec exec = isRemote ? remoteExec : localExec;
        LogBuilder log = LogBuilder.build().isShareSession(isRemote).title(action).logCallback(logCallback);
        // 执行备份命令
        SysRmanCmdOptions cmdOptions = new SysRmanCmdOptions();
        cmdOptions.setConfig(PathUtils.joinPathForLinux(params.getRepoPath(), "sys_rman.conf"));
        cmdOptions.setStanza(params.getStanzaName());
        cmdOptions.setArchiveCopy(true);
        cmdOptions.setType(BackupTypeEnum.FULL.getValue());
        cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
        cmdOptions.setExec(exec);

        logger.info(log.logStart());
        ExecResult backupResult = sysRmanCmd.backup(params.getSingleBinDir(), cmdOptions);
        ExecResultHandler.handle(backupResult, error -> {
            logger.error(log.content(error).logError());
        });
        logger.info(log.logSuccess());
    }

    /**
     * 停止sys_backup定时任务
     */
    private void stopSysBackup(boolean isRemote, String binDir, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_STOP_SYSBACKUP");
        Exec exec = isRemote ? remoteExec : localExec;
        LogBuilder log = LogBuilder.build().isShareSession(isRemote).title(action).logCallback(logCallback);
        logger.info(log.logStart());
        ExecResult stopResult = sysBackupShCmd.stop(binDir, new SysBackupShCmdOptions(exec));
        ExecResultHandler.handle(stopResult, error -> {
            logger.error(log.content(error).logError());
        });
        logger.info(log.logSuccess());
    }

    /**
     * Removes the repository directory with UnixCmd on the exec chosen by isRemote, logging the
     * path at start and at success; a failed result surfaces as a ManagerException.
     */
    private void removeRepoPath(String repoPath, boolean isRemote, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_REMOVE_REPO_PATH");
        Exec exec = isRemote ? remoteExec : localExec;
        LogBuilder log = LogBuilder.build().isShareSession(isRemote).title(action).logCallback(logCallback);
        logger.info(log.content(repoPath).logStart());
        ExecResult rmResult = new UnixCmd(exec).removeDir(repoPath);
        ExecResultHandler.handle(rmResult, error -> {
            logger.error(log.content(error).logError());
        });
        logger.info(log.content(repoPath).logSuccess());
    }

    /**
     * 持久化备份配置
     */
    private void savePersistenceBackup(CreateBackupParams params) {
        BackupPersistenceObject backup = new BackupPersistenceObject();
        BeanUtils.copyProperties(SysrmanBeanConvert.toSysBackupConf(params), backup);
        backup.setInstanceDataDir(params.getInstanceDataDir());
        backup.setOwnerId(params.getOwnerId());
        backup.setStoreType(params.getStoreType().getValue());
        backup.setScheduled(params.isScheduled());
        backupPersistence.save(backup);
    }

    /**
     * 根据备份参数动态创建action
     */
    private ActionCommander getCreateBackupTaskActionCommander(CreateBackupParams params) {
        boolean isScheduled = params.isScheduled();
        return ActionCommander
                .build(
                        // 配置sys_backup.conf
                        Pair.of(BackupActionEnum.SET_SYS_BACKUP_CONF, true),
                        // 执行init操作
                        Pair.of(BackupActionEnum.CALL_SYS_BACKUP_INIT, true),
                        // 执行start操作
                        Pair.of(BackupActionEnum.CALL_SYS_BACKUP_START, isScheduled)
                );
    }

    /**
     * Checks the path of five OS commands (ip, rm, sed, grep, base64) on the chosen side and keeps
     * only the failures. If only the sed path is wrong, the returned list has one item, and an
     * empty list means all were found.
     */
    private List<CheckItem> checkCmdPath(CreateBackupParams params, boolean isRemote) {
        List<CheckItem> checkItems = new ArrayList<>();
        checkItems.add(sysrmanCheck.checkCmpPath(params.getOsIpCmd(), isRemote));
        checkItems.add(sysrmanCheck.checkCmpPath(params.getOsRmCmd(), isRemote));
        checkItems.add(sysrmanCheck.checkCmpPath(params.getOsSedCmd(), isRemote));
        checkItems.add(sysrmanCheck.checkCmpPath(params.getOsGrepCmd(), isRemote));
        checkItems.add(sysrmanCheck.checkCmpPath(params.getOsBase64Cmd(), isRemote));
        return checkItems.stream().filter(checkItem -> !checkItem.isSuccess()).collect(Collectors.toList());
    }

}
