/*
 * Restores a recorded backup either onto one local database instance or onto a read-write cluster
 * reached through a remote scmd session, and afterwards lets a user confirm the recovery over
 * JDBC. checkRestoreParams runs prechecks before a restore. getRestoreActions and restoreBackup
 * both build their step list with getStoreActionCommander from the same params, so the steps shown
 * to the user match the steps executed. restoreBackup runs four steps in order: copy the data dir,
 * run the sys_rman restore, restart, and wait for recovery. It then reads control data to report a
 * status and stores a restore record. The scmd session opened through the inherited
 * connectScmdAndStore is shared state on the RemoteManager base, and restoreBackup always releases
 * it in its finally block.
 */
package com.mirozo.console.cbb.sysrman.manage;

import com.mirozo.console.cbb.common.action.Action;
import com.mirozo.console.cbb.common.action.ActionCommander;
import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.action.IActionEnum;
import com.mirozo.console.cbb.common.cmd.UnixCmd;
import com.mirozo.console.cbb.common.cmd.UnixCmdOptions;
import com.mirozo.console.cbb.common.deploy.RemoteManager;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.exception.ExecResultHandler;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.jdbc.JdbcTemplate;
import com.mirozo.console.cbb.common.kes.cmd.RepmgrCmd;
import com.mirozo.console.cbb.common.kes.cmd.RepmgrCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.SysControldataCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysControldataOptions;
import com.mirozo.console.cbb.common.kes.cmd.SysMonitorShCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysRmanCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysRmanCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.SysctlCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysctlCmdOptions;
import com.mirozo.console.cbb.common.kes.dir.KbbrRepoDir;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.kes.enums.BackupDbStyleEnum;
import com.mirozo.console.cbb.common.kes.model.KsqlResultParse;
import com.mirozo.console.cbb.common.kes.model.SysControlData;
import com.mirozo.console.cbb.common.kes.model.SysControldataParse;
import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.InstanceTypeEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.persistence.Persistence;
import com.mirozo.console.cbb.common.utils.LogBuilder;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cbb.instance.persistence.InstancePersistence;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.rwcluster.manage.enums.ClusterTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.impl.ClusterConstant;
import com.mirozo.console.cbb.rwcluster.persistence.ClusterPersistence;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.sysrman.SysrmanRestoreManager;
import com.mirozo.console.cbb.sysrman.enums.RestoreActionEnum;
import com.mirozo.console.cbb.sysrman.enums.RestoreTablespaceEnum;
import com.mirozo.console.cbb.sysrman.enums.RestoreTypeEnum;
import com.mirozo.console.cbb.sysrman.model.ConfirmRecoverParams;
import com.mirozo.console.cbb.sysrman.model.RestoreBackupParams;
import com.mirozo.console.cbb.sysrman.model.RestoreResult;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistence;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;
import com.mirozo.console.cbb.sysrman.persistence.RestorePersistenceObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 备份恢复manager
 */
@Service
public class SysrmanRestoreManagerImpl extends RemoteManager implements SysrmanRestoreManager {
    private static final Logger logger = LoggerFactory.getLogger(SysrmanRestoreManagerImpl.class);
    @Autowired
    private SysrmanCheck sysrmanCheck;
    @Autowired
    private BackupPersistence backupPersistence;
    @Autowired
    private Persistence<RestorePersistenceObject> restorePersistence;
    @Autowired
    private InstancePersistence instancePersistence;
    @Autowired
    private ClusterPersistence clusterPersistence;
    /**
     * Runs commands on this host; every helper that takes isRemote picks between this and
     * remoteExec.
     */
    @Autowired
    private Exec localExec;
    /**
     * Runs commands on the cluster node for the cluster path, after restoreBackup has connected
     * the scmd session.
     */
    @Autowired
    private Exec remoteExec;

    @Override
    public ManagerDataResult<List<CheckItem>> checkRestoreParams(RestoreBackupParams params) {
        try {
            List<CheckItem> checkItems = new ArrayList<>();
            BackupPersistenceObject backup = backupPersistence.get(params.getBackupId());
            if (backup == null) {
                String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("SYSRMAN.ERROR_INVALID_BACKUP_ID"), params.getBackupId());
                return ManagerDataResult.errorResult("INVALID_PARAMS", errorMsg);
            }
            // The backup's stored target style alone decides the path; any style other than
            // CLUSTER is handled as a single instance.
            BackupDbStyleEnum backupStyle = BackupDbStyleEnum.fromValue(backup.getTargetDbStyle());
            boolean isCluster = BackupDbStyleEnum.CLUSTER.equals(backupStyle);
            if (isCluster) {
                PersistenceClusterInfo clusterInfo = clusterPersistence.getClusterInfo(ClusterTypeEnum.RW_CLUSTER, backup.getOwnerId());
                if (clusterInfo == null) {
                    String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.INVALID_CLUSTER_ID"), backup.getOwnerId());
                    return ManagerDataResult.errorResult("INVALID_PARAMS",errorMsg);
                }
                // Connects to the node at the backup's recorded IP with the cluster's deploy user
                // and scmd port; log output from the connection is discarded here.
                super.connectScmdAndStore(SysrmanBeanConvert.toScmdRemoteNode(backup.getOneDbIp(), clusterInfo.getDeployUser(), clusterInfo.getScmdPort()), log -> {});
                KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();
                // The stop check uses the server bin dir derived from the cluster's KES dir with
                // Unix separators.
                checkItems.add(sysrmanCheck.checkClusterStop(kesDir.getServerBinDir()));
                if (params.isBackupData()) {
                    // The directory check is added only when the user asked to keep a copy of the
                    // data dir; true marks it as the cluster case.
                    checkItems.add(sysrmanCheck.checkBackupDataDir(params.getBackupDataDir(), true));
                }
            } else {
                // For a single instance, the stop check is keyed by the data dir stored with the
                // backup rather than any cluster config.
                checkItems.add(sysrmanCheck.checkInstanceStop(backup.getSingleDataDir()));
                if (params.isBackupData()) {
                    checkItems.add(sysrmanCheck.checkBackupDataDir(params.getBackupDataDir(), false));
                }
            }
            return ManagerDataResult.success(checkItems);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        } finally {
            super.disconnectSessionOfStore();
        }
    }

    @Override
    public List<ActionLog> getRestoreActions(RestoreBackupParams params) {
        return getStoreActionCommander(params).getActionLogs();
    }

    @Override
    public ManagerDataResult<RestoreResult> restoreBackup(RestoreBackupParams params, Consumer<ActionLog> actionCallback, Consumer<String> logCallback){
        try {
            // Built before the backup lookup so the step flags (backup data, restart) come from
            // params before anything runs.
            ActionCommander actionCommander = getStoreActionCommander(params);
            BackupPersistenceObject backup = backupPersistence.get(params.getBackupId());
            if (backup == null) {
                String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("SYSRMAN.ERROR_INVALID_BACKUP_ID"), params.getBackupId());
                return ManagerDataResult.errorResult("INVALID_PARAMS", errorMsg);
            }
            RestoreResult restoreResult = new RestoreResult();
            BackupDbStyleEnum backupStyle = BackupDbStyleEnum.fromValue(backup.getTargetDbStyle());
            boolean isCluster = BackupDbStyleEnum.CLUSTER.equals(backupStyle);
            if (isCluster) {
                PersistenceClusterInfo clusterInfo = clusterPersistence.getClusterInfo(ClusterTypeEnum.RW_CLUSTER, backup.getOwnerId());
                if (clusterInfo == null) {
                    String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.INVALID_CLUSTER_ID"), backup.getOwnerId());
                    return ManagerDataResult.errorResult("INVALID_PARAMS",errorMsg);
                }
                // Opens and stores the remote session that the remoteExec-based steps below run
                // over; the finally block disconnects it.
                super.connectScmdAndStore(SysrmanBeanConvert.toScmdRemoteNode(backup.getOneDbIp(), clusterInfo.getDeployUser(), clusterInfo.getScmdPort()), logCallback);
                // This bin dir is used for the recovery polling and the final state and status
                // checks on the cluster node.
                String binDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir().getServerBinDir();
                // Each step is registered in the commander with an enable flag, for example
                // BACKUP_DATA_DIR with params.isBackupData(). The cluster path uses
                // doRemoteAction, while the single path below uses doAction.
                Action.doRemoteAction(RestoreActionEnum.BACKUP_DATA_DIR, actionCommander, actionCallback,
                        action -> backupDataDir(true, clusterInfo.getDataDir(), params.getBackupDataDir(), logCallback));
                Action.doRemoteAction(RestoreActionEnum.CALL_SYS_RMAN_RESTORE, actionCommander, actionCallback,
                        action -> restoreBackup(true, binDir, backup, params, clusterInfo.getDataDir(), logCallback));
                Action.doRemoteAction(RestoreActionEnum.RESTART_INSTANCE, actionCommander, actionCallback,
                        action -> startCluster(clusterInfo, logCallback));
                // Polls every 3 seconds and always sleeps once before the first check. The wait
                // ends when checkRecovering returns false, which also happens when ksql itself
                // fails. It connects as the repmgr user on the cluster's database port.
                Action.doRemoteAction(RestoreActionEnum.WAIT_RECOVERY_FINISH, actionCommander, actionCallback,
                        action -> {
                            logCallback.accept(action.getName());
                            do {
                                sleep(3000);
                            }while (checkRecovering(binDir, ClusterConstant.REPMGR_DB_USER, clusterInfo.getDbPort(), true, logCallback));
                        });
                // RECOVERED takes precedence; only when control data shows no archive recovery is
                // the service status used to choose START or STOP.
                boolean isArchiveRecovery = isInArchiveRecoveryState(binDir, clusterInfo.getDataDir(), true, logCallback);
                if (isArchiveRecovery) {
                    restoreResult.setInstanceStatus(InstanceStatusEnum.RECOVERED);
                } else {
                    if (isStartCluster(binDir, logCallback)) {
                        restoreResult.setInstanceStatus(InstanceStatusEnum.START);
                    } else {
                        restoreResult.setInstanceStatus(InstanceStatusEnum.STOP);
                    }
                }
            } else {
                // The single-instance path uses the local server bin dir and localExec for every
                // step.
                String binDir = KesDirUtils.getServerBinDir();
                Action.doAction(RestoreActionEnum.BACKUP_DATA_DIR, actionCommander, actionCallback,
                        action -> backupDataDir(false, backup.getSingleDataDir(), params.getBackupDataDir(), logCallback));
                Action.doAction(RestoreActionEnum.CALL_SYS_RMAN_RESTORE, actionCommander, actionCallback,
                        action -> restoreBackup(false, binDir, backup, params, backup.getSingleDataDir(), logCallback));
                Action.doAction(RestoreActionEnum.RESTART_INSTANCE, actionCommander, actionCallback,
                        action -> startInstance(backup.getSingleDataDir(), logCallback));
                // Same 3-second polling as the cluster path, but local and with the database user
                // and port stored on the backup.
                Action.doAction(RestoreActionEnum.WAIT_RECOVERY_FINISH, actionCommander, actionCallback,
                        action -> {
                            logCallback.accept(action.getName());
                            do {
                                sleep(3000);
                            }while (checkRecovering(binDir, backup.getSingleDbUser(), backup.getSingleDbPort(), false, logCallback));
                        });
                boolean isArchiveRecovery = isInArchiveRecoveryState(binDir, backup.getSingleDataDir(), false, logCallback);
                if (isArchiveRecovery) {
                    restoreResult.setInstanceStatus(InstanceStatusEnum.RECOVERED);
                } else {
                    if (isStartInstance(backup.getSingleDataDir(), logCallback)) {
                        restoreResult.setInstanceStatus(InstanceStatusEnum.START);
                    } else {
                        restoreResult.setInstanceStatus(InstanceStatusEnum.STOP);
                    }
                }
            }
            // Reached only after every enabled step and the status reads succeed, so a failed
            // restore leaves no restore record.
            savePersistenceRestore(backup, params);
            return ManagerDataResult.success(restoreResult);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        } finally {
            // Runs on every exit, including early error returns and the single-instance path where
            // no session was opened.
            super.disconnectSessionOfStore();
        }
    }

    @Override
    public ManagerResult confirmRecover(ConfirmRecoverParams params, Consumer<String> logCallback) {
        String host;
        String port;
        if (InstanceTypeEnum.RW_CLUSTER.equals(params.getInstanceType())) {
            PersistenceClusterInfo clusterInfo = clusterPersistence.getClusterInfo(ClusterTypeEnum.RW_CLUSTER, params.getInstanceId());
            if (clusterInfo == null) {
                String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.INVALID_CLUSTER_ID"), params.getInstanceId());
                logger.error(errorMsg);
                return ManagerResult.error("INVALID_PARAMS",errorMsg);
            }
            // Uses the host of the first cluster node; an empty node list would throw here.
            host = clusterInfo.getClusterNodes().get(0).getNodeHost();
            port = clusterInfo.getDbPort();
        } else {
            PersistenceInstance instance = instancePersistence.getInstanceById(params.getInstanceId()).orElse(null);
            if (instance == null) {
                String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("INSTANCE.ERROR.NOT_FOUND"), params.getInstanceId());
                logger.error(errorMsg);
                return ManagerResult.error("INVALID_PARAMS",errorMsg);
            }
            // Single instances are reached over loopback, so the instance must run on this host.
            host = "127.0.0.1";
            port = instance.getPort();
        }
        // Credentials are checked against the database named test before any resume call is sent;
        // a failure returns a user/password error.
        boolean isValid = JdbcTemplate.isValidUsernameAndPassword(host, port, "test", params.getUser(), params.getPassword());
        if (!isValid) {
            return ManagerResult.error("INVALID_PARAMS",ResourceBundleUtils.getI18nStr("COMMON.ERROR.USER_PASSWORD_ERROR"));
        }
        String confirmSql = "SELECT sys_wal_replay_resume()";
        boolean isFinish = false;
        // The exception message is logged at info level and treated as the end of the loop; there
        // is no other exit and no retry limit.
        while (!isFinish) {
            sleep(2000);
            try {
                logCallback.accept(confirmSql + "\n");
                logger.info(confirmSql);
                JdbcTemplate.execSql(host, port, "test", params.getUser(), params.getPassword(), confirmSql);
            } catch (SQLException e) {
                logger.info(e.getMessage());
                isFinish = true;
            }
        }
        return ManagerResult.success();
    }

    /**
     * 备份数据目录
     * @param dataDir 待备份数据目录
     * @param backupDataDir 指定备份目录
     */
    private void backupDataDir(boolean isRemote, String dataDir, String backupDataDir, Consumer<String> logCallback) {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.RESTORE_ACTION_ENUM.BACKUP_DATA_DIR");
        LogBuilder log = LogBuilder.build().title(action).logCallback(logCallback);
        logger.info(log.content(String.format("%s -> %s", dataDir, backupDataDir)).logStart());
        Exec exec = isRemote ? remoteExec : localExec;
        UnixCmd cmd = new UnixCmd(exec);
        String source = String.format("%s/.", dataDir);
        String target = backupDataDir;
        // Only the remote command gets quoted arguments; the local command receives the paths
        // exactly as given.
        if (isRemote) {
            source = quoteShellArg(source);
            target = quoteShellArg(target);
        }
        cmd.exec(new String[]{"cp", "-r", source, target}, new UnixCmdOptions());
        logger.info(log.logSuccess());
    }

    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\''. For example,
     * it's becomes 'it'\''s', which a POSIX shell reads back as one word.
     */
    private static String quoteShellArg(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * 恢复备份
     */
    private void restoreBackup(boolean isRemote, String binDir, BackupPersistenceObject po, RestoreBackupParams params, String dataDir, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_RESTORE");
        // The sys_rman config is taken from the backup's repository root, not from the target
        // instance.
        String confPath = KbbrRepoDir.buildByRootDir(po.getRepoPath()).getSysRmanConf();
        LogBuilder log = LogBuilder.build().title(action).logCallback(logCallback);
        logger.info(log.content(confPath).logStart());
        Exec exec = isRemote ? remoteExec : localExec;

        SysRmanCmdOptions options = new SysRmanCmdOptions();
        options.setConfig(confPath);
        options.setStanza(po.getStanzaName());
        // Delta mode is enabled only when the data dir already exists on the target host, checked
        // through the same exec as the restore.
        ExecResult checkDataDirResult = new UnixCmd(exec).isExistPath(dataDir);
        if(checkDataDirResult.isReturnOk()){
            options.setDelta(true);
        }
        // 指定集恢复
        if (RestoreTypeEnum.SET.equals(params.getRestoreType())) {
            options.setSet(params.getSet());
        }
        // 指定时间点恢复
        if (RestoreTypeEnum.TIME.equals(params.getRestoreType())) {
            options.setType("time");
            options.setTarget(params.getTime());
        }
        // A transaction restore sets both an xid target and the backup set. Restore types not
        // matched by these three branches add no set or target options.
        if (RestoreTypeEnum.TRANSACTION.equals(params.getRestoreType())) {
            options.setType("xid");
            options.setTarget(params.getXid());
            options.setSet(params.getSet());
        }
        // SINGLE maps one tablespace as name=dir; for example, ts1 and /new give "ts1=/new". ALL
        // redirects every tablespace to the one directory.
        if (RestoreTablespaceEnum.SINGLE.equals(params.getRestoreTablespace())) {
            options.setTablespaceMap(String.format("%s=%s", params.getTablespaceName(), params.getRedirectDir()));
        }
        if (RestoreTablespaceEnum.ALL.equals(params.getRestoreTablespace())) {
            options.setTablespaceMapAll(params.getRedirectDir());
        }
        // Streams sys_rman output to the caller as it is produced.
        options.getExecOption().setResultCallback(logCallback);
        ExecResult result = new SysRmanCmd(exec).restore(binDir, options);
        // Failures go to ExecResultHandler with a logger for the error text; success is logged
        // only after it returns.
        ExecResultHandler.handle(result, error -> logger.error(log.content(error).logError()));
        logger.info(log.content(confPath).logSuccess());
    }

    /**
     * Starts the instance locally with sys_ctl on the given data dir; this is used only for the
     * single-instance path.
     */
    private void startInstance(String dataDir, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_START_INSTANCE");
        String binDir = KesDirUtils.getServerBinDir();
        LogBuilder log = LogBuilder.build().title(action).logCallback(logCallback);
        logger.info(log.content(dataDir).logStart());
        SysctlCmd sysctlCmd = new SysctlCmd(localExec);
        ExecResult result = sysctlCmd.start(binDir, dataDir);
        ExecResultHandler.handle(result, error -> logger.error(log.content(error).logError()));
        logger.info(log.content(dataDir).logSuccess());
    }

    /**
     * Starts the cluster by running the monitor script from the node's server bin dir over
     * remoteExec.
     */
    private void startCluster(PersistenceClusterInfo clusterInfo, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_START_CLUSTER");
        KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();
        LogBuilder log = LogBuilder.build().title(action).logCallback(logCallback);
        logger.info(log.logStart());
        SysMonitorShCmd cmd = new SysMonitorShCmd(remoteExec);
        ExecResult result = cmd.start(kesDir.getServerBinDir());
        ExecResultHandler.handle(result, error -> logger.error(log.content(error).logError()));
        logger.info(log.logSuccess());
    }

    /**
     * 是否启动实例
     * @param dataDir 数据目录
     */
    private boolean isStartInstance(String dataDir, Consumer<String> logCallback) {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_GET_STATUS");
        logger.info(action);
        logCallback.accept(action);
        String binDir = KesDirUtils.getServerBinDir();
        SysctlCmdOptions cmdOptions = new SysctlCmdOptions();
        cmdOptions.getExecOption().setResultCallback(logCallback);
        cmdOptions.getExecOption().setCallbackCmd(true);
        cmdOptions.setKingbaseData(dataDir);
        ExecResult result = new SysctlCmd(localExec).status(binDir, cmdOptions);
        return result.isReturnOk();
    }

    /**
     * 是否启动集群
     */
    private boolean isStartCluster(String binDir, Consumer<String> logCallback) {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_GET_STATUS");
        logger.info(action);
        logCallback.accept(action);
        RepmgrCmdOptions cmdOptions = new RepmgrCmdOptions();
        cmdOptions.getExecOption().setResultCallback(logCallback);
        ExecResult result = new RepmgrCmd(remoteExec).serviceStatus(binDir, cmdOptions);
        return result.isReturnOk();
    }

    /**
     * 是否恢复中
     * @param dataDir 数据目录
     */
    private boolean isInArchiveRecoveryState(String binDir, String dataDir, boolean isRemote, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_GET_CLUSTER_STATE");
        LogBuilder log = LogBuilder.build().title(action).logCallback(logCallback);
        logger.info(log.content(dataDir).logStart());
        Exec exec = isRemote ? remoteExec : localExec;
        SysControldataOptions options = new SysControldataOptions();
        options.getExecOption().setCallbackCmd(true);
        options.getExecOption().setResultCallback(logCallback);
        // Forces an English locale so the output labels match what SysControldataParse reads.
        options.getExecOption().getEnvironment().put("LANG", "en_US.UTF-8");
        options.setKingbaseData(dataDir);
        ExecResult result = new SysControldataCmd(exec).call(binDir, options);
        ExecResultHandler.handle(result, error -> logger.error(log.content(error).logError()));
        SysControlData controlData = SysControldataParse.parse(result.getContent());
        return controlData.isInArchiveRecovery();
    }

    /**
     * 是否在恢复中
     */
    private boolean checkRecovering(String binDir, String dbUser, String dbPort, boolean isRemote, Consumer<String> logCallback) {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_CHECK_RECOVER_FINISH");
        logCallback.accept(action + "\n");
        logger.info(action);
        Exec exec = isRemote ? remoteExec : localExec;
        String checkSql = "SELECT sys_is_wal_replay_paused()";
        // The remote exec gets the SQL wrapped in single quotes so it stays one shell word;
        // locally it is already a single argument.
        if (isRemote) {
            checkSql = String.format("'%s'", checkSql);
        }
        UnixCmdOptions cmdOptions = new UnixCmdOptions();
        cmdOptions.getExecOption().setCallbackCmd(true);
        cmdOptions.getExecOption().setSuccessCallback(logCallback);
        // Runs ksql from binDir against the test database with the given user and port; the
        // success callback receives its output.
        ExecResult result = new UnixCmd(exec).exec(new String[]{String.format("%s/ksql", binDir), "-U", dbUser, "-p", dbPort, "-d", "test", "-c", checkSql}, cmdOptions);
        if (!result.isReturnOk()) {
            return false;
        }
        return KsqlResultParse.parseSysIsWalReplayPausedFalse(result.getContent());
    }

    /**
     * Writes one restore record whose set and target fields mirror the options restoreBackup
     * passed to sys_rman for the same restore type.
     */
    private void savePersistenceRestore(BackupPersistenceObject backup, RestoreBackupParams params) {
        RestorePersistenceObject po = new RestorePersistenceObject();
        po.setBackupId(backup.getId());
        po.setBackupDir(backup.getRepoPath());
        po.setInstanceId(backup.getOwnerId());
        // Data dir, user and port are always taken from the backup's single-instance fields, on
        // both the single and cluster paths.
        po.setDataDir(backup.getSingleDataDir());
        po.setRestoreType(params.getRestoreType().getValue());
        po.setDbUser(backup.getSingleDbUser());
        po.setDbPort(backup.getSingleDbPort());
        // 指定集恢复
        if (RestoreTypeEnum.SET.equals(params.getRestoreType())) {
            po.setRestoreSet(params.getSet());
        }
        // 指定时间点恢复
        if (RestoreTypeEnum.TIME.equals(params.getRestoreType())) {
            po.setRestoreTarget(params.getTime());
        }
        // 指定事务恢复
        if (RestoreTypeEnum.TRANSACTION.equals(params.getRestoreType())) {
            po.setRestoreTarget(params.getXid());
            po.setRestoreSet(params.getSet());
        }
        restorePersistence.save(po);
    }

    /**
     * 获取恢复流程
     * @param params 恢复参数
     * @return 流程
     */
    private ActionCommander getStoreActionCommander(RestoreBackupParams params) {
        return ActionCommander.build(
                Pair.<IActionEnum, Boolean>of(RestoreActionEnum.BACKUP_DATA_DIR, params.isBackupData()),
                Pair.<IActionEnum, Boolean>of(RestoreActionEnum.CALL_SYS_RMAN_RESTORE, true),
                Pair.<IActionEnum, Boolean>of(RestoreActionEnum.RESTART_INSTANCE, params.isRestart()),
                // 等待实例恢复结束，仅在开启重启时执行
                Pair.<IActionEnum, Boolean>of(RestoreActionEnum.WAIT_RECOVERY_FINISH, params.isRestart())
        );
    }

    /**
     * An interrupt only cuts the current sleep short; the interrupt is swallowed and the calling
     * loop carries on.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {}
    }
}
