package com.mirozo.console.cbb.rwcluster.manage.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.jcraft.jsch.Session;
import com.mirozo.console.cbb.common.action.Action;
import com.mirozo.console.cbb.common.action.ActionCommander;
import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.cmd.UnixCmd;
import com.mirozo.console.cbb.common.deploy.RemoteManager;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.exception.ExecResultHandler;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.exception.UnKnowException;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecOptions;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.exec.remote.RemoteExec;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.cmd.KBchkShCmd;
import com.mirozo.console.cbb.common.kes.cmd.KBchkShCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.KbhaCmd;
import com.mirozo.console.cbb.common.kes.cmd.KbhaCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.RepmgrCmd;
import com.mirozo.console.cbb.common.kes.cmd.RepmgrCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.RepmgrShCmd;
import com.mirozo.console.cbb.common.kes.cmd.RepmgrShCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.SysControldataCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysControldataOptions;
import com.mirozo.console.cbb.common.kes.cmd.SysMonitorShCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysMonitorShCmdOptions;
import com.mirozo.console.cbb.common.kes.conf.AllNodesToolsConf;
import com.mirozo.console.cbb.common.kes.conf.EsRepConf;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConf;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConfigConf;
import com.mirozo.console.cbb.common.kes.dir.KesDataDir;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.kes.enums.ArchiveModeEnum;
import com.mirozo.console.cbb.common.kes.enums.FlagEnum;
import com.mirozo.console.cbb.common.kes.enums.IPTypeEnum;
import com.mirozo.console.cbb.common.kes.model.KsqlResultParse;
import com.mirozo.console.cbb.common.kes.model.RepmgrClusterNode;
import com.mirozo.console.cbb.common.kes.model.RepmgrClusterNodeParse;
import com.mirozo.console.cbb.common.kes.model.RepmgrServiceStatus;
import com.mirozo.console.cbb.common.kes.model.RepmgrServiceStatusParse;
import com.mirozo.console.cbb.common.kes.model.SysControlData;
import com.mirozo.console.cbb.common.kes.model.SysControldataParse;
import com.mirozo.console.cbb.common.model.FutureTask;
import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.persistence.Persistence;
import com.mirozo.console.cbb.common.utils.JsonUtils;
import com.mirozo.console.cbb.common.utils.LogBuilder;
import com.mirozo.console.cbb.common.utils.NetworkUtils;
import com.mirozo.console.cbb.common.utils.NioZipUtil;
import com.mirozo.console.cbb.common.utils.PathUtils;
import com.mirozo.console.cbb.common.utils.RegexUtils;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.rwcluster.conf.ConfFileManager;
import com.mirozo.console.cbb.rwcluster.manage.ChangeSystem;
import com.mirozo.console.cbb.rwcluster.manage.ClusterCheck;
import com.mirozo.console.cbb.rwcluster.manage.RWClusterManager;
import com.mirozo.console.cbb.rwcluster.manage.enums.ActionEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.BmjFlagEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.CheckStatusEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.RwClusterAutoStatusEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterChangeItem;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;
import com.mirozo.console.cbb.rwcluster.manage.model.DBInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.KBCheckItemGroup;
import com.mirozo.console.cbb.rwcluster.manage.model.NetworkCardInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.SysWalInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.SystemInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterChagenPasswordParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterConfigDetail;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNodeDetail;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterParam;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterRegisterParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterRepmgrInfo;
import com.mirozo.console.cbb.rwcluster.persistence.ClusterPersistence;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterNode;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cbb.sysrman.persistence.RestorePersistenceObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds no per-call data in fields: besides the logger and the injected beans, the fields are the
 * final executor and the command wrappers built on it. Methods that loop over a cluster's nodes
 * connect, act on and disconnect each node in turn rather than holding several sessions at once.
 */
@Service
public class RWClusterManagerImpl extends RemoteManager implements RWClusterManager {
	private static final Logger logger = LoggerFactory.getLogger(RWClusterManagerImpl.class);

	/**
	 * Renders a RepmgrConfigConf into an upload stream with newConfig and reads the remote file
	 * back with getConfFile(serverDir), whose result is cast to RepmgrConfigConf; the other three
	 * ConfFileManager fields follow the same pattern for their own file kinds.
	 */
	@Autowired
	private ConfFileManager repmgrConfigConfManager;
	/**
	 * Handles RepmgrConf the same way; the RepmgrConf read back also supplies the data directory
	 * through which the EsRepConf file is located.
	 */
	@Autowired
	private ConfFileManager repmgrConfManager;
	/**
	 * Handles AllNodesToolsConf, rendered during deployment, conversion and expansion, and read
	 * from the primary during expansion.
	 */
	@Autowired
	private ConfFileManager allNodesToolsConfManager;
	/**
	 * Handles EsRepConf; unlike the other three it is addressed by the data directory rather than
	 * the server directory.
	 */
	@Autowired
	private ConfFileManager esRepConfManager;

	/**
	 * Source of the individual CheckItem results that checkDeployCluster collects; all but the
	 * connection and scmd checks are queued as FutureTasks.
	 */
	@Autowired
	private ClusterCheck clusterCheck;
	/**
	 * Applies host changes for changeSystem and closeFirewall, which connect as root over SSH
	 * before calling it.
	 */
	@Autowired
	private ChangeSystem changeSystem;

	/**
	 * Persists cluster records: save in registerCluster, update after a real switchover and when
	 * setRemoteParam receives a synchronous value.
	 */
	@Autowired
	private ClusterPersistence clusterPersistence;
	/**
	 * Looked up by cluster id in getClusterInfo; a record with a non-blank db user makes that
	 * method probe the primary for archive-recovery state.
	 */
	@Autowired
	private Persistence<RestorePersistenceObject> restorePersistence;
	/**
	 * Single executor behind every command wrapper below, and also used directly for writeFile,
	 * readFile and exec calls. In this class commands on it are issued after a connect...AndStore
	 * call has set up a node, except where an ExecOptions built from an explicit Session is
	 * passed, as in chmodRootArping.
	 */
	private final Exec remoteExec = new RemoteExec();
	/**
	 * Each wrapper takes the shared executor at construction and needs no per-call setup; per-call
	 * settings travel in option objects such as RepmgrCmdOptions, RepmgrShCmdOptions and
	 * SysMonitorShCmdOptions.
	 */
	private final RepmgrShCmd repmgrShCmd = new RepmgrShCmd(remoteExec);
	private final RepmgrCmd repmgrCmd = new RepmgrCmd(remoteExec);
	private final SysMonitorShCmd sysMonitorShCmd = new SysMonitorShCmd(remoteExec);
	private final KbhaCmd kbhaCmd = new KbhaCmd(remoteExec);
	private final KBchkShCmd kBchkShCmd = new KBchkShCmd(remoteExec);
	private final UnixCmd unixCmd = new UnixCmd(remoteExec);


	/**
	 * Copies the local server archive to deployDir joined with the archive's file name, e.g.
	 * deployDir /opt/cluster and db.zip give /opt/cluster/db.zip. When a path with that name
	 * already exists the upload is skipped and the step finishes at once, so a repeated
	 * UPLOAD_DB_ZIP step does not send the archive again. A write with isExecOk false becomes a
	 * ManagerException naming the file.
	 */
	private void uploadDbZip(File dbZipFile, String deployDir, Consumer<String> logCallback) throws ManagerException {
		String actionName = ResourceBundleUtils.getI18nStr("LOG.UPLOAD_DB_ZIP");
		String targetPath = String.format("%s/%s", deployDir, dbZipFile.getName());
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, targetPath, logCallback));

		ExecResult existResult = unixCmd.isExistPath(targetPath);
		if (existResult.isReturnOk()) {
			logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, "已经存在", logCallback));
			return;
		}


		ExecResult result = remoteExec.writeFile(dbZipFile, targetPath);
		if (!result.isExecOk()) {
			String errMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr("LOG.UPLOAD_FILE_FAIL"), dbZipFile.getName());
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, errMsg, logCallback));
			throw new ManagerException(errMsg);
		}

		logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, targetPath, logCallback));
	}

	/**
	 * Unpacks the uploaded archive into deployDir/Server. The old Server directory is removed
	 * first so files from an earlier attempt cannot mix with the fresh copy; the result of that
	 * removal is not examined. When the archive itself holds a top-level Server folder, its
	 * content lands one level too deep and the final step lifts it up.
	 */
	private void unzipDbZip(File dbZipFile, String deployDir, Consumer<String> logCallback) throws ManagerException {
		String actionName = ResourceBundleUtils.getI18nStr("LOG.UNZIP_DB_ZIP");
		String zipFilePath = String.format("%s/%s", deployDir, dbZipFile.getName());
		String serverPath = String.format("%s/Server", deployDir);
		unixCmd.exec(String.format("rm -rf %s", serverPath));
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, zipFilePath, logCallback));
		ExecResult result = unixCmd.unzipFile(zipFilePath, serverPath);
		ExecResultHandler.handle(result, err -> {
			String errorText = String.format("%s: %s", zipFilePath, ResourceBundleUtils.getI18nStr("LOG.UNZIP_FILE_FAIL"));
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, errorText, logCallback));
		});

		logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, zipFilePath, logCallback));

		// Example: an archive whose entries start with Server/bin unpacks to
		// deployDir/Server/Server/bin; the mv below moves bin and its siblings up to
		// deployDir/Server/bin, and rmdir then removes the emptied inner Server directory. Because
		// of the &&, rmdir runs only when mv succeeds.
		String multiServerPath = String.format("%s/Server", serverPath);
		ExecResult existResult = unixCmd.isExistPath(multiServerPath);
		if (existResult.isReturnOk()) {
			unixCmd.exec(String.format("mv %s/* %s && rmdir %s", multiServerPath, serverPath, multiServerPath));
		}
	}

	/**
	 * Removes the uploaded archive at deployDir/<archive name> after a node has been created or
	 * expanded. A failed removal is only logged and never thrown, so node creation still reports
	 * success. The no-op callbacks keep these messages out of the caller's progress log; they
	 * reach the logger only.
	 */
	private void deleteDBZip(File dbZipFile, String deployDir) {
		String actionName = ResourceBundleUtils.getI18nStr("LOG.DELETE_DB_ZIP");
		String targetPath = String.format("%s/%s", deployDir, dbZipFile.getName());
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, targetPath, log -> {
		}));

		ExecResult result = unixCmd.removeFile(targetPath);
		if (!result.isReturnOk()) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, result.getAllContent(), log -> {
			}));
		}


		logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, targetPath, log -> {
		}));
	}

	/**
	 * Puts the license file into the server bin directory under ClusterConstant.LICENSE_FILE_NAME.
	 * The target path is plain concatenation with no separator, so binDir must already end with
	 * one; deployClusterNode passes the result of getServerBinDir() here. A write whose isReturnOk
	 * is false becomes a ManagerException naming the file.
	 */
	private void uploadLicenseFile(File licenseFile, String binDir, Consumer<String> logCallback) throws ManagerException {
		String actionName = ActionEnum.UPLOAD_LICENSE_FILE.getName();
		String targetPath = String.format("%s%s", binDir, ClusterConstant.LICENSE_FILE_NAME);
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, targetPath, logCallback));

		ExecResult result = remoteExec.writeFile(licenseFile, targetPath);
		if (!result.isReturnOk()) {
			String errMsg = String.format("%s:%s", licenseFile.getName(), ResourceBundleUtils.getI18nStr("LOG.UPLOAD_FILE_FAIL"));
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, errMsg, logCallback));
			throw new ManagerException(errMsg);
		}

		logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, targetPath, logCallback));
	}

	/**
	 * Renders the node's RepmgrConfigConf and writes it to the path KesClusterDir derives from the
	 * server directory. A failed write and an IOException from rendering or writing both surface
	 * as a ManagerException carrying the message, after an error line goes to the logger and the
	 * callback.
	 */
	private void updateRepmgrConfigConf(String kesDir, RepmgrConfigConf repmgrConfigConf, Consumer<String> logCallback)
			throws ManagerException {
		String actionName = ActionEnum.UPDATE_REPMGR_CONF.getName();
		try {
			InputStream repmgrConfigStream = repmgrConfigConfManager.newConfig(repmgrConfigConf);
			String confPath = KesClusterDir.getRepmgrConfigConfPath(kesDir);
			logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, confPath, logCallback));

			ExecResult result = remoteExec.writeFile(repmgrConfigStream, confPath);
			if (!result.isReturnOk()) {
				logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, result.getAllContent(), logCallback));
				throw new ManagerException(result.getAllContent());
			}
			logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, confPath, logCallback));
		} catch (IOException e) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, e.getMessage(), logCallback));
			throw new ManagerException(e.getMessage());
		}
	}

	/**
	 * Sets root-owned setuid bits: chmod u+s on ipDir/ip, and chown root:root plus chmod u+s on
	 * arpingDir/arping, so the deploy user can run both with root rights. A root login is needed:
	 * a root deploy user reuses its own password, otherwise a root password must be set or the
	 * code "no_chmod_root_arping_error" is thrown before connecting. The commands run on a
	 * separate root SSH session passed through ExecOptions, not on the stored scmd session, and
	 * that session is closed in finally.
	 */
	private void chmodRootArping(String arpingDir, String ipDir, ClusterNode nodeParams, Consumer<String> logCallback)
			throws ManagerException {
		if (!ClusterConstant.ROOT_USER.equals(nodeParams.getNodeUser())) {
			if (StringUtils.isBlank(nodeParams.getRootPassword())) {
				throw new ManagerException("no_chmod_root_arping_error", "");
			}
		}

		Session session = rootConnectSSH(nodeParams);
		try {
			ExecOptions execOptions = ExecOptions.buildLocalSession(session);

			String chmodIp = String.format("chmod u+s %s/ip", ipDir);
			remoteExec.exec(chmodIp, execOptions);


			String chmodArping = String.format("chown root:root %s/arping;chmod u+s %s/arping", arpingDir, arpingDir);
			ExecResult result = remoteExec.exec(chmodArping, execOptions);
			ExecResultHandler.handle(result, logger::error);
		} finally {
			if (session.isConnected()) {
				session.disconnect();
			}
		}
	}

	/**
	 * Creates the etc directory under the server directory with mkdirs; when isReturnOk is false a
	 * ManagerException with the command's error output is thrown. Every step list here places
	 * CREATE_ETC_DIR before UPDATE_REPMGR_CONF, and getRemoteClusterParam and setParamsToConf both
	 * work with files under kesDir/etc.
	 */
	private void mkKesEtcDir(String kesDir, Consumer<String> logCallback) throws ManagerException {
		String actionName = ActionEnum.CREATE_ETC_DIR.getName();
		String kesEtcDir = KesClusterDir.getKesEtcDir(kesDir);
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, kesEtcDir, logCallback));
		// 创建目录
		ExecResult mkdirResult = unixCmd.mkdirs(kesEtcDir);
		if (!mkdirResult.isReturnOk()) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, mkdirResult.getErrorContent(), logCallback));
			throw new ManagerException(mkdirResult.getErrorContent());
		}

		logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, kesEtcDir, logCallback));
	}

	/**
	 * Creates the archive directory when the archive mode is not ALWAYS and a path is given; with
	 * ALWAYS or a blank path it does nothing. A mkdirs failure is logged but not thrown, so
	 * deployment carries on. It is not an ActionEnum step, so it leaves no action log entry and
	 * runs on every deploy attempt that reaches it.
	 */
	private void mdArchiveDir(RWClusterDeployParams deployParams) {
		String archiveMode = deployParams.getArchiveMode();
		String archivePath = deployParams.getArchivePath();
		if (ArchiveModeEnum.ALWAYS.getValue().equals(archiveMode) || StringUtils.isBlank(archivePath)) {
			return;
		}

		String actionName = "创建archive目录";
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, archivePath, log -> {
		}));

		ExecResult result = unixCmd.mkdirs(archivePath);
		if (!result.isReturnOk()) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, result.getErrorContent(), log -> {
			}));
		}

		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, archivePath, log -> {
		}));
	}

	/**
	 * Same render-and-write flow as updateRepmgrConfigConf, for RepmgrConf, except that the write
	 * counts as failed only when isExecOk is false.
	 */
	private void updateRepmgrConf(String kesDir, RepmgrConf repmgrConf, Consumer<String> logCallback)
			throws ManagerException {
		String actionName = ActionEnum.UPDATE_REPMGR_CONF.getName();
		try {
			InputStream repmgrStream = repmgrConfManager.newConfig(repmgrConf);
			String confPath = KesClusterDir.getRepmgrConfPath(kesDir);
			logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, confPath, logCallback));

			ExecResult result = remoteExec.writeFile(repmgrStream, confPath);
			if (!result.isExecOk()) {
				logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, result.getAllContent(), logCallback));
				throw new ManagerException(result.getAllContent());
			}

			logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, confPath, logCallback));
		} catch (IOException e) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, e.getMessage(), logCallback));
			throw new ManagerException(e.getMessage());
		}
	}


	/**
	 * Same render-and-write flow for AllNodesToolsConf, written to the path KesClusterDir derives
	 * from the server directory.
	 */
	private void updateAllNodesToolsConf(String kesDir, AllNodesToolsConf allNodesToolsConf, Consumer<String> logCallback)
			throws ManagerException {
		String actionName = ActionEnum.UPDATE_ALL_NODES_TOOLS_CONF.getName();
		try {
			InputStream allNodesConfStream = allNodesToolsConfManager.newConfig(allNodesToolsConf);
			String confPath = KesClusterDir.getAllNodesToolsConfPath(kesDir);
			logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, confPath, logCallback));

			ExecResult result = remoteExec.writeFile(allNodesConfStream, confPath);
			if (!result.isExecOk()) {
				logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, result.getAllContent(), logCallback));
				throw new ManagerException(result.getAllContent());
			}
			logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, confPath, logCallback));
		} catch (IOException e) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, e.getMessage(), logCallback));
			throw new ManagerException(e.getMessage());
		}
	}

	/**
	 * Runs the initdb action of the shell wrapper from the server bin directory with the database
	 * password and WAL directory; createWitnessNode passes an empty waldir.
	 * KesDir.buildByServerDir(...).setUnixDir() is the pattern used throughout this class to
	 * derive the bin directory from the server directory.
	 */
	private void initDb(String serverDir, String dbPassword, String waldir, Consumer<String> logCallback) throws ManagerException {
		String actionName = ActionEnum.REPMGR_INITDB.getName();

		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, logCallback));
		RepmgrShCmdOptions cmdOptions = new RepmgrShCmdOptions();
		cmdOptions.setPassword(dbPassword);
		cmdOptions.setWaldir(waldir);
		KesDir kesDir = KesDir.buildByServerDir(serverDir).setUnixDir();
		ExecResult result = repmgrShCmd.initdb(kesDir.getServerBinDir(), cmdOptions);
		ExecResultHandler.handle(result, err -> logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, err, logCallback)));
		logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, logCallback));
	}

	/**
	 * Same render-and-write flow for EsRepConf, but the target path is derived from the data
	 * directory instead of the server directory; both node-creation flows run this step after
	 * REPMGR_INITDB.
	 */
	private void updateEsRepConf(String dataDir, EsRepConf esRepConf, Consumer<String> logCallback) throws ManagerException {
		String actionName = ActionEnum.UPDATE_ES_REP_COF.getName();
		try {
			InputStream esRepConfStream = esRepConfManager.newConfig(esRepConf);
			String confPath = KesClusterDir.getESRepConfPath(dataDir);
			logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, confPath, logCallback));

			ExecResult result = remoteExec.writeFile(esRepConfStream, confPath);
			if (!result.isExecOk()) {
				logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, result.getAllContent(), logCallback));
				throw new ManagerException(result.getAllContent());
			}
			logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, confPath, logCallback));
		} catch (IOException e) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, e.getMessage(), logCallback));
			throw new ManagerException(e.getMessage());
		}
	}

	/**
	 * Creates the primary from the server bin directory with the database password, handing any
	 * failure to ExecResultHandler with an error logger.
	 */
	private void createPrimaryNode(RWClusterDeployParams deployParams, Consumer<String> logCallback) throws ManagerException {
		String actionName = ActionEnum.CREATE_PRIMARY_NODE.getName();
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, logCallback));
		KesDir kesDir = KesDir.buildByServerDir(deployParams.getServerDir()).setUnixDir();
		ExecResult result = repmgrShCmd.createPrimaryNode(kesDir.getServerBinDir(), deployParams.getDbPassword());
		ExecResultHandler.handle(result, err -> logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, err, logCallback)));
	}

	/**
	 * Clones the standby from the primary's host. When isReturnOk is false it throws a
	 * ManagerException with code "create_standby_node_error" and the full output, which
	 * createStandbyNode and expandClusterNode turn into an error result with the exception's error
	 * action recorded on the node.
	 */
	private void createStandbyNode(String serverDir, String primaryNodeHost, Consumer<String> logCallback) throws ManagerException {
		String actionName = ActionEnum.CREATE_STANDBY_NODE.getName();
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, logCallback));
		KesDir kesDir = KesDir.buildByServerDir(serverDir).setUnixDir();
		ExecResult result = repmgrShCmd.createStandbyNode(kesDir.getServerBinDir(), primaryNodeHost);
		if (!result.isReturnOk()) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, result.getAllContent(), logCallback));
			throw new ManagerException("create_standby_node_error", result.getAllContent());
		}
	}

	/**
	 * Registers the witness against the primary host using the database password; when isReturnOk
	 * is false a ManagerException with the full output is thrown.
	 */
	private void createWitnessNode(String serverDir, String dbPassword, String primaryNodeHost, Consumer<String> logCallback) throws ManagerException {
		String actionName = ActionEnum.CREATE_WITNESS_NODE.getName();
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, logCallback));
		KesDir kesDir = KesDir.buildByServerDir(serverDir).setUnixDir();
		ExecResult result = repmgrShCmd.createWitnessNode(kesDir.getServerBinDir(), primaryNodeHost, dbPassword);
		if (!result.isReturnOk()) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, result.getAllContent(), logCallback));
			throw new ManagerException("create_primary_node_error", result.getAllContent());
		}
	}

	/**
	 * Lists the node's network cards before deployment. The node is reached through scmd when it
	 * already runs there, otherwise over SSH with the node password; a connection failure yields a
	 * system error with an empty list, and the stored session is released in finally either way.
	 */
	@Override
	public ManagerDataResult<List<NetworkCardInfo>> getNetDevices(RWClusterDeployParams deployParams, ClusterNode clusterNode) {
		try {
			String username = clusterNode.getNodeUser();
			String host = clusterNode.getNodeHost();
			RemoteNode remoteNode = clusterNode.isDeployedScmdd()
					? RemoteNode.buildSCMD(host, username, clusterNode.getScmdPort(), clusterNode.getConnectTimeout())
					: RemoteNode.buildSSH(host, username, clusterNode.getNodePassword(), clusterNode.getSshPort(), clusterNode.getConnectTimeout());

			super.connectAndStore(remoteNode, log -> {
			});

			List<NetworkCardInfo> result = getNetCards(deployParams.getIpPath(), deployParams.getIpType());
			return ManagerDataResult.success(result);
		} catch (ManagerException e) {
			return ManagerDataResult.systemErrorResult(e.getMessage(), Collections.emptyList());
		} finally {
			super.disconnectSessionOfStore();
		}
	}


	private NetworkCardInfo lineToNetworkCardInfo(String line) {
		String[] items = line.split("/");
		if (items.length < 3) {
			return null;
		}

		NetworkCardInfo networkCardInfo = new NetworkCardInfo();
		networkCardInfo.setName(items[0]);
		networkCardInfo.setIp(items[1]);
		networkCardInfo.setMask(items[2]);
		return networkCardInfo;
	}

	private List<NetworkCardInfo> getNetCards(String ipDir, IPTypeEnum ipType) {
		String type = IPTypeEnum.IPV6.equals(ipType) ? "-6" : "-4";
		String cmd = String.format("%s/ip -o %s addr show | awk '{print $2 \"/\" $4}' | grep -v 'lo'", ipDir, type);
		ExecResult result = unixCmd.exec(cmd);
		if (!result.isExecOk()) {
			return Collections.emptyList();
		}

		return result.getLines()
				.stream()
				.map(this::lineToNetworkCardInfo)
				.collect(Collectors.toList());
	}

	/**
	 * Resolves a card name to its address by reading the card list again and taking the first
	 * entry whose name matches exactly; an unknown name returns the i18n invalid-device error.
	 */
	@Override
	public ManagerDataResult<String> getNetDeviceIP(String networkCard, RWClusterDeployParams deployParams, ClusterNode clusterNode) {
		try {
			String username = clusterNode.getNodeUser();
			String host = clusterNode.getNodeHost();
			RemoteNode remoteNode = clusterNode.isDeployedScmdd()
					? RemoteNode.buildSCMD(host, username, clusterNode.getScmdPort(), clusterNode.getConnectTimeout())
					: RemoteNode.buildSSH(host, username, clusterNode.getNodePassword(), clusterNode.getSshPort(), clusterNode.getConnectTimeout());

			super.connectAndStore(remoteNode, log -> {
			});

			List<NetworkCardInfo> result = getNetCards(deployParams.getIpPath(), deployParams.getIpType());
			Optional<NetworkCardInfo> networkCardOpt = result.stream().filter(i -> i.getName().equals(networkCard)).findFirst();
			if (!networkCardOpt.isPresent()) {
				return ManagerDataResult.systemErrorResult(ResourceBundleUtils.getI18nStr("LOG.INVALID_NET_DEVICE"));
			}

			return ManagerDataResult.success(networkCardOpt.get().getIp());
		} catch (ManagerException e) {
			return ManagerDataResult.systemErrorResult(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Runs the pre-deployment checks on one node and returns them as CheckItems; failed checks are
	 * returned as data inside a success result. Connectivity comes first, and a failed connection
	 * check returns just that item. Without scmd the node is reached over SSH and the scmd port,
	 * status and directory checks run as a chain, each only when the previous one passed. The
	 * remaining checks are queued as FutureTasks whose result consumers add to checkItems.
	 */
	@Override
	public ManagerDataResult<List<CheckItem>> checkDeployCluster(RWClusterDeployParams deployParams, ClusterNode clusterNode) {
		try {
			String host = clusterNode.getNodeHost();
			String username = clusterNode.getNodeUser();
			String scmddPort = clusterNode.getScmdPort();

			List<CheckItem> checkItems = new ArrayList<>();
			if (!clusterNode.isDeployedScmdd()) {
				CheckItem sshCheckItem = clusterCheck.checkSSHConnect(clusterNode);
				checkItems.add(sshCheckItem);
				if (!sshCheckItem.isSuccess()) {
					return ManagerDataResult.success(checkItems);
				}
				RemoteNode sshNode = RemoteNode.buildSSH(host, username, clusterNode.getNodePassword(), clusterNode.getSshPort(), clusterNode.getConnectTimeout());
				super.connectSSHAndStore(sshNode, log -> {
				});

				CheckItem scmdPortCheckItem = clusterCheck.checkScmddPortUsed(scmddPort);
				checkItems.add(scmdPortCheckItem);
				if (scmdPortCheckItem.isSuccess()) {
					CheckItem scmdStatusCheckItem = clusterCheck.checkScmddStatusOfUser(clusterNode.getNodeUser());
					checkItems.add(scmdStatusCheckItem);
					if (scmdStatusCheckItem.isSuccess()) {
						CheckItem scmdDirCheckItem = clusterCheck.checkScmddDirExist(deployParams.getScmdDir());
						// The directory check joins the list only when it fails, so a passing
						// directory check leaves no item.
						if (!scmdDirCheckItem.isSuccess()) {
							checkItems.add(scmdDirCheckItem);
						}
					}
				}
			} else {
				CheckItem scmddCheckItem = clusterCheck.checkScmddConnect(clusterNode);
				checkItems.add(scmddCheckItem);
				if (!scmddCheckItem.isSuccess()) {
					return ManagerDataResult.success(checkItems);
				}
				super.connectScmdAndStore(RemoteNode.buildSCMD(host, username, scmddPort, clusterNode.getConnectTimeout()), log -> {
				});
			}


			String binDir = deployParams.getIpPath();
			IPTypeEnum ipType = deployParams.getIpType();

			List<FutureTask<CheckItem, CheckItem>> futureTaskList = new ArrayList<>();

			// A primary that reuses an existing data directory gets checkExistDataDir; every other
			// node, and a primary not reusing one, gets checkDataDirUsed.
			if (deployParams.isUseExistDataDir() && RWClusterNodeTypeEnum.primary.isNodeType(clusterNode.getNodeType())) {
				FutureTask<CheckItem, CheckItem> existDataDirCheck =
						new FutureTask<>(() -> clusterCheck.checkExistDataDir(deployParams.getDataDir()), checkItems::add);
				futureTaskList.add(existDataDirCheck);
			} else {
				FutureTask<CheckItem, CheckItem> dataDirCheck =
						new FutureTask<>(() -> clusterCheck.checkDataDirUsed(deployParams.getDataDir()), checkItems::add);
				futureTaskList.add(dataDirCheck);
			}

			// The virtual IP check is queued only when a virtual IP is set.
			String virtualIp = deployParams.getVirtualIp();
			if (StringUtils.isNotBlank(virtualIp)) {
				FutureTask<CheckItem, CheckItem> task =
						new FutureTask<>(() -> clusterCheck.checkVirtualIp(deployParams.getPingPath(), virtualIp, ipType), checkItems::add);
				futureTaskList.add(task);
			}

			// These checks are queued for every node type; binDir comes from getIpPath, not from
			// the server directory.
			FutureTask<CheckItem, CheckItem>[] futureTasks = new FutureTask[]{
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkDbPortUsed(deployParams.getDbPort()), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkULimitFiles(), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkULimitProc(), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkKernelSem(binDir), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkRemoveIPC(), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkDefaultTasksAccounting(), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkSELINUX(binDir), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkFirewall(binDir), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkMemory(), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkHardDisk(deployParams.getDataDir()), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkPingPath(deployParams.getIpType(), deployParams.getPingPath()), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkCrontabCommandPath(deployParams.getUsrBinDir()), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkCrontabAccess(deployParams.getUsrBinDir()), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkUserCrontabAccess(clusterNode.getNodeUser()), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkBinCp(), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkLocale(deployParams.getLocale()), checkItems::add),
					new FutureTask<CheckItem, CheckItem>(() -> clusterCheck.checkTrustServer(deployParams.getPingPath(),
							deployParams.getTrustServer(), ipType, deployParams.isUseHostname()), checkItems::add)
			};

			// The three arping checks are queued only for nodes where scmd is already deployed.
			if (clusterNode.isDeployedScmdd()) {
				FutureTask<CheckItem, CheckItem> arpingCheck = new FutureTask<>(() -> clusterCheck.checkArpingCommandPath(deployParams.getArPingPath()), checkItems::add);
				FutureTask<CheckItem, CheckItem> arpingUCheck = new FutureTask<>(() -> clusterCheck.checkArpingUCommand(deployParams.getArPingPath()), checkItems::add);
				FutureTask<CheckItem, CheckItem> arpingAccessCheck = new FutureTask<>(() -> clusterCheck.checkArpingAccess(deployParams.getArPingPath()), checkItems::add);
				futureTaskList.add(arpingCheck);
				futureTaskList.add(arpingUCheck);
				futureTaskList.add(arpingAccessCheck);
			}

			// The fixed checks go after the conditional ones in the task list.
			futureTaskList.addAll(Arrays.asList(futureTasks));

			// An exception from the batch is logged and the items collected so far are still
			// returned as success.
			try {
				FutureTask.runFutureTasks(futureTaskList);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}

			return ManagerDataResult.success(checkItems);
		} catch (ManagerException e) {
			// A ManagerException, such as one from connecting, gives a system error with an empty
			// list instead of partial items.
			e.printStackTrace();
			return ManagerDataResult.systemErrorResult(e.getMessage(), Collections.emptyList());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Applies system changes as root over SSH with the root password, whatever the node's deploy
	 * user is. takeEffectChange runs after the ulimit, kernel, profile, SELinux, IPC and
	 * accounting changes. changeCronDeny and changeCronAllow are both tried for the deploy user,
	 * createCronAllow runs only when both report failure, and none of those three results enter
	 * the returned list. Items with a blank name are removed before returning.
	 */
	@Override
	public ManagerDataResult<List<ClusterChangeItem>> changeSystem(RWClusterDeployParams deployParams, ClusterNode clusterNode, Consumer<String> logCallback) {
		try {
			super.connectSSHAndStore(
					RemoteNode.buildSSH(clusterNode.getNodeHost(), ClusterConstant.ROOT_USER,
							clusterNode.getRootPassword(), clusterNode.getSshPort(), clusterNode.getConnectTimeout()),
					log -> {
					});

			List<ClusterChangeItem> items = new ArrayList<>();
			items.add(changeSystem.changeULimit(logCallback));
			items.add(changeSystem.changeKernelSem(logCallback));
			items.add(changeSystem.changeProfile(logCallback));
			items.add(changeSystem.stopSeLinux(logCallback));
			items.add(changeSystem.changeRemoveIPC(logCallback));
			items.add(changeSystem.changeDefaultTasksAccounting(logCallback));
			items.add(changeSystem.takeEffectChange(logCallback));
			items.add(changeSystem.changeCrontabAccess("/usr/bin", logCallback));
			ClusterChangeItem changeCronDenyItem = changeSystem.changeCronDeny(clusterNode.getNodeUser(), logCallback);
			ClusterChangeItem changeCronAllowItem = changeSystem.changeCronAllow(clusterNode.getNodeUser(), logCallback);
			if (!changeCronDenyItem.isSuccess() && !changeCronAllowItem.isSuccess()) {
				changeSystem.createCronAllow(clusterNode.getNodeUser(), logCallback);
			}
			// Arping is copied only where scmd is already deployed, the same condition that queues
			// the arping checks in checkDeployCluster.
			if (clusterNode.isDeployedScmdd()) {
				items.add(changeSystem.copyArping(deployParams.getArPingPath(), deployParams.getIpPath(), logCallback));
			}

			items = items.stream().filter(item -> StringUtils.isNotBlank(item.getName())).collect(Collectors.toList());
			return ManagerDataResult.success(items);
		} catch (ManagerException e) {
			e.printStackTrace();
			return ManagerDataResult.systemErrorResult(e.getMessage(), Collections.emptyList());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Closes the node's firewall as root over SSH. A change item that reports failure is returned
	 * inside a system error that still carries the item, so the caller sees its message.
	 */
	@Override
	public ManagerDataResult<ClusterChangeItem> closeFirewall(ClusterNode clusterNode, Consumer<String> logCallback) {
		try {
			super.connectSSHAndStore(
					RemoteNode.buildSSH(clusterNode.getNodeHost(), ClusterConstant.ROOT_USER,
							clusterNode.getRootPassword(), clusterNode.getSshPort(), clusterNode.getConnectTimeout()),
					log -> {
					});

			ClusterChangeItem clusterChangeItem = changeSystem.closeFirewall(logCallback);
			if (clusterChangeItem.isSuccess()) {
				return ManagerDataResult.success(clusterChangeItem);
			}

			return ManagerDataResult.systemErrorResult(clusterChangeItem.getMessage(), clusterChangeItem);
		} catch (ManagerException e) {
			e.printStackTrace();
			return ManagerDataResult.systemErrorResult(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Builds the one-step local preparation list: COMPRESS_SERVER_DIR is enabled only while db.zip
	 * is absent under the local root's Assistants/kconsole/zip directory. prepareLocalhostEnv
	 * computes the same path again, so both must change together.
	 */
	private ActionCommander getLocalhostPreparedActionComander() {
		KesDir kesDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir());
		String zipPath = PathUtils.joinPathForLinux(kesDir.getRootDir(), "Assistants/kconsole/zip/db.zip");
		File file = new File(zipPath);

		return ActionCommander.build(
				Pair.of(ActionEnum.COMPRESS_SERVER_DIR, !file.exists())
		);
	}

	/**
	 * Builds the full per-node deploy step list in execution order; deployClusterNode, the three
	 * create...Node methods and startCluster each run only their own steps from it, and
	 * getDeployClusterActionLogs shows all of them. A special BmjFlag skips creating, uploading
	 * and unpacking the server, and the license step needs a license file. Example: a standby with
	 * no license and a non-special flag gets the directory, archive and config steps,
	 * CHMOD_ROOT_ARPING when the paths match, and CREATE_STANDBY_NODE, but no INITDB, ES_REP or
	 * START_CLUSTER.
	 */
	private ActionCommander getDeployActionCommander(RWClusterDeployParams deployParams, ClusterNode nodeParams) {
		boolean isSpecial = BmjFlagEnum.isSpecial(deployParams.getBmjFlag());
		boolean isLicense = deployParams.getLicenseFile() != null;
		boolean isPrimaryNode = RWClusterNodeTypeEnum.primary.isNodeType(nodeParams.getNodeType());
		boolean isStandbyNode = RWClusterNodeTypeEnum.standby.isNodeType(nodeParams.getNodeType());
		boolean isWitnessNode = RWClusterNodeTypeEnum.witness.isNodeType(nodeParams.getNodeType());
		// The arping decision is exact string equality, so any difference in form between the two
		// paths, such as a trailing separator, disables CHMOD_ROOT_ARPING.
		String kesBinDir = KesDir.buildByServerDir(deployParams.getServerDir()).setUnixDir().getServerBinDir(false);
		boolean isChmodArping = kesBinDir.equals(deployParams.getArPingPath());
		return ActionCommander.build(nodeParams.getContinueAction(),
				Pair.of(ActionEnum.CREATE_KES_DIR, !isSpecial),
				Pair.of(ActionEnum.UPLOAD_DB_ZIP, !isSpecial),
				Pair.of(ActionEnum.UNZIP_DB_ZIP, !isSpecial),
				Pair.of(ActionEnum.UPLOAD_LICENSE_FILE, isLicense),
				Pair.of(ActionEnum.UPDATE_REPMGR_CONFIG_CONF, true),
				Pair.of(ActionEnum.CREATE_ETC_DIR, true),
				Pair.of(ActionEnum.UPDATE_REPMGR_CONF, true),
				Pair.of(ActionEnum.UPDATE_ALL_NODES_TOOLS_CONF, true),
				Pair.of(ActionEnum.CHMOD_ROOT_ARPING, isChmodArping),
				Pair.of(ActionEnum.REPMGR_INITDB, isPrimaryNode || isWitnessNode),
				Pair.of(ActionEnum.UPDATE_ES_REP_COF, isPrimaryNode || isWitnessNode),
				Pair.of(ActionEnum.CREATE_PRIMARY_NODE, isPrimaryNode),
				Pair.of(ActionEnum.CREATE_STANDBY_NODE, isStandbyNode),
				Pair.of(ActionEnum.CREATE_WITNESS_NODE, isWitnessNode),
				Pair.of(ActionEnum.START_CLUSTER, isPrimaryNode)
		);
	}

	/**
	 * Returns the action log entries of the deploy step list without running anything, so planned
	 * steps can be shown in advance.
	 */
	@Override
	public List<ActionLog> getDeployClusterActionLogs(RWClusterDeployParams deployParams, ClusterNode nodeParams) {
		return getDeployActionCommander(deployParams, nodeParams).getActionLogs();
	}

	/**
	 * Same for the conversion list, whose steps are all enabled.
	 */
	@Override
	public List<ActionLog> getConvertClusterActionLogs(RWClusterDeployParams deployParams, ClusterNode nodeParams) {
		return getConvertActionCommander(deployParams, nodeParams).getActionLogs();
	}

	/**
	 * Same for local preparation, whose single step is enabled only while db.zip is missing.
	 */
	@Override
	public List<ActionLog> getLocalhostPreparedActionLogs() {
		return getLocalhostPreparedActionComander().getActionLogs();
	}

	/**
	 * Runs the file-level deployment on one node over scmd: server directory, archive upload and
	 * unpack, license, the three config files, the etc and archive directories, and root rights on
	 * arping. Database creation is left to createPrimaryNode, createStandbyNode and
	 * createWitnessNode. On success the node's continue action becomes NODE_DEPLOY_FINISH; on a
	 * ManagerException it becomes the exception's error action, and the node is returned inside
	 * the error result so the caller receives the updated value.
	 */
	@Override
	public ManagerDataResult<ClusterNode> deployClusterNode(RWClusterDeployParams deployParams, ClusterNode nodeParams,
															Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
		try {
			ActionCommander actionCommander = getDeployActionCommander(deployParams, nodeParams);
			// A retry leaves a node that is past this stage where it is, so its created database stays.
			if (nodeParams.getContinueAction() != null && nodeParams.getContinueAction().getOrder() >= ActionEnum.NODE_DEPLOY_FINISH.getOrder()) {
				return ManagerDataResult.success(nodeParams);
			}

			// deployDir receives the uploaded archive and the unpacked Server directory; serverDir
			// is what the config-file paths and the bin directory are derived from.
			String deployDir = deployParams.getDeployPath();
			String serverDir = deployParams.getServerDir();

			// The steps below work on the node reached here, except CHMOD_ROOT_ARPING, which opens
			// its own root SSH session.
			super.connectScmdAndStore(
					RemoteNode.buildSCMD(nodeParams.getNodeHost(), nodeParams.getNodeUser(),
							nodeParams.getScmdPort(), nodeParams.getConnectTimeout()),
					logCallback);

			Action.doRemoteAction(ActionEnum.CREATE_KES_DIR, actionCommander, actionCallback, (action) ->
					super.createDir(action.getName(), deployParams.getServerDir(), logCallback));

			File dbZip = deployParams.getDbZipFile();
			Action.doRemoteAction(ActionEnum.UPLOAD_DB_ZIP, actionCommander, actionCallback, (action) ->
					uploadDbZip(dbZip, deployDir, logCallback));

			Action.doRemoteAction(ActionEnum.UNZIP_DB_ZIP, actionCommander, actionCallback, (action) ->
					unzipDbZip(dbZip, deployDir, logCallback));

			Action.doRemoteAction(ActionEnum.UPLOAD_LICENSE_FILE, actionCommander, actionCallback, (action) -> {
				File licenseFile = deployParams.getLicenseFile();
				String binDir = KesDir.buildByServerDir(serverDir).setUnixDir().getServerBinDir();
				uploadLicenseFile(licenseFile, binDir, logCallback);
			});

			Action.doRemoteAction(ActionEnum.UPDATE_REPMGR_CONFIG_CONF, actionCommander, actionCallback, (action) -> {
				// VOConvert combines the shared deploy parameters with this node's own fields.
				RepmgrConfigConf repmgrConfigConf = VOConvert.toRepmgrConfigConf(deployParams, nodeParams);
				updateRepmgrConfigConf(serverDir, repmgrConfigConf, logCallback);
			});


			Action.doRemoteAction(ActionEnum.CREATE_ETC_DIR, actionCommander, actionCallback, (action) ->
					mkKesEtcDir(serverDir, logCallback));

			mdArchiveDir(deployParams);


			RepmgrConf repmgrConf = VOConvert.toRepmgrConf(deployParams, nodeParams);
			Action.doRemoteAction(ActionEnum.UPDATE_REPMGR_CONF, actionCommander, actionCallback, (action) ->
					updateRepmgrConf(serverDir, repmgrConf, logCallback));


			Action.doRemoteAction(ActionEnum.UPDATE_ALL_NODES_TOOLS_CONF, actionCommander, actionCallback, (action) -> {
				AllNodesToolsConf allNodesToolsConf = VOConvert.toAllNodesToolsConf(deployParams);
				updateAllNodesToolsConf(serverDir, allNodesToolsConf, logCallback);
			});

			Action.doRemoteAction(ActionEnum.CHMOD_ROOT_ARPING, actionCommander, actionCallback, (action) ->
					chmodRootArping(deployParams.getArPingPath(), deployParams.getIpPath(), nodeParams, logCallback));

			// The create...Node methods build their commanders from this same continue action
			// field.
			nodeParams.setContinueAction(ActionEnum.NODE_DEPLOY_FINISH);
			return ManagerDataResult.success(nodeParams);
		} catch (ManagerException e) {
			nodeParams.setContinueAction(e.getErrorAction());
			return ManagerDataResult.errorResult(e.getErrorCode(), e.getMessage(), nodeParams);
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	private void logLocalhostMsg(String message, Consumer<String> logCallback) {
		String username = System.getProperty("user.name");
		String localHostIp = NetworkUtils.getLocalIP();
		String formatMessage = String.format("%s@%s %s", username, localHostIp, message);
		logger.error(formatMessage);

		if (logCallback != null) {
			logCallback.accept(formatMessage);
		}
	}

	/**
	 * Makes sure the local server archive exists and hands it to setContent. When db.zip is
	 * missing it zips the local server's bin, include, lib and share directories into it; when
	 * present it only logs that the archive exists. A null localhost makes the action log show the
	 * i18n local-host label instead of a host, and any ManagerException becomes a system error.
	 */
	@Override
	public ManagerResult prepareLocalhostEnv(ClusterNode localhost, Consumer<File> setContent,
											 Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
		ActionCommander actionCommander = getLocalhostPreparedActionComander();
		try {
			String host = localhost == null ? ResourceBundleUtils.getI18nStr("BASE.LOCAL_HOST") : localhost.getNodeHost();
			Action.doAction(host, ActionEnum.COMPRESS_SERVER_DIR, actionCommander, actionCallback, (action) -> {
				KesDir kesDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir());
				String zipPath = PathUtils.joinPathForLinux(kesDir.getRootDir(), "Assistants/kconsole/zip/db.zip");
				File file = new File(zipPath);
				if (!file.exists()) {
					try {
						logLocalhostMsg(String.format(ResourceBundleUtils.getI18nStr("LOG.LOCAL_START_ZIP_SERVER_DIR"), zipPath), logCallback);
						NioZipUtil.zip(zipPath,
								PathUtils.joinPathForLinux(kesDir.getServerDir(), "bin"),
								PathUtils.joinPathForLinux(kesDir.getServerDir(), "include"),
								PathUtils.joinPathForLinux(kesDir.getServerDir(), "lib"),
								PathUtils.joinPathForLinux(kesDir.getServerDir(), "share"));
						logLocalhostMsg(ResourceBundleUtils.getI18nStr("LOG.LOCAL_FINISH_ZIP_SERVER_DIR"), logCallback);
					} catch (UnKnowException e) {
						// The partial archive is deleted because the next call treats any existing
						// db.zip as ready and would hand it on without rebuilding it.
						file.delete();
						String errorMessage = String.format(ResourceBundleUtils.getI18nStr("LOG.SERVER_WITHOUT_PERMISSION_CANNOT_ZIP"), e.getMessage());
						logLocalhostMsg(errorMessage, logCallback);
						throw new ManagerException(errorMessage);
					} catch (IOException e) {
						file.delete();
						String errorMessage = String.format(ResourceBundleUtils.getI18nStr("LOG.SERVER_INCOMPLETE_CANNOT_ZIP"), e.getMessage());
						logLocalhostMsg(errorMessage, logCallback);
						throw new ManagerException(errorMessage);
					}
				} else {
					logLocalhostMsg(String.format(ResourceBundleUtils.getI18nStr("LOG.DB_ZIP_ALREADY_EXIST"), zipPath), logCallback);
				}

				// setContent receives the file both when it was just built and when it already
				// existed.
				setContent.accept(file);
			});
		} catch (ManagerException e) {
			return ManagerResult.systemError(e.getMessage());
		}

		return ManagerResult.success();
	}

	/**
	 * Opens an SSH session as root and returns it without storing it, so the caller owns it and
	 * must disconnect it, as chmodRootArping does in finally. A root deploy user connects with its
	 * own node password; any other user is swapped for root with the node's root password.
	 * Connection failures are logged with user, host and port and rethrown as a new
	 * ManagerException carrying only the message.
	 */
	private Session rootConnectSSH(ScmddDeployNodeParams nodeParams) throws ManagerException {
		String username = nodeParams.getNodeUser();
		String password = nodeParams.getNodePassword();
		if (!ClusterConstant.ROOT_USER.equals(username)) {
			// 不是root用户，使用root用户的密码
			username = ClusterConstant.ROOT_USER;
			password = nodeParams.getRootPassword();
		}

		String host = nodeParams.getNodeHost();
		String port = nodeParams.getSshPort();
		String actionName = "root用户ssh连接";
		try {
			logger.info(ClusterLogger.getStartActionLog(username, host, port, actionName, "", null));
			RemoteNode sshNode = RemoteNode.buildSSH(host, username, password, port, nodeParams.getConnectTimeout());
			Session session = super.connectSSH(sshNode, log -> {
			});

			logger.info(ClusterLogger.getFinishActionLog(session, actionName, ""));
			return session;
		} catch (ManagerException e) {
			logger.error(ClusterLogger.getErrorActionLog(username, host, port, actionName, e.getMessage()));
			throw new ManagerException(e.getMessage());
		}
	}

	/**
	 * Creates the primary's database on a deployed node: initdb with the WAL directory, the
	 * EsRepConf file, then primary creation, followed by removal of the uploaded archive and
	 * NODE_CREATE_FINISH. The node is returned untouched when its commander already reports
	 * NODE_CREATE_FINISH. Starting the cluster is a separate call to startCluster, even though
	 * START_CLUSTER sits in the same step list.
	 */
	@Override
	public ManagerDataResult<ClusterNode> createPrimaryNode(RWClusterDeployParams deployParams, ClusterNode primaryNode,
															Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
		try {
			ActionCommander actionCommander = getDeployActionCommander(deployParams, primaryNode);
			if (actionCommander.isContinueAction(ActionEnum.NODE_CREATE_FINISH)) {
				return ManagerDataResult.success(primaryNode);
			}

			String kesDir = deployParams.getServerDir();
			super.connectScmdAndStore(
					RemoteNode.buildSCMD(primaryNode.getNodeHost(), primaryNode.getNodeUser(),
							primaryNode.getScmdPort(), primaryNode.getConnectTimeout()),
					log -> {
					});

			Action.doRemoteAction(ActionEnum.REPMGR_INITDB, actionCommander, actionCallback, action ->
					initDb(kesDir, deployParams.getDbPassword(), deployParams.getWaldir(), logCallback));

			Action.doRemoteAction(ActionEnum.UPDATE_ES_REP_COF, actionCommander, actionCallback, action -> {
				EsRepConf esRepConf = VOConvert.toEsRepConf(deployParams);
				updateEsRepConf(deployParams.getDataDir(), esRepConf, logCallback);
			});

			Action.doRemoteAction(ActionEnum.CREATE_PRIMARY_NODE, actionCommander, actionCallback, action ->
					createPrimaryNode(deployParams, logCallback));

			deleteDBZip(deployParams.getDbZipFile(), deployParams.getDeployPath());
			primaryNode.setContinueAction(ActionEnum.NODE_CREATE_FINISH);
			return ManagerDataResult.success(primaryNode);
		} catch (ManagerException e) {
			primaryNode.setContinueAction(e.getErrorAction());
			return ManagerDataResult.errorResult(e.getErrorCode(), e.getMessage(), primaryNode);
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Clones a standby from the primary's host on a deployed node, then removes the uploaded
	 * archive and sets NODE_CREATE_FINISH, with the same early return and error handling as
	 * createPrimaryNode.
	 */
	@Override
	public ManagerDataResult<ClusterNode> createStandbyNode(RWClusterDeployParams deployParams, ClusterNode standbyNode,
															ClusterNode primaryNode, Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
		try {
			ActionCommander actionCommander = getDeployActionCommander(deployParams, standbyNode);
			if (actionCommander.isContinueAction(ActionEnum.NODE_CREATE_FINISH)) {
				return ManagerDataResult.success(standbyNode);
			}

			super.connectScmdAndStore(
					RemoteNode.buildSCMD(standbyNode.getNodeHost(), standbyNode.getNodeUser(),
							standbyNode.getScmdPort(), standbyNode.getConnectTimeout()),
					log -> {
					});

			Action.doRemoteAction(ActionEnum.CREATE_STANDBY_NODE, actionCommander, actionCallback, (action) ->
					createStandbyNode(deployParams.getServerDir(), primaryNode.getNodeHost(), logCallback));

			deleteDBZip(deployParams.getDbZipFile(), deployParams.getDeployPath());
			standbyNode.setContinueAction(ActionEnum.NODE_CREATE_FINISH);
			return ManagerDataResult.success(standbyNode);
		} catch (ManagerException e) {
			standbyNode.setContinueAction(e.getErrorAction());
			return ManagerDataResult.errorResult(e.getErrorCode(), e.getMessage(), standbyNode);
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Builds a witness: initdb with no WAL directory, the EsRepConf file and registration against
	 * the primary host, then archive removal and NODE_CREATE_FINISH, with the same early return
	 * and error handling as createPrimaryNode.
	 */
	@Override
	public ManagerDataResult<ClusterNode> createWitnessNode(RWClusterDeployParams deployParams, ClusterNode witnessNode,
															ClusterNode primaryNode, Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
		try {
			ActionCommander actionCommander = getDeployActionCommander(deployParams, witnessNode);
			if (actionCommander.isContinueAction(ActionEnum.NODE_CREATE_FINISH)) {
				return ManagerDataResult.success(witnessNode);
			}

			String kesDir = deployParams.getServerDir();
			super.connectScmdAndStore(
					RemoteNode.buildSCMD(witnessNode.getNodeHost(), witnessNode.getNodeUser(),
							witnessNode.getScmdPort(), witnessNode.getConnectTimeout()),
					logCallback);

			Action.doRemoteAction(ActionEnum.REPMGR_INITDB, actionCommander, actionCallback, (action) ->
					initDb(kesDir, deployParams.getDbPassword(), "", logCallback));

			Action.doRemoteAction(ActionEnum.UPDATE_ES_REP_COF, actionCommander, actionCallback, (action) -> {
				EsRepConf esRepConf = VOConvert.toEsRepConf(deployParams);
				updateEsRepConf(deployParams.getDataDir(), esRepConf, logCallback);
			});

			Action.doRemoteAction(ActionEnum.CREATE_WITNESS_NODE, actionCommander, actionCallback, (action) ->
					createWitnessNode(kesDir, deployParams.getDbPassword(), primaryNode.getNodeHost(), logCallback));

			deleteDBZip(deployParams.getDbZipFile(), deployParams.getDeployPath());
			witnessNode.setContinueAction(ActionEnum.NODE_CREATE_FINISH);
			return ManagerDataResult.success(witnessNode);
		} catch (ManagerException e) {
			witnessNode.setContinueAction(e.getErrorAction());
			return ManagerDataResult.errorResult(e.getErrorCode(), e.getMessage(), witnessNode);
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Fixed step list for turning an existing instance into a primary, with every step enabled and
	 * no continue action. In this class only the first four steps are executed, by
	 * convertInstanceToPrimaryNode; the others appear in getConvertClusterActionLogs.
	 */
	private ActionCommander getConvertActionCommander(RWClusterDeployParams deployParams, ClusterNode nodeParams) {
		return ActionCommander.build(
				Pair.of(ActionEnum.UPDATE_REPMGR_CONFIG_CONF, true),
				Pair.of(ActionEnum.CREATE_ETC_DIR, true),
				Pair.of(ActionEnum.UPDATE_REPMGR_CONF, true),
				Pair.of(ActionEnum.UPDATE_ALL_NODES_TOOLS_CONF, true),
				Pair.of(ActionEnum.REPMGR_INITDB, true),
				Pair.of(ActionEnum.UPDATE_ES_REP_COF, true),
				Pair.of(ActionEnum.CREATE_PRIMARY_NODE, true),
				Pair.of(ActionEnum.START_CLUSTER, true)
		);
	}


	/**
	 * Rewrites the config files of an existing instance: the config conf (built with the
	 * conversion-specific VOConvert method), the etc directory, repmgr conf and tools conf. No
	 * database is initialised here. A ManagerException becomes a system error, and no continue
	 * action is recorded on the node.
	 */
	@Override
	public ManagerResult convertInstanceToPrimaryNode(RWClusterDeployParams deployParams, ClusterNode nodeParams,
													  Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
		try {
			ActionCommander actionCommander = getConvertActionCommander(deployParams, nodeParams);

			String kesDir = deployParams.getServerDir();


			super.connectScmdAndStore(
					RemoteNode.buildSCMD(nodeParams.getNodeHost(), nodeParams.getNodeUser(),
							nodeParams.getScmdPort(), nodeParams.getConnectTimeout()),
					logCallback);

			Action.doRemoteAction(ActionEnum.UPDATE_REPMGR_CONFIG_CONF, actionCommander, actionCallback, (action) -> {
				RepmgrConfigConf repmgrConfigConf = VOConvert.toRepmgrConfigConfOfConvert(deployParams, nodeParams);
				updateRepmgrConfigConf(kesDir, repmgrConfigConf, logCallback);
			});


			Action.doRemoteAction(ActionEnum.CREATE_ETC_DIR, actionCommander, actionCallback, (action) ->
					mkKesEtcDir(kesDir, logCallback));

			Action.doRemoteAction(ActionEnum.UPDATE_REPMGR_CONF, actionCommander, actionCallback, (action) -> {
				RepmgrConf repmgrConf = VOConvert.toRepmgrConf(deployParams, nodeParams);
				updateRepmgrConf(kesDir, repmgrConf, logCallback);
			});

			Action.doRemoteAction(ActionEnum.UPDATE_ALL_NODES_TOOLS_CONF, actionCommander, actionCallback, (action) -> {
				AllNodesToolsConf allNodesToolsConf = VOConvert.toAllNodesToolsConf(deployParams);
				updateAllNodesToolsConf(kesDir, allNodesToolsConf, logCallback);
			});


			return ManagerResult.success();
		} catch (ManagerException exception) {
			return ManagerResult.systemError(exception.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Starts the cluster from the primary as the START_CLUSTER step of the deploy list. The inner
	 * start receives a no-op callback, and the finish line built here is the one given
	 * logCallback. On success the node's continue action is left unchanged; on failure it is set
	 * from the exception.
	 */
	@Override
	public ManagerDataResult<ClusterNode> startCluster(RWClusterDeployParams params, ClusterNode primaryNode,
													   Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
		try {
			ActionCommander actionCommander = getDeployActionCommander(params, primaryNode);

			super.connectScmdAndStore(
					RemoteNode.buildSCMD(primaryNode.getNodeHost(), primaryNode.getNodeUser(),
							primaryNode.getScmdPort(), primaryNode.getConnectTimeout()),
					log -> {
					});

			Action.doRemoteAction(ActionEnum.START_CLUSTER, actionCommander, actionCallback, (action) ->
			{
				startCluster(params.getServerDir(), log -> {
				});

				logger.info(ClusterLogger.getFinishActionLogOfThreadSession(action.getName(), logCallback));
			});

			return ManagerDataResult.success(primaryNode);
		} catch (ManagerException e) {
			primaryNode.setContinueAction(e.getErrorAction());
			return ManagerDataResult.errorResult(e.getErrorCode(), e.getMessage(), primaryNode);
		} finally {
			super.disconnectSessionOfStore();
		}
	}


	/**
	 * Starts the cluster from the expanded node as the START_CLUSTER step of the expand list,
	 * which is enabled only when expandNode.isStartOfExpand() is true. Here the inner start
	 * receives logCallback directly.
	 */
	@Override
	public ManagerDataResult<ClusterNode> startClusterOfExpand(PersistenceClusterInfo clusterInfo, ClusterNode clusterNode,
															   Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
		try {
			ActionCommander actionCommander = getExpandActionCommander(clusterInfo, clusterNode);

			super.connectScmdAndStore(
					RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
							clusterNode.getScmdPort(), clusterNode.getConnectTimeout()),
					log -> {
					});

			Action.doRemoteAction(ActionEnum.START_CLUSTER, actionCommander, actionCallback, (action) ->
			{
				startCluster(clusterInfo.getKesDir(), logCallback);
				logger.info(ClusterLogger.getFinishActionLogOfThreadSession(action.getName(), logCallback));
			});

			return ManagerDataResult.success(clusterNode);
		} catch (ManagerException e) {
			clusterNode.setContinueAction(e.getErrorAction());
			return ManagerDataResult.errorResult(e.getErrorCode(), e.getMessage(), clusterNode);
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Returns the first persisted node whose type string equals the primary enum name, or throws a
	 * ManagerException naming the cluster id. A real switchover rewrites the stored types, so
	 * after one this finds the promoted node.
	 */
	private PersistenceClusterNode findPrimaryNode(PersistenceClusterInfo clusterInfo) throws ManagerException {
		return clusterInfo.getClusterNodes().stream().filter(
						node -> node.getNodeType().equals(RWClusterNodeTypeEnum.primary.name()))
				.findFirst()
				.orElseThrow(() -> new ManagerException(String.format("集群%s 未找到主节点", clusterInfo.getClusterId())));
	}

	/**
	 * Finds a persisted node by exact id, or throws a ManagerException naming the id.
	 */
	private PersistenceClusterNode findClusterNodeById(PersistenceClusterInfo clusterInfo, String nodeId) throws ManagerException {
		return clusterInfo.getClusterNodes()
				.stream()
				.filter(node -> node.getNodeId().equals(nodeId))
				.findFirst()
				.orElseThrow(() -> new ManagerException(String.format("未找到集群节点: %s", nodeId)));
	}

	/**
	 * Reads the primary's configuration files into confSet, with the data marked not running and
	 * the new node's max rate.
	 */
	private void loadPrimaryNodeConfSet(RWClusterRepmgrInfo confSet, String serverDir, ClusterNode expandNode) {
		// expandClusterNode calls this while its stored session points at the primary, so these
		// files are the primary's.
		RepmgrConfigConf repmgrConfigConf = (RepmgrConfigConf) repmgrConfigConfManager.getConfFile(serverDir);

		repmgrConfigConf.setDataRunning(FlagEnum.NO.getValue());
		repmgrConfigConf.setMaxRate(expandNode.getMaxRate());
		RepmgrConf repmgrConf = (RepmgrConf) repmgrConfManager.getConfFile(serverDir);
		AllNodesToolsConf allNodesToolsConf = (AllNodesToolsConf) allNodesToolsConfManager.getConfFile(serverDir);
		// The EsRepConf file is found through the data directory recorded in the primary's repmgr
		// conf, so repmgrConf has to be read first.
		EsRepConf esRepConf = (EsRepConf) esRepConfManager.getConfFile(repmgrConf.getDataDirectory());

		confSet.setRepmgrConfigConf(repmgrConfigConf);
		confSet.setRepmgrConf(repmgrConf);
		confSet.setEsRepConf(esRepConf);
		confSet.setAllNodesToolsConf(allNodesToolsConf);
	}

	/**
	 * Builds the expansion step list: read the primary's config files, then the deploy file steps
	 * without license, database init or EsRepConf, then CREATE_STANDBY_NODE only for a standby and
	 * START_CLUSTER only when expandNode.isStartOfExpand() is true. The BmjFlag and arping
	 * decisions come from the persisted cluster record instead of deploy parameters, and the list
	 * is built with expandNode's continue action.
	 */
	private ActionCommander getExpandActionCommander(PersistenceClusterInfo clusterInfo, ClusterNode expandNode) {
		boolean isSpecial = BmjFlagEnum.isSpecial(clusterInfo.getBmjFlag());
		boolean isStandbyNode = RWClusterNodeTypeEnum.standby.isNodeType(expandNode.getNodeType());
		String kesBinDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir().getServerBinDir(false);
		boolean isChmodArping = kesBinDir.equals(clusterInfo.getArpingPath());
		return ActionCommander.build(expandNode.getContinueAction(),
				Pair.of(ActionEnum.GET_PRIMARY_NODE_CONF_FILE, true),
				Pair.of(ActionEnum.CREATE_KES_DIR, !isSpecial),
				Pair.of(ActionEnum.UPLOAD_DB_ZIP, !isSpecial),
				Pair.of(ActionEnum.UNZIP_DB_ZIP, !isSpecial),
				Pair.of(ActionEnum.UPDATE_REPMGR_CONFIG_CONF, true),
				Pair.of(ActionEnum.CREATE_ETC_DIR, true),
				Pair.of(ActionEnum.UPDATE_REPMGR_CONF, true),
				Pair.of(ActionEnum.UPDATE_ALL_NODES_TOOLS_CONF, true),
				Pair.of(ActionEnum.CHMOD_ROOT_ARPING, isChmodArping),
				Pair.of(ActionEnum.CREATE_STANDBY_NODE, isStandbyNode),
				Pair.of(ActionEnum.START_CLUSTER, expandNode.isStartOfExpand())
		);
	}

	@Override
	public List<ActionLog> getExpandClusterActionLogs(PersistenceClusterInfo persistenceClusterInfo, ClusterNode expandNode) {
		return getExpandActionCommander(persistenceClusterInfo, expandNode).getActionLogs();
	}

	/**
	 * Adds one node to a registered cluster in two connection phases. While connected to the
	 * primary it loads the primary's config set; it then connects to the new node, runs the file
	 * steps with that set, grants arping rights using the ip and arping paths from the primary's
	 * config conf, and clones a standby from the primary host. The archive is removed and
	 * NODE_EXPAND_FINISH set at the end, and failures record the error action as in
	 * deployClusterNode.
	 */
	@Override
	public ManagerDataResult<ClusterNode> expandClusterNode(File dbZip, PersistenceClusterInfo clusterInfo,
															ClusterNode expandNode, Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
		try {
			ActionCommander actionCommander = getExpandActionCommander(clusterInfo, expandNode);
			if (actionCommander.isContinueAction(ActionEnum.NODE_EXPAND_FINISH)) {
				return ManagerDataResult.success(expandNode);
			}

			// A cluster record with no primary throws here, before any connection is made.
			PersistenceClusterNode primaryNode = findPrimaryNode(clusterInfo);

			// The primary is reached with its persisted scmd port but with the new node's connect
			// timeout.
			super.connectScmdAndStore(
					RemoteNode.buildSCMD(primaryNode.getNodeHost(), primaryNode.getNodeUser(),
							primaryNode.getScmdPort(), expandNode.getConnectTimeout()),
					log -> {
					});

			// The persisted cluster directory plays the role deployPath has in deployClusterNode,
			// and the persisted server directory that of getServerDir.
			String deployDir = clusterInfo.getClusterDir();
			String serverDir = clusterInfo.getKesDir();

			// The holder is filled inside the step's lambda because a Java lambda cannot assign a
			// local variable that the code after it reads.
			RWClusterRepmgrInfo clusterNodeConfSet = new RWClusterRepmgrInfo();
			Action.doRemoteAction(ActionEnum.GET_PRIMARY_NODE_CONF_FILE, actionCommander, actionCallback, (action) -> {
				String actionName = ActionEnum.GET_PRIMARY_NODE_CONF_FILE.getName();
				logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, logCallback));
				loadPrimaryNodeConfSet(clusterNodeConfSet, serverDir, expandNode);
				logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, logCallback));
			});

			// A resumed expand skips the step above, so the set is read here instead.
			if (clusterNodeConfSet.getRepmgrConfigConf() == null) {
				loadPrimaryNodeConfSet(clusterNodeConfSet, serverDir, expandNode);
			}

			// expandNode is passed to updateConfSet before the three files are taken out, so
			// whatever that method changes is what the new node receives.
			clusterNodeConfSet.updateConfSet(expandNode);

			RepmgrConfigConf repmgrConfigConf = clusterNodeConfSet.getRepmgrConfigConf();
			RepmgrConf repmgrConf = clusterNodeConfSet.getRepmgrConf();
			AllNodesToolsConf allNodesToolsConf = clusterNodeConfSet.getAllNodesToolsConf();

			// From here on the steps act on the new node, reached with its own scmd port and
			// timeout.
			super.connectScmdAndStore(
					RemoteNode.buildSCMD(expandNode.getNodeHost(), expandNode.getNodeUser(),
							expandNode.getScmdPort(), expandNode.getConnectTimeout()),
					log -> {
					});

			Action.doRemoteAction(ActionEnum.CREATE_KES_DIR, actionCommander, actionCallback, (action) ->
					super.createDir(action.getName(), serverDir, logCallback));

			Action.doRemoteAction(ActionEnum.UPLOAD_DB_ZIP, actionCommander, actionCallback, (action) ->
					uploadDbZip(dbZip, deployDir, logCallback));

			Action.doRemoteAction(ActionEnum.UNZIP_DB_ZIP, actionCommander, actionCallback, (action) ->
					unzipDbZip(dbZip, deployDir, logCallback));

			Action.doRemoteAction(ActionEnum.UPDATE_REPMGR_CONFIG_CONF, actionCommander, actionCallback,
					(action) -> updateRepmgrConfigConf(serverDir, repmgrConfigConf, logCallback));

			Action.doRemoteAction(ActionEnum.CREATE_ETC_DIR, actionCommander, actionCallback, (action) ->
					mkKesEtcDir(serverDir, logCallback));

			Action.doRemoteAction(ActionEnum.UPDATE_REPMGR_CONF, actionCommander, actionCallback,
					(action) -> updateRepmgrConf(serverDir, repmgrConf, logCallback));

			Action.doRemoteAction(ActionEnum.UPDATE_ALL_NODES_TOOLS_CONF, actionCommander, actionCallback,
					(action) -> updateAllNodesToolsConf(serverDir, allNodesToolsConf, logCallback));

			Action.doRemoteAction(ActionEnum.CHMOD_ROOT_ARPING, actionCommander, actionCallback, (action) ->
					chmodRootArping(repmgrConfigConf.getCmpArping(), repmgrConfigConf.getCmpIp(), expandNode, logCallback));

			Action.doRemoteAction(ActionEnum.CREATE_STANDBY_NODE, actionCommander, actionCallback, (action) ->
					createStandbyNode(serverDir, primaryNode.getNodeHost(), logCallback));

			deleteDBZip(dbZip, deployDir);
			expandNode.setContinueAction(ActionEnum.NODE_EXPAND_FINISH);
			return ManagerDataResult.success(expandNode);
		} catch (ManagerException e) {
			expandNode.setContinueAction(e.getErrorAction());
			return ManagerDataResult.errorResult(e.getErrorCode(), e.getMessage(), expandNode);
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Fixed three-step list for registration, every step enabled and built with no continue
	 * action.
	 */
	private ActionCommander getRegisterActionCommander() {
		return ActionCommander.build(
				Pair.of(ActionEnum.GET_REPMGR_CLUSTER_INFO, true),
				Pair.of(ActionEnum.GET_PRIMARY_NODE_CONF_FILE, true),
				Pair.of(ActionEnum.REGISTER_CUSTER_INFO, true)
		);
	}

	/**
	 * Reads an existing cluster from one of its nodes without saving anything: the cluster show
	 * rows plus the config conf and repmgr conf, converted to a PersistenceClusterInfo for
	 * preview. A config conf without a db bin value is refused with an error rather than producing
	 * an incomplete record.
	 */
	@Override
	public ManagerDataResult<PersistenceClusterInfo> getRegisterClusterInfo(RWClusterRegisterParams registerParams) {
		try {
			super.connectScmdAndStore(
					RemoteNode.buildSCMD(registerParams.getNodeHost(), registerParams.getNodeUser(),
							registerParams.getScmddPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
					});
			logger.info(ClusterLogger.getStartActionLogOfThreadSession("获取集群信息", log -> {
			}));
			List<RepmgrClusterNode> repmgrNodes = showCluster(registerParams.getKesDir());
			RepmgrConfigConf repmgrConfigConf = (RepmgrConfigConf) repmgrConfigConfManager.getConfFile(registerParams.getKesDir());
			RepmgrConf repmgrConf = (RepmgrConf) repmgrConfManager.getConfFile(registerParams.getKesDir());
			if (StringUtils.isBlank(repmgrConfigConf.getDbBin())) {
				throw new ManagerException("repmgr_config.conf文件信息不完整，无法注册");
			}
			logger.info(ClusterLogger.getFinishActionLogOfThreadSession("获取集群信息", log -> {
			}));
			PersistenceClusterInfo clusterInfo = VOConvert.toRegisterRWClusterInfo(registerParams, repmgrNodes, repmgrConfigConf, repmgrConf);
			return ManagerDataResult.success(clusterInfo);
		} catch (ManagerException e) {
			return ManagerDataResult.systemErrorResult(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Registers an existing cluster: reads the cluster show rows and the two config files as
	 * tracked steps, converts them to a PersistenceClusterInfo and saves it through
	 * clusterPersistence as the last step. The connection uses the default connect timeout.
	 */
	@Override
	public ManagerResult registerCluster(RWClusterRegisterParams registerParams, Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
		try {
			ActionCommander actionCommander = getRegisterActionCommander();

			super.connectScmdAndStore(
					RemoteNode.buildSCMD(registerParams.getNodeHost(), registerParams.getNodeUser(),
							registerParams.getScmddPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
					});

			// Carries the values read inside the step lambdas out to the conversion that follows
			// them.
			RWClusterRepmgrInfo repmgrInfo = new RWClusterRepmgrInfo();

			Action.doRemoteAction(ActionEnum.GET_REPMGR_CLUSTER_INFO, actionCommander, actionCallback, (action) -> {
				logger.info(ClusterLogger.getStartActionLogOfThreadSession(action.getName(), logCallback));
				List<RepmgrClusterNode> repmgrClusterNodes = showCluster(registerParams.getKesDir());
				repmgrInfo.setRepmgrClusterNodes(repmgrClusterNodes);
				logger.info(ClusterLogger.getFinishActionLogOfThreadSession(action.getName(), logCallback));
			});

			Action.doRemoteAction(ActionEnum.GET_PRIMARY_NODE_CONF_FILE, actionCommander, actionCallback, (action) -> {
				logger.info(ClusterLogger.getStartActionLogOfThreadSession(action.getName(), logCallback));
				RepmgrConfigConf repmgrConfigConf = (RepmgrConfigConf) repmgrConfigConfManager.getConfFile(registerParams.getKesDir());
				RepmgrConf repmgrConf = (RepmgrConf) repmgrConfManager.getConfFile(registerParams.getKesDir());
				repmgrInfo.setRepmgrConfigConf(repmgrConfigConf);
				repmgrInfo.setRepmgrConf(repmgrConf);
				logger.info(ClusterLogger.getFinishActionLogOfThreadSession(action.getName(), logCallback));
			});

			PersistenceClusterInfo clusterInfo = VOConvert.toRegisterRWClusterInfo(registerParams,
					repmgrInfo.getRepmgrClusterNodes(), repmgrInfo.getRepmgrConfigConf(), repmgrInfo.getRepmgrConf());
			Action.doRemoteAction(ActionEnum.REGISTER_CUSTER_INFO, actionCommander, actionCallback, (action) -> {
				clusterPersistence.save(clusterInfo);
				logger.info(ClusterLogger.getFinishActionLog(action.getName(), logCallback));
			});

			return ManagerResult.success();
		} catch (ManagerException e) {
			return ManagerResult.systemError(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Runs cluster show from the server bin directory on the connected node and parses its
	 * standard output into RepmgrClusterNode rows; when isReturnOk is false a ManagerException
	 * with all output is thrown.
	 */
	private List<RepmgrClusterNode> showCluster(String serverDir) throws ManagerException {
		String actionName = "查询集群信息";
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, null));
		KesDir kesDir = KesDir.buildByServerDir(serverDir).setUnixDir();
		ExecResult result = repmgrCmd.clusterShow(kesDir.getServerBinDir());
		if (!result.isReturnOk()) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, result.getAllContent()));
			throw new ManagerException(result.getAllContent());
		}

		logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, ""));

		return RepmgrClusterNodeParse.parseResult(result.getContent());
	}

	/**
	 * Same as showCluster for service status, parsed into RepmgrServiceStatus rows carrying id,
	 * name, role, status, pid and pause state.
	 */
	private List<RepmgrServiceStatus> showServiceStatus(String serverDir) throws ManagerException {
		String actionName = "查询集群状态";
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, null));
		KesDir kesDir = KesDir.buildByServerDir(serverDir).setUnixDir();
		ExecResult result = repmgrCmd.serviceStatus(kesDir.getServerBinDir());
		if (!result.isReturnOk()) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, result.getAllContent()));
			throw new ManagerException(result.getAllContent());
		}

		logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, ""));

		return RepmgrServiceStatusParse.parseResult(result.getContent());
	}


	/**
	 * Asks the nodes in persisted order for service status and returns the first answer; e.g. with
	 * nodes A, B and C where A cannot be reached and B answers, C is never contacted. When no node
	 * answers, the error text carries the last node's message, and an empty node list gives the
	 * error with no node-specific text.
	 */
	public ManagerDataResult<List<RepmgrServiceStatus>> showRepmgrClusterStatus(PersistenceClusterInfo clusterInfo) {
		String errorMsg = "";
		for (PersistenceClusterNode clusterNode : clusterInfo.getClusterNodes()) {
			try {
				super.connectScmdAndStore(
						RemoteNode.buildSCMD(
								clusterNode.getNodeHost(),
								clusterNode.getNodeUser(),
								clusterNode.getScmdPort(),
								DefaultValue.CONNECT_TIMEOUT),
						log -> {
						});

				List<RepmgrServiceStatus> repmgrClusterStatus = showServiceStatus(clusterInfo.getKesDir());
				return ManagerDataResult.success(repmgrClusterStatus);
			} catch (ManagerException e) {
				errorMsg = e.getMessage();
				logger.error(e.getMessage());
			} finally {
				super.disconnectSessionOfStore();
			}
		}


		return ManagerDataResult.systemErrorResult(String.format("获取集群信息失败：\n%s", errorMsg), Collections.emptyList());
	}

	/**
	 * Same first-answer loop as showRepmgrClusterStatus, returning cluster show rows instead.
	 */
	@Override
	public ManagerDataResult<List<RepmgrClusterNode>> showRepmgrCluster(PersistenceClusterInfo clusterInfo) {
		String errorMsg = "";
		for (PersistenceClusterNode clusterNode : clusterInfo.getClusterNodes()) {
			try {
				super.connectScmdAndStore(
						RemoteNode.buildSCMD(
								clusterNode.getNodeHost(),
								clusterNode.getNodeUser(),
								clusterNode.getScmdPort(),
								DefaultValue.CONNECT_TIMEOUT),
						log -> {
						});

				List<RepmgrClusterNode> repmgrClusterNodes = showCluster(clusterInfo.getKesDir());
				return ManagerDataResult.success(repmgrClusterNodes);
			} catch (ManagerException e) {
				errorMsg = e.getMessage();
				logger.error(e.getMessage());
			} finally {
				super.disconnectSessionOfStore();
			}
		}


		return ManagerDataResult.systemErrorResult(String.format("获取集群信息失败：\n%s", errorMsg), Collections.emptyList());
	}

	/**
	 * Starts the cluster with the sys monitor script from the server bin directory; this is the
	 * START_CLUSTER step body, and ExecResultHandler receives an error logger for failures.
	 */
	private void startCluster(String serverDir, Consumer<String> logCallback) throws ManagerException {
		ActionEnum action = ActionEnum.START_CLUSTER;
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(action.getName(), logCallback));
		KesDir kesDir = KesDir.buildByServerDir(serverDir).setUnixDir();
		ExecResult result = sysMonitorShCmd.start(kesDir.getServerBinDir());
		ExecResultHandler.handle(result, (err) -> logger.error(ClusterLogger.getErrorActionLogOfThreadSession(action.getName(), err)));
		logger.info(ClusterLogger.getFinishActionLogOfThreadSession(action.getName(), logCallback));
	}

	/**
	 * Starts the cluster from the primary with script output streamed to logCallback and, when
	 * isReturnOk is true, rebuilds the cluster view with getClusterInfo, which makes its own node
	 * connections. Otherwise a system error with all output is returned.
	 */
	@Override
	public ManagerDataResult<RWClusterInfo> startCluster(PersistenceClusterInfo clusterInfo, Consumer<String> logCallback) {
		try {
			PersistenceClusterNode primaryNode = findPrimaryNode(clusterInfo);
			super.connectScmdAndStore(RemoteNode.buildSCMD(primaryNode.getNodeHost(), primaryNode.getNodeUser(),
					primaryNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
			});

			KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();
			SysMonitorShCmdOptions cmdOptions = new SysMonitorShCmdOptions();
			cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
			ExecResult result = sysMonitorShCmd.start(kesDir.getServerBinDir(), cmdOptions);
			if (!result.isReturnOk()) {
				return ManagerDataResult.systemErrorResult(result.getAllContent());
			}

			RWClusterInfo rwClusterInfo = getClusterInfo(clusterInfo);
			return ManagerDataResult.success(rwClusterInfo);
		} catch (ManagerException e) {
			return ManagerDataResult.systemErrorResult(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Stops the cluster with the sys monitor script, streaming output to logCallback; when
	 * isReturnOk is false a ManagerException with all output is thrown.
	 */
	private void stopCluster(String serverDir, Consumer<String> logCallback) throws ManagerException {
		String actionName = "停止集群";
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, null));
		KesDir kesDir = KesDir.buildByServerDir(serverDir).setUnixDir();
		SysMonitorShCmdOptions cmdOptions = new SysMonitorShCmdOptions();
		cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
		ExecResult result = sysMonitorShCmd.stop(kesDir.getServerBinDir(), cmdOptions);
		if (!result.isReturnOk()) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, result.getAllContent()));
			throw new ManagerException(result.getAllContent());
		}

		logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, ""));
	}


	/**
	 * Same as stopCluster with the restart action.
	 */
	private void restartCluster(String serverDir, Consumer<String> logCallback) throws ManagerException {
		String actionName = "重启集群";
		KesDir kesDir = KesDir.buildByServerDir(serverDir).setUnixDir();
		SysMonitorShCmdOptions cmdOptions = new SysMonitorShCmdOptions();
		cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
		ExecResult result = sysMonitorShCmd.restart(kesDir.getServerBinDir(), cmdOptions);
		if (!result.isReturnOk()) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, result.getAllContent()));
			throw new ManagerException(result.getAllContent());
		}

		logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, logCallback));
	}

	/**
	 * Stops the cluster from the primary and returns the refreshed cluster view; failures are
	 * logged and returned as a system error.
	 */
	@Override
	public ManagerDataResult<RWClusterInfo> stopCluster(PersistenceClusterInfo clusterInfo, Consumer<String> logCallback) {
		try {
			PersistenceClusterNode primaryNode = findPrimaryNode(clusterInfo);
			super.connectScmdAndStore(RemoteNode.buildSCMD(primaryNode.getNodeHost(), primaryNode.getNodeUser(),
					primaryNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
			});

			stopCluster(clusterInfo.getKesDir(), logCallback);
			RWClusterInfo rwClusterInfo = getClusterInfo(clusterInfo);
			return ManagerDataResult.success(rwClusterInfo);
		} catch (ManagerException e) {
			logger.error(e.getMessage());
			return ManagerDataResult.systemErrorResult(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Restart counterpart of the public stopCluster, also run from the primary.
	 */
	@Override
	public ManagerDataResult<RWClusterInfo> restartCluster(PersistenceClusterInfo clusterInfo, Consumer<String> logCallback) {
		try {
			PersistenceClusterNode primaryNode = findPrimaryNode(clusterInfo);
			super.connectScmdAndStore(RemoteNode.buildSCMD(primaryNode.getNodeHost(), primaryNode.getNodeUser(),
					primaryNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
			});

			restartCluster(clusterInfo.getKesDir(), logCallback);
			RWClusterInfo rwClusterInfo = getClusterInfo(clusterInfo);
			return ManagerDataResult.success(rwClusterInfo);
		} catch (ManagerException e) {
			logger.error(e.getMessage());
			return ManagerDataResult.systemErrorResult(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Deletes the server directory on every node with rm -rf. Unreachable nodes are logged and
	 * skipped, the removal's result is not examined, and the method returns success either way.
	 */
	@Override
	public ManagerResult removeClusterDeployDir(PersistenceClusterInfo clusterInfo) {
		for (PersistenceClusterNode clusterNode : clusterInfo.getClusterNodes()) {
			try {
				super.connectScmdAndStore(RemoteNode.buildSCMD(
								clusterNode.getNodeHost(),
								clusterNode.getNodeUser(),
								clusterNode.getScmdPort(),
								DefaultValue.CONNECT_TIMEOUT),
						log -> {
						});

				String cmd = String.format("rm -rf %s", clusterInfo.getKesDir());
				unixCmd.exec(cmd);
			} catch (ManagerException e) {
				logger.error(e.getMessage());
			} finally {
				super.disconnectSessionOfStore();
			}
		}

		return ManagerResult.success();
	}


	/**
	 * Runs a switchover from the connected standby with siblings following the new primary,
	 * optionally as a dry run, streaming output to logCallback; when isReturnOk is false a
	 * ManagerException is thrown.
	 */
	private void standbySwitchover(String serverDir, boolean isDryRun, Consumer<String> logCallback) throws ManagerException {
		String actionName = "备节点切换成主节点";
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, null));
		KesDir kesDir = KesDir.buildByServerDir(serverDir).setUnixDir();

		RepmgrCmdOptions cmdOptions = new RepmgrCmdOptions();
		cmdOptions.setSiblingsFollow(true);
		cmdOptions.setDryRun(isDryRun);
		cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
		ExecResult result = repmgrCmd.standbySwitchover(kesDir.getServerBinDir(), cmdOptions);
		if (!result.isReturnOk()) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, result.getAllContent()));
			throw new ManagerException(result.getAllContent());
		}

		logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, ""));
	}


	/**
	 * Promotes the chosen standby by running the switchover on that standby's host. For a real run
	 * the persisted roles are swapped in one pass and saved; a dry run only reports and leaves the
	 * record unchanged. Either way the returned view comes from getClusterInfo.
	 */
	@Override
	public ManagerDataResult<RWClusterInfo> switchover(PersistenceClusterInfo clusterInfo, String standbyNodeId,
													   boolean isDryRun, Consumer<String> logCallback) {
		try {
			PersistenceClusterNode standbyNode = findClusterNodeById(clusterInfo, standbyNodeId);
			super.connectScmdAndStore(RemoteNode.buildSCMD(standbyNode.getNodeHost(), standbyNode.getNodeUser(),
					standbyNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
			});

			standbySwitchover(clusterInfo.getKesDir(), isDryRun, logCallback);
			if (!isDryRun) {
				clusterInfo.getClusterNodes()
						.forEach(node -> {
							// Example: n1 primary, n2 and n3 standby, target n2: n1 becomes
							// standby, n2 primary, and n3 stays standby. The old-primary test
							// comes first, so the target ends up primary even if it was already
							// recorded as one.
							if (RWClusterNodeTypeEnum.primary.name().equals(node.getNodeType())) {
								node.setNodeType(RWClusterNodeTypeEnum.standby.name());
							}

							if (node.getNodeId().equals(standbyNodeId)) {
								node.setNodeType(RWClusterNodeTypeEnum.primary.name());
							}
						});

				clusterPersistence.update(clusterInfo);
			}

			RWClusterInfo rwClusterInfo = getClusterInfo(clusterInfo);
			return ManagerDataResult.success(rwClusterInfo);
		} catch (ManagerException e) {
			return ManagerDataResult.systemErrorResult(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Changes database passwords with the sys monitor script on the primary, passing the superuser
	 * name, its password and the esrep password; when isReturnOk is false a system error with all
	 * output is returned.
	 */
	@Override
	public ManagerResult changePassword(PersistenceClusterInfo clusterInfo, RWClusterChagenPasswordParams params) {
		try {
			PersistenceClusterNode primaryNode = findPrimaryNode(clusterInfo);
			super.connectScmdAndStore(RemoteNode.buildSCMD(primaryNode.getNodeHost(), primaryNode.getNodeUser(),
					primaryNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
			});

			KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();
			SysMonitorShCmdOptions cmdOptions = new SysMonitorShCmdOptions();
			cmdOptions.setSuperuser(params.getSuperuser());
			cmdOptions.setSuperPassword(params.getSuperPassword());
			cmdOptions.setEsrepPassword(params.getEsrepPassword());
			ExecResult result = sysMonitorShCmd.changePassword(kesDir.getServerBinDir(), cmdOptions);
			if (!result.isReturnOk()) {
				return ManagerResult.systemError(result.getAllContent());
			}

			return ManagerResult.success();
		} catch (ManagerException e) {
			return ManagerResult.systemError(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Rejoins the connected node to the primary at primaryNodeIP with the kbha rejoin action,
	 * streaming output; when isReturnOk is false a ManagerException is thrown.
	 */
	private void rejoin(String serverDir, String primaryNodeIP, Consumer<String> logCallback) throws ManagerException {
		String actionName = "故障恢复";
		logger.info(ClusterLogger.getStartActionLogOfThreadSession(actionName, logCallback));

		KesDir kesDir = KesDir.buildByServerDir(serverDir).setUnixDir();
		KbhaCmdOptions cmdOptions = new KbhaCmdOptions();
		cmdOptions.setHost(primaryNodeIP);
		cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
		ExecResult result = kbhaCmd.rejoin(kesDir.getServerBinDir(), cmdOptions);
		if (!result.isReturnOk()) {
			logger.error(ClusterLogger.getErrorActionLogOfThreadSession(actionName, result.getAllContent()));
			throw new ManagerException(result.getAllContent());
		}


		logger.info(ClusterLogger.getFinishActionLogOfThreadSession(actionName, ""));
	}

	/**
	 * Rejoins a failed node: connects to that node and points it at the host of the persisted
	 * primary. Unlike the other methods here, a failure is returned through
	 * ManagerResult.exception, keeping the exception rather than only its message.
	 */
	@Override
	public ManagerResult rejoinFaultNode(PersistenceClusterInfo clusterInfo, String faultNodeId, Consumer<String> logCallback) {
		try {
			PersistenceClusterNode primaryNode = findPrimaryNode(clusterInfo);
			PersistenceClusterNode faultNode = findClusterNodeById(clusterInfo, faultNodeId);
			super.connectScmdAndStore(RemoteNode.buildSCMD(faultNode.getNodeHost(), faultNode.getNodeUser(),
					faultNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
			});

			rejoin(clusterInfo.getKesDir(), primaryNode.getNodeHost(), logCallback);
			return ManagerResult.success();
		} catch (ManagerException e) {
			return ManagerResult.exception(e);
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Builds the cluster view that start, stop, restart, switchover and the pause methods return.
	 * Live service status comes from the first node that answers, or is empty. A restore record
	 * with a db user triggers a control-data read on the primary and, during archive recovery,
	 * sets RECOVERING or RECOVERED. Otherwise the status is START when any status row exists and
	 * STOP when none does. Each persisted node is then copied and overlaid with its live row, and
	 * the auto status comes from the first node.
	 */
	@Override
	public RWClusterInfo getClusterInfo(PersistenceClusterInfo clusterInfo) {
		ManagerDataResult<List<RepmgrServiceStatus>> result = showRepmgrClusterStatus(clusterInfo);
		List<RepmgrServiceStatus> repmgrClusterNodes = result.isSuccess() ? result.getData() : Collections.emptyList();
		RWClusterInfo rwClusterInfo = new RWClusterInfo();
		rwClusterInfo.setClusterId(clusterInfo.getClusterId());
		rwClusterInfo.setClusterName(clusterInfo.getClusterName());
		rwClusterInfo.setDeployUser(clusterInfo.getDeployUser());
		rwClusterInfo.setClusterDir(clusterInfo.getClusterDir());
		rwClusterInfo.setKesDir(clusterInfo.getKesDir());
		rwClusterInfo.setDataDir(clusterInfo.getDataDir());
		rwClusterInfo.setDbUser(clusterInfo.getDbUser());
		rwClusterInfo.setDbPort(clusterInfo.getDbPort());
		rwClusterInfo.setScmdPort(clusterInfo.getScmdPort());
		rwClusterInfo.setClusterType(clusterInfo.getClusterType());
		RestorePersistenceObject restorePo = restorePersistence.get(clusterInfo.getClusterId());

		// Errors in this block are discarded, so a failed probe falls back to the START/STOP rule
		// below.
		if (restorePo != null && StringUtils.isNotBlank(restorePo.getDbUser())) {
			try {
				PersistenceClusterNode primaryNode = findPrimaryNode(clusterInfo);
				super.connectScmdAndStore(RemoteNode.buildSCMD(primaryNode.getNodeHost(), primaryNode.getNodeUser(),
						primaryNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
				});
				SysControlData controlData = getDatabaseClusterState(
						KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir().getServerBinDir(), clusterInfo.getDataDir());
				// Null means the control-data command's isReturnOk was false.
				if (controlData != null && controlData.isInArchiveRecovery()) {
					KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();
					// True gives RECOVERING; false, which includes a failed query, gives
					// RECOVERED.
					if (checkRecovering(kesDir.getServerBinDir(), ClusterConstant.REPMGR_DB_USER, clusterInfo.getDbPort())) {
						rwClusterInfo.setClusterStatus(InstanceStatusEnum.RECOVERING);
					} else {
						rwClusterInfo.setClusterStatus(InstanceStatusEnum.RECOVERED);
					}
				}
			} catch (ManagerException e) {
			} finally {
				super.disconnectSessionOfStore();
			}
		}

		if (rwClusterInfo.getClusterStatus() == null) {
			InstanceStatusEnum clusterStatus = repmgrClusterNodes.size() > 0 ?
					InstanceStatusEnum.START : InstanceStatusEnum.STOP;
			rwClusterInfo.setClusterStatus(clusterStatus);
		}

		rwClusterInfo.setBmjFlag(BmjFlagEnum.fromValue(clusterInfo.getBmjFlag()));
		rwClusterInfo.setIpType(clusterInfo.getIpType());
		rwClusterInfo.setVirtualIP(clusterInfo.getVirtualIP());
		rwClusterInfo.setUseHostname(clusterInfo.isUseHostname());

		rwClusterInfo.setIpPath(clusterInfo.getIpPath());
		rwClusterInfo.setPingPath(clusterInfo.getPingPath());
		rwClusterInfo.setArpingPath(clusterInfo.getArpingPath());

		rwClusterInfo.setSynchronous(clusterInfo.getSynchronous());
		rwClusterInfo.setCreateTime(clusterInfo.getCreateTime());
		rwClusterInfo.setRegisterTime(clusterInfo.getRegisterTime());

		// Example: live rows for ids 1 and 2 and persisted nodes 1, 2 and 3 leave node 3 with an
		// empty status and its persisted type, while nodes 1 and 2 take name, role, pid and pause
		// state from their rows.
		for (PersistenceClusterNode clusterNode : clusterInfo.getClusterNodes()) {
			RepmgrServiceStatus repmgrClusterNode = repmgrClusterNodes.stream()
					.filter(node -> node.getId().equals(clusterNode.getNodeId()))
					.findFirst()
					.orElse(null);

			RWClusterNode rwClusterNode = new RWClusterNode();
			// Persisted properties are copied first so the live values set below replace them.
			BeanUtils.copyProperties(clusterNode, rwClusterNode);
			if (repmgrClusterNode != null) {
				rwClusterNode.setRepmgrNodeName(repmgrClusterNode.getName());
				rwClusterNode.setNodeType(repmgrClusterNode.getRole());
				rwClusterNode.setStatus(repmgrClusterNode.getStatus());
				rwClusterNode.setPid(repmgrClusterNode.getPid());
				rwClusterNode.setHamgrd(repmgrClusterNode.getRepmgrd());
				rwClusterNode.setPaused(repmgrClusterNode.getPaused());
				rwClusterNode.setNodeType(repmgrClusterNode.getRole());
			} else {
				rwClusterNode.setStatus("");
			}

			rwClusterInfo.getClusterNodes().add(rwClusterNode);
		}
		rwClusterInfo.setAutoStatus(findAutoStatus(rwClusterInfo));
		return rwClusterInfo;
	}

	/**
	 * The first node in the list decides: its paused value maps through
	 * RwClusterAutoStatusEnum.fromValue, and INVISIBLE is used only when that element is null.
	 */
	private RwClusterAutoStatusEnum findAutoStatus(RWClusterInfo clusterInfo) {
		RWClusterNode clusterNode = clusterInfo.getClusterNodes().get(0);
		return clusterNode != null ? RwClusterAutoStatusEnum.fromValue(clusterNode.getPaused())
				: RwClusterAutoStatusEnum.INVISIBLE;
	}

	/**
	 * Reads control data for the data directory with the control-data command from binDir and
	 * parses it; when isReturnOk is false it returns null without a success line.
	 */
	private SysControlData getDatabaseClusterState(String binDir, String dataDir) {
		String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_GET_CLUSTER_STATE");

		LogBuilder log = LogBuilder.build().title(action);
		logger.info(log.content(dataDir).logStart());
		SysControldataOptions options = new SysControldataOptions();
		options.setKingbaseData(dataDir);
		// LANG is fixed to en_US.UTF-8 so the output that SysControldataParse reads does not
		// depend on the node's locale.
		options.getExecOption().getEnvironment().put("LANG", "en_US.UTF-8");
		SysControldataCmd controlCmd = new SysControldataCmd(remoteExec);

		ExecResult result = controlCmd.call(binDir, options);
		if (!result.isReturnOk()) {
			return null;
		}

		logger.info(log.content(dataDir).logSuccess());
		return SysControldataParse.parse(result.getContent());
	}

	/**
	 * Queries sys_is_wal_replay_paused() through ksql from binDir as dbUser on dbPort in database
	 * test and returns KsqlResultParse's verdict; when isReturnOk is false it returns false.
	 */
	private boolean checkRecovering(String binDir, String dbUser, String dbPort) {
		String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_CHECK_RECOVER_FINISH");
		logger.info(action);
		ExecResult result = new UnixCmd(remoteExec).exec(new String[]{String.format("%s/ksql", binDir),
				"-U", dbUser, "-p", dbPort, "-d", "test", "-c", "'SELECT sys_is_wal_replay_paused()'"});
		if (!result.isReturnOk()) {
			return false;
		}

		return KsqlResultParse.parseSysIsWalReplayPausedFalse(result.getContent());
	}

	/**
	 * Assembles the database section of node details from the persisted records, the two config
	 * files read from the connected node, and a version query. The port comes from the config conf
	 * and is reused for that query, and the log directory is dataPath/sys_log.
	 */
	public DBInfo getDBConfigInfo(PersistenceClusterInfo savedClusterInfo, PersistenceClusterNode saveNodeInfo) {
		String kesDir = savedClusterInfo.getKesDir();
		RepmgrConf repmgrConf = (RepmgrConf) repmgrConfManager.getConfFile(kesDir);
		RepmgrConfigConf repmgrConfigConf = (RepmgrConfigConf) repmgrConfigConfManager.getConfFile(kesDir);
		String dbPort = repmgrConfigConf.getDbPort();
		String versionResult = getDbVersion(kesDir, ClusterConstant.REPMGR_DB_NAME,
				ClusterConstant.REPMGR_DB_USER, dbPort);
		DBInfo configInfo = new DBInfo();

		configInfo.setClusterName(savedClusterInfo.getClusterName());
		configInfo.setNodeType(saveNodeInfo.getNodeType());
		configInfo.setNodeHost(saveNodeInfo.getNodeHost());
		configInfo.setNodeUser(saveNodeInfo.getNodeUser());

		configInfo.setSynchronous(repmgrConf.getSynchronous());
		configInfo.setTrustedServers(repmgrConf.getTrustedServers());
		configInfo.setVirtualIP(repmgrConf.getVirtualIP());
		configInfo.setHamgrLogDir(repmgrConf.getLogFile());
		configInfo.setBinDir(repmgrConf.getSysBindir());
		configInfo.setFailover(repmgrConf.getFailover());
		configInfo.setRecovery(repmgrConf.getRecovery());

		configInfo.setDbPort(dbPort);
		configInfo.setDbMode(repmgrConfigConf.getDbMode());
		configInfo.setDbUser(repmgrConfigConf.getDbUser());
		configInfo.setDataDir(repmgrConfigConf.getDataPath());

		configInfo.setDbVersion(versionResult);
		configInfo.setHamgrDb(ClusterConstant.REPMGR_DB_NAME);
		configInfo.setHamgrUser(ClusterConstant.REPMGR_DB_USER);
		configInfo.setLogDir(String.format("%s/sys_log", repmgrConfigConf.getDataPath()));
		return configInfo;
	}


	/**
	 * Runs select version() through ksql with the given database, user and port, keeps the output
	 * lines that the grep filter matches, and returns the result's content.
	 */
	public String getDbVersion(String kesDir, String dbName, String dbUser, String dbPort) {
		String cmd = String.format("%s/bin/ksql -d%s -U %s  -p %s -c 'select version()' | grep KingbaseES",
				kesDir, dbName, dbUser, dbPort);


		ExecResult result = remoteExec.exec(cmd);

		return result.getContent();
	}


	/**
	 * Collects details for one node: the database section is built first on the connected node,
	 * then system, WAL and license facts are gathered as FutureTasks whose consumers fill
	 * systemInfo, sysWalInfo and nodeDetail. An exception from the batch is logged and whatever
	 * was filled is still returned.
	 */
	@Override
	public ManagerDataResult<RWClusterNodeDetail> getClusterNodeDetail(PersistenceClusterInfo clusterInfo, String nodeId) {
		try {
			PersistenceClusterNode clusterNode = findClusterNodeById(clusterInfo, nodeId);
			super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
					clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
			});

			RWClusterNodeDetail nodeDetail = new RWClusterNodeDetail();
			String kesDir = clusterInfo.getKesDir();
			// The WAL directory is the default one under the persisted data directory; the disk,
			// count, size and latest-files tasks all read it.
			String sysWalDir = KesDataDir.buildByDataDir(clusterInfo.getDataDir()).setUnixDir().getDefaultWalDir();

			SystemInfo systemInfo = new SystemInfo();
			DBInfo dbInfo = getDBConfigInfo(clusterInfo, clusterNode);

			SysWalInfo sysWalInfo = new SysWalInfo();
			sysWalInfo.setSysWalDir(sysWalDir);

			// The five newest WAL entries are requested.
			FutureTask<String, String>[] futureTasks = new FutureTask[]{
					new FutureTask<>(this::getSystemVersion, systemInfo::setVersionInfo),
					new FutureTask<>(this::getMemoryInfo, systemInfo::setMemoryInfo),
					new FutureTask<>(() -> getDiskInfo(kesDir), systemInfo::setDiskInfo),
					new FutureTask<>(this::getCPUCounts, systemInfo::setCpuCounts),
					new FutureTask<>(this::getCPUModel, systemInfo::setCpuModelName),
					new FutureTask<>(this::getCPUMHz, systemInfo::setCpuMHz),
					new FutureTask<>(() -> getDiskInfo(sysWalDir), sysWalInfo::setSysWalDiskInfo),
					new FutureTask<>(() -> getFilesNumOfDir(sysWalDir), sysWalInfo::setSysWalFilesNum),
					new FutureTask<>(() -> getSizeOfDir(sysWalDir), sysWalInfo::setSysWalFilesSize),
					new FutureTask<>(() -> getLatestFileNamesOfDir(sysWalDir, 5), sysWalInfo::setLatestFiles),
					new FutureTask<>(() -> getDbLicense(kesDir), nodeDetail::setLicenseInfo),
			};

			try {
				FutureTask.runFutureTasks(Arrays.asList(futureTasks));
			} catch (Exception e) {
				logger.error(e.getMessage());
			}


			nodeDetail.setSystemInfo(systemInfo);
			nodeDetail.setDbInfo(dbInfo);
			nodeDetail.setSysWalInfo(sysWalInfo);

			return ManagerDataResult.success(nodeDetail);
		} catch (ManagerException e) {
			return ManagerDataResult.systemErrorResult(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Returns serverDir/bin/license.dat from the first line that contains License onward; e.g.
	 * lines "x", "License A", "y" give "License A\ny\n". When no line contains it the result is
	 * empty.
	 */
	private String getDbLicense(String serverDir) {
		String filePath = String.format("%s/bin/license.dat", serverDir);
		ExecResult result = remoteExec.readFile(filePath);
		StringBuilder content = new StringBuilder();
		boolean findFirstLine = false;
		for (String line : result.getLines()) {
			if (line.contains("License")) {
				findFirstLine = true;
			}

			if (findFirstLine) {
				content.append(line).append("\n");
			}
		}

		return content.toString();
	}

	/**
	 * Returns the content of /proc/version.
	 */
	private String getSystemVersion() {
		String cmd = "cat /proc/version";
		ExecResult result = unixCmd.exec(cmd);
		return result.getContent();
	}

	/**
	 * Returns the output of free -h as text.
	 */
	private String getMemoryInfo() {
		String cmd = "free -h";
		ExecResult result = unixCmd.exec(cmd);
		return result.getContent();
	}

	/**
	 * Returns df -h for the file system that holds path.
	 */
	private String getDiskInfo(String path) {
		String cmd = String.format("df -h %s", path);
		ExecResult result = unixCmd.exec(cmd);
		return result.getContent();
	}

	/**
	 * Counts the processor lines of /proc/cpuinfo, i.e. logical CPUs, returned as a string.
	 */
	private String getCPUCounts() {
		String cmd = "grep processor /proc/cpuinfo | wc -l";
		ExecResult result = unixCmd.exec(cmd);
		return result.getSingleLine();
	}

	/**
	 * Returns the text after ': ' on the first model name line of /proc/cpuinfo.
	 */
	private String getCPUModel() {
		String cmd = "cat /proc/cpuinfo |grep -E 'model name' | head -n 1 | awk -F': ' '{print $2}'";
		ExecResult result = unixCmd.exec(cmd);
		return result.getSingleLine();
	}

	/**
	 * Returns the text after ': ' on the first line of /proc/cpuinfo that contains MHz.
	 */
	private String getCPUMHz() {
		String cmd = "cat /proc/cpuinfo |grep -E 'MHz' | head -n 1 | awk -F': ' '{print $2}'";
		ExecResult result = unixCmd.exec(cmd);
		return result.getSingleLine();
	}

	/**
	 * Counts non-directory entries: ls -p adds a trailing slash to directories and grep -v '/'
	 * drops those lines; e.g. two files and one subdirectory give 2.
	 */
	public String getFilesNumOfDir(String dir) {
		String cmd = String.format("ls -p %s | grep -v '/' | wc -l", dir);
		ExecResult result = unixCmd.exec(cmd);
		return result.getSingleLine();
	}

	/**
	 * Returns the human-readable total from du -sh, the first whitespace-separated field.
	 */
	private String getSizeOfDir(String dir) {
		String cmd = String.format("du %s -sh | awk -F' ' '{print $1}'", dir);
		ExecResult result = unixCmd.exec(cmd);
		return result.getSingleLine();
	}

	/**
	 * Lists up to num entries, newest first by modification time, with directories removed as in
	 * getFilesNumOfDir.
	 */
	private String getLatestFileNamesOfDir(String dir, int num) {
		String cmd = String.format("ls -t -p %s | grep -v '/' | head -%d", dir, num);
		ExecResult result = unixCmd.exec(cmd);
		return result.getContent();
	}

	/**
	 * Reads the three config files from the first node that can be reached and returns them with
	 * the cluster record; a node that throws a ManagerException is logged and the next one tried,
	 * and when none succeeds a fixed error is returned.
	 */
	@Override
	public ManagerDataResult<RWClusterConfigDetail> getRWClusterConfigDetail(PersistenceClusterInfo clusterInfo) {
		String kesDir = clusterInfo.getKesDir();
		for (PersistenceClusterNode clusterNode : clusterInfo.getClusterNodes()) {
			try {
				super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
						clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
				});

				RepmgrConfigConf repmgrConfigConf = (RepmgrConfigConf) repmgrConfigConfManager.getConfFile(kesDir);
				RepmgrConf repmgrConf = (RepmgrConf) repmgrConfManager.getConfFile(kesDir);
				// The EsRepConf file is found through the data directory named in repmgr conf, as
				// in loadPrimaryNodeConfSet.
				EsRepConf esRepConf = (EsRepConf) esRepConfManager.getConfFile(repmgrConf.getDataDirectory());
				return ManagerDataResult.success(
						new RWClusterConfigDetail(clusterInfo, repmgrConfigConf, repmgrConf, esRepConf));
			} catch (ManagerException e) {
				logger.error(e.getMessage());
			} finally {
				super.disconnectSessionOfStore();
			}
		}

		return ManagerDataResult.systemErrorResult("集群所有节点远程连接不上");
	}

	/**
	 * Returns up to lineNum log lines from one node's default log directory under the persisted
	 * data directory, gathered by getNodeLogs.
	 */
	@Override
	public ManagerDataResult<String> getClusterNodeLogs(PersistenceClusterInfo clusterInfo, String nodeId, int lineNum) {
		try {
			PersistenceClusterNode clusterNode = findClusterNodeById(clusterInfo, nodeId);
			super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
					clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
			});

			String logDir = KesDataDir.buildByDataDir(clusterInfo.getDataDir()).setUnixDir().getDefaultLogDir();
			String logContent = getNodeLogs(logDir, lineNum);
			return ManagerDataResult.success(logContent);
		} catch (ManagerException e) {
			return ManagerDataResult.systemErrorResult(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Parses one wc -l line into (count, path); e.g. "  120 /data/log/a.csv" gives (120,
	 * "/data/log/a.csv"). When getGroups yields no groups the count is 0, and the path is empty
	 * when there is no second group.
	 */
	private Pair<Long, String> lineToPair(String line) {
		final String regex = " *(\\d+) +(.*)";
		List<String> items = RegexUtils.getGroups(regex, line);
		Long lineNum = items.size() > 0 ? Long.parseLong(items.get(0)) : 0L;
		String filePath = items.size() > 1 ? items.get(1) : "";

		return Pair.of(lineNum, filePath);
	}

	/**
	 * Decides how many lines to take from each file, in the given order, until totalLineNum is
	 * reached. Files are taken whole while the running sum stays below the total; the file that
	 * reaches it is cut to the remainder and the walk stops. Example: (100,a), (50,b), (80,c) with
	 * total 120 give (100,a) and (20,b); with total 500 all three are taken whole.
	 */
	private List<Pair<Long, String>> calcReadLineNumOfLogFile(List<Pair<Long, String>> logFilePairs, int totalLineNum) {
		List<Pair<Long, String>> readLogFilesPairs = new ArrayList<>();

		long sumLineNum = 0L;
		for (Pair<Long, String> logFilePair : logFilePairs) {
			long sumNum = sumLineNum + logFilePair.getKey();
			if (sumNum >= totalLineNum) {
				long lastLineNum = totalLineNum - sumLineNum;
				readLogFilesPairs.add(Pair.of(lastLineNum, logFilePair.getValue()));
				break;
			}

			sumLineNum = sumNum;
			readLogFilesPairs.add(logFilePair);
		}

		return readLogFilesPairs;
	}

	/**
	 * Lists the csv log files under logDir with their line counts, orders them by path in version
	 * order (sort -k2V), and reads the chosen lines of each file until lineNum lines are gathered.
	 * The glob is logDir followed directly by *.csv, so logDir must end with a separator to match
	 * files inside the directory.
	 */
	private String getNodeLogs(String logDir, int lineNum) {
		final String LOG_FILE_SUFFIX = "csv";
		// The two greps drop files with zero lines and the total line that wc prints when it
		// counts several files.
		String logFilesCmd = String.format("wc -l %s*.%s | grep -v '^ *0' | grep -v '^ *[0-9]\\+ \\+total' | sort -k2V ", logDir, LOG_FILE_SUFFIX);

		ExecResult result = unixCmd.exec(logFilesCmd);
		List<Pair<Long, String>> logFilePairs = result.getLines().stream()
				.map(this::lineToPair).collect(Collectors.toList());
		List<Pair<Long, String>> readLogFilePairs = calcReadLineNumOfLogFile(logFilePairs, lineNum);

		StringBuilder totalLines = new StringBuilder();
		logger.info("读取日志总行数:{}", lineNum);
		for (Pair<Long, String> logFilePair : readLogFilePairs) {
			logger.info("读取日志：{}； 行数:{}", logFilePair.getValue(), logFilePair.getKey());
			// The filter keeps lines numbered up to this file's count, so each file contributes
			// its first lines, not its last.
			ExecOptions execOptions = ExecOptions.buildReadFileLineFilter(fileLine -> fileLine.getNum() <= logFilePair.getKey());


			ExecResult readResult = remoteExec.readFile(logFilePair.getValue(), execOptions);
			// A file whose read has isExecOk false is skipped without an error.
			if (readResult.isExecOk()) {
				totalLines.append(readResult.getContent());
			}
		}

		return totalLines.toString();
	}

	/**
	 * Runs the check script on the primary with the data directory and reports only whether
	 * isReturnOk was true; the data is null on success. oneCheckRWCluster is the method that
	 * parses this script's output.
	 */
	@Override
	public ManagerDataResult<List<KBCheckItemGroup>> kbCheckNode(PersistenceClusterInfo clusterInfo) {
		try {
			PersistenceClusterNode clusterNode = findPrimaryNode(clusterInfo);
			super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
					clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
			});

			KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();
			KBchkShCmdOptions cmdOptions = new KBchkShCmdOptions();
			cmdOptions.setDataDir(clusterInfo.getDataDir());
			ExecResult result = kBchkShCmd.call(kesDir.getServerBinDir(), cmdOptions);
			if (!result.isReturnOk()) {
				return ManagerDataResult.systemErrorResult(result.getAllContent());
			}

			return ManagerDataResult.success(null);
		} catch (ManagerException e) {
			return ManagerDataResult.systemErrorResult(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Loads the database parameter catalogue from a JSON resource on the classpath; getResource
	 * gives null when the resource is absent.
	 */
	@Override
	public List<RWClusterParam> getDBParams() {
		URL path = RWClusterManagerImpl.class.getResource("/params/db_params.json");
		return JsonUtils.jsonFileToObject(path, new TypeReference<List<RWClusterParam>>(){});
	}

	/**
	 * Loads the cluster parameter catalogue the same way.
	 */
	@Override
	public List<RWClusterParam> getClusterParams() {
		URL url = RWClusterManagerImpl.class.getResource("/params/cluster_params.json");
		return JsonUtils.jsonFileToObject(url, new TypeReference<List<RWClusterParam>>(){});
	}

	/**
	 * Reads one parameter from kesDir/etc/repmgr.conf on the first reachable node. grep -w matches
	 * whole words, awk keeps the last match, cut takes everything after the first '=', and sed
	 * removes single quotes; e.g. failover='automatic' gives automatic. The name is shell-quoted
	 * before it goes into the command.
	 */
	@Override
	public ManagerDataResult<String> getRemoteClusterParam(PersistenceClusterInfo clusterInfo, String paramName) {
		for (PersistenceClusterNode clusterNode : clusterInfo.getClusterNodes()) {
			try {
				super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
						clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
				});

				String cmd = String.format(
						"grep -w %s %s/etc/repmgr.conf |awk 'END {print}' | cut -d'=' -f2- | sed \"s/'//g\""
						, shellQuote(paramName), clusterInfo.getKesDir());
				ExecResult execResult = unixCmd.exec(cmd);
				return ManagerDataResult.success(execResult.getSingleLine().trim());
			} catch (ManagerException e) {
				logger.error(e.getMessage());
			} finally {
				super.disconnectSessionOfStore();
			}
		}

		return ManagerDataResult.systemErrorResult(
				ResourceBundleUtils.getI18nStr("RWCLUSTER.MANAGE.ALL_NODE_CONNECT_FAILED"));
	}

	/**
	 * Reads a live database parameter with show through ksql as esrep on template1 and the
	 * persisted port, on the first reachable node. sed -n '3p' keeps the third output line, the
	 * value row under the header and its dashed rule; e.g. a header, a rule and " 100" give "100"
	 * after trimming.
	 */
	@Override
	public ManagerDataResult<String> getRemoteDatabaseParam(PersistenceClusterInfo clusterInfo, String paramName) {
		for (PersistenceClusterNode clusterNode : clusterInfo.getClusterNodes()) {
			try {
				super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
						clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
				});

				String cmd = String.format(
						"%s/bin/ksql -Uesrep -dtemplate1 -p%s -c%s | sed -n '3p'"
						, clusterInfo.getKesDir(), clusterInfo.getDbPort(), shellQuote("show " + paramName + ";"));
				ExecResult execResult = unixCmd.exec(cmd);
				return ManagerDataResult.success(execResult.getSingleLine().trim());
			} catch (ManagerException e) {
				logger.error(e.getMessage());
			} finally {
				super.disconnectSessionOfStore();
			}
		}

		return ManagerDataResult.systemErrorResult(
				ResourceBundleUtils.getI18nStr("RWCLUSTER.MANAGE.ALL_NODE_CONNECT_FAILED"));
	}

	/**
	 * Writes the given parameters on the first node that can be reached and applies them there.
	 * The list is split by configFile: one group goes to set_db.conf, the other to
	 * set_repmgr.conf, both under kesDir/etc, and parameters with any other configFile are
	 * dropped. The sys monitor set command then runs with continueOnFailed and its result is not
	 * examined. A synchronous parameter's value is also saved in the cluster record. Later nodes
	 * are tried only after a ManagerException.
	 */
	@Override
	public ManagerResult setRemoteParam(PersistenceClusterInfo clusterInfo, List<RWClusterParam> params) {
		String errorMessage = "";
		for (PersistenceClusterNode clusterNode : clusterInfo.getClusterNodes()) {
			try {
				super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
						clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
				});

				List<RWClusterParam> dbParams = params.stream().filter(param -> param.getConfigFile().equals("kingbase.conf")).collect(Collectors.toList());
				List<RWClusterParam> clusterParams = params.stream().filter(param -> param.getConfigFile().equals("repmgr.conf")).collect(Collectors.toList());

				setParamsToConf(dbParams, clusterInfo.getKesDir(), "set_db.conf", clusterInfo.getVirtualIP(), clusterNode.getNetDevice());
				setParamsToConf(clusterParams, clusterInfo.getKesDir(), "set_repmgr.conf", clusterInfo.getVirtualIP(), clusterNode.getNetDevice());

				KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();
				SysMonitorShCmdOptions cmdOptions = new SysMonitorShCmdOptions();
				cmdOptions.setContinueOnFailed(true);
				sysMonitorShCmd.set(kesDir.getServerBinDir(), cmdOptions);

				RWClusterParam synchronousParam = clusterParams.stream().filter(param -> param.getParamName().equals("synchronous")).findFirst().orElse(null);
				if (synchronousParam != null) {
					// The new value travels in the param's defaultValue field, the same field
					// setParamsToConf writes.
					clusterInfo.setSynchronous(synchronousParam.getDefaultValue());
					clusterPersistence.update(clusterInfo);
				}

				return ManagerResult.success();
			} catch (ManagerException e) {
				logger.error(e.getMessage());
				errorMessage = e.getMessage();
			} finally {
				super.disconnectSessionOfStore();
			}
		}

		return ManagerResult.systemError(errorMessage);
	}

	/**
	 * Rewrites kesDir/etc/confFile with one name='value' line per parameter. Lines are joined with
	 * the two characters backslash and n, the last separator is removed, and echo -e turns each
	 * into a newline; e.g. a=1 and b=x become the lines a='1' and b='x'. For set_repmgr.conf the
	 * $_IP_$ and $_DEV_$ placeholders are replaced with the virtual IP and network card, empty
	 * when null. With no parameters the file is overwritten with an empty line.
	 */
	private void setParamsToConf(List<RWClusterParam> params, String kesDir, String confFile, String vip, String netcard) {
		String enter = "\\n";
		StringBuilder dbParamsCmd = new StringBuilder();

		for (RWClusterParam param : params) {
			dbParamsCmd.append(String.format("%s='%s'", param.getParamName(), param.getDefaultValue()));
			dbParamsCmd.append(enter);
		}

		if (params.size() != 0) {
			dbParamsCmd = new StringBuilder(dbParamsCmd.substring(0, dbParamsCmd.lastIndexOf(enter)));
		}

		if (confFile.equals("set_repmgr.conf")) {
			dbParamsCmd = new StringBuilder(dbParamsCmd.toString().replaceAll("\\$_IP_\\$", (vip != null ? vip : "")));
			dbParamsCmd = new StringBuilder(dbParamsCmd.toString().replaceAll("\\$_DEV_\\$", (netcard != null ? netcard : "")));
		}

		String cmd = String.format("echo -e %s > %s/etc/%s;", shellQuote(dbParamsCmd.toString()), kesDir, confFile);
		unixCmd.exec(cmd);
	}

	/**
	 * Wraps a value in single quotes for the shell and turns each embedded quote into '\'' (close,
	 * escaped quote, reopen); e.g. it's becomes 'it'\''s'. A null value becomes 'null' through
	 * String.valueOf.
	 */
	private static String shellQuote(String value) {
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	/**
	 * Runs service pause, optionally as a dry run, trying nodes in order until one returns with
	 * isReturnOk true, and returns the cluster view from that attempt. The view is rebuilt after
	 * each attempt before the result is checked, and a failing return moves on to the next node.
	 * Only a ManagerException updates the error text, so the final error carries the last
	 * exception message.
	 */
	@Override
	public ManagerDataResult<RWClusterInfo> pauseAuto(PersistenceClusterInfo clusterInfo, boolean isDryRun, Consumer<String> logCallback) {
		String errorMessage = "";
		for (PersistenceClusterNode clusterNode : clusterInfo.getClusterNodes()) {
			try {
				super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
						clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
				});

				KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();

				RepmgrCmdOptions cmdOptions = new RepmgrCmdOptions();
				cmdOptions.setDryRun(isDryRun);
				cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
				ExecResult result = repmgrCmd.servicePause(kesDir.getServerBinDir(), cmdOptions);
				RWClusterInfo info = getClusterInfo(clusterInfo);
				if (!result.isReturnOk()) {
					continue;
				}

				return ManagerDataResult.success(info);
			} catch (ManagerException e) {
				logger.error(e.getMessage());
				errorMessage = e.getMessage();
			} finally {
				super.disconnectSessionOfStore();
			}
		}

		return ManagerDataResult.systemErrorResult(errorMessage);
	}

	/**
	 * Unpause counterpart of pauseAuto with the same node loop; when no node succeeds the error is
	 * the fixed i18n unpause-failed message.
	 */
	@Override
	public ManagerDataResult<RWClusterInfo> unpauseAuto(PersistenceClusterInfo clusterInfo, boolean isDryRun, Consumer<String> logCallback) {
		for (PersistenceClusterNode clusterNode : clusterInfo.getClusterNodes()) {
			try {
				super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
						clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
				});

				KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();
				RepmgrCmdOptions cmdOptions = new RepmgrCmdOptions();
				cmdOptions.setDryRun(isDryRun);
				cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
				ExecResult result = repmgrCmd.serviceUnPause(kesDir.getServerBinDir(), cmdOptions);
				RWClusterInfo info = getClusterInfo(clusterInfo);
				if (!result.isReturnOk()) {
					continue;
				}

				return ManagerDataResult.success(info);
			} catch (ManagerException e) {
				logger.error(e.getMessage());
			} finally {
				super.disconnectSessionOfStore();
			}
		}
		return ManagerDataResult.systemErrorResult(ResourceBundleUtils.getI18nStr("RWCLUSTER.MANAGE.UNPAUSE_AUTO_FAILED"));
	}

	/**
	 * Starts the database on one node with the startdb action, streaming output; when isReturnOk
	 * is false a system error with all output is returned.
	 */
	@Override
	public ManagerResult nodeStartdb(PersistenceClusterInfo clusterInfo, String nodeId, Consumer<String> logCallback) {
		try {
			PersistenceClusterNode clusterNode = findClusterNodeById(clusterInfo, nodeId);
			super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
					clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
			});


			RepmgrShCmdOptions cmdOptions = new RepmgrShCmdOptions();
			cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
			KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();
			ExecResult result = repmgrShCmd.startdb(kesDir.getServerBinDir(), cmdOptions);
			if (!result.isReturnOk()) {
				return ManagerResult.systemError(result.getAllContent());
			}

			return ManagerResult.success();
		} catch (ManagerException e) {
			return ManagerResult.systemError(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}


	/**
	 * Rejoins one node with the kbha rejoin action, using that same node's host as the rejoin
	 * host, whereas rejoinFaultNode passes the primary's host.
	 */
	@Override
	public ManagerResult nodeRecoveryToCluster(PersistenceClusterInfo clusterInfo, String nodeId, Consumer<String> logCallback) {
		try {
			PersistenceClusterNode clusterNode = findClusterNodeById(clusterInfo, nodeId);
			super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
					clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
			});
			KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();

			KbhaCmdOptions cmdOptions = new KbhaCmdOptions();
			cmdOptions.setHost(clusterNode.getNodeHost());
			cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
			ExecResult result = kbhaCmd.rejoin(kesDir.getServerBinDir(), cmdOptions);
			if (!result.isReturnOk()) {
				return ManagerResult.systemError(result.getAllContent());
			}

			return ManagerResult.success();
		} catch (ManagerException e) {
			return ManagerResult.systemError(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	@Override
	public ManagerDataResult<Map<String, Integer>> getRWClusterTimeLine(PersistenceClusterNode clusterNode,
																		String kesDir, Consumer<String> logCallback) {
		try {
			super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
					clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
			});
			String clusterTimeLineCmd = String.format(
					"%s/bin/repmgr cluster show |awk -F '|' 'NR>2 {split($10,message,\" \"); print message[1]; print $8}'"
					, kesDir);
			ExecResult result = unixCmd.exec(clusterTimeLineCmd);
			super.disconnectSessionOfStore();
			if (result.isExecOk()) {
				HashMap<String, Integer> timeLineMap = new HashMap<>();
				List<String> timeLineList = result.getLines();
				for (int i = 0; i < timeLineList.size(); i += 2) {
					if (i + 1 < timeLineList.size()) {
						String key = timeLineList.get(i).replaceAll("host=", "").trim();
						String value = timeLineList.get(i + 1).trim();
						timeLineMap.put(key, Integer.valueOf(value));
					}
				}

				return ManagerDataResult.success(timeLineMap);
			}

			return ManagerDataResult.systemErrorResult(result.getAllContent());
		} catch (ManagerException e) {
			return ManagerDataResult.systemErrorResult(e.getMessage());
		}

	}

	/**
	 * Brings selected nodes back under the chosen primary one by one, choosing the method by
	 * timeline. Timelines come from the primary's cluster show output and are looked up by node
	 * host, so each persisted host must match the host= value there exactly. A node at or behind
	 * the primary's timeline is stopped and rejoined with kbha; a node ahead of it is stopped and
	 * rejoined with a forced rewind. Example: primary at 3, node A at 3 takes the first path, node
	 * B at 4 the second. The first failure stops the loop.
	 */
	@Override
	public ManagerResult reduceOtherNodes(PersistenceClusterInfo clusterInfo, String primaryNodeId,
										  List<String> reduceNodesId, Consumer<String> logCallback) {
		try {
			PersistenceClusterNode clusterPrimaryNode = findClusterNodeById(clusterInfo, primaryNodeId);
			ManagerDataResult<Map<String, Integer>> clusterTimeLineResult = getRWClusterTimeLine(
					clusterPrimaryNode, clusterInfo.getKesDir(), logCallback);
			if (!clusterTimeLineResult.isSuccess() || clusterTimeLineResult.getData() == null) {
				return ManagerResult.systemError("获取集群时间线失败");
			}
			HashMap<String, Integer> timeLineMap = (HashMap<String, Integer>) clusterTimeLineResult.getData();
			Integer primaryTimeLine = timeLineMap.get(clusterPrimaryNode.getNodeHost());
			if (primaryTimeLine == null) {
				return ManagerResult.systemError(String.format("未找到节点时间线: %s", clusterPrimaryNode.getNodeHost()));
			}

			for (String nodeId : reduceNodesId) {
				PersistenceClusterNode clusterNode = findClusterNodeById(clusterInfo, nodeId);
				super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
						clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
				});

				ExecResult nodeReduceResult = null;
				Integer nodeTimeLine = timeLineMap.get(clusterNode.getNodeHost());
				if (nodeTimeLine == null) {
					super.disconnectSessionOfStore();
					return ManagerResult.systemError(String.format("未找到节点时间线: %s", clusterNode.getNodeHost()));
				}
				if (nodeTimeLine <= primaryTimeLine) {
					nodeReduceResult = reduceOtherNodes(clusterInfo.getKesDir(), clusterPrimaryNode.getNodeHost(), logCallback);
				} else {
					nodeReduceResult = reduceOtherNodes(clusterInfo.getKesDir(), clusterInfo.getDbPort(), clusterPrimaryNode.getNodeHost(), logCallback);
				}

				// The node's session is released before its result is checked, so the early return
				// below leaves no session open.
				super.disconnectSessionOfStore();
				if (!nodeReduceResult.isExecOk()) {
					return ManagerResult.systemError(nodeReduceResult.getAllContent());
				}
			}

			return ManagerResult.success();
		} catch (ManagerException e) {
			return ManagerResult.systemError(e.getMessage());
		}
	}

	/**
	 * Stops the database, then rejoins it to primaryNodeIp with kbha; a stop whose isExecOk is
	 * false is returned as is and the rejoin is skipped.
	 */
	public ExecResult reduceOtherNodes(String serverDir, String primaryNodeIp, Consumer<String> logCallback) {
		KesDir kesDir = KesDir.buildByServerDir(serverDir).setUnixDir();
		String binDir = kesDir.getServerBinDir();

		ExecResult stopResult = repmgrShCmd.stopdb(binDir);
		if (!stopResult.isExecOk()) {
			return stopResult;
		}

		return kbhaCmd.rejoin(binDir, primaryNodeIp);
	}

	/**
	 * Stops the database, then runs node rejoin against the primary's host and port as esrep on
	 * database esrep with force-rewind and no-check-wal set; a stop whose isExecOk is false is
	 * returned without the rejoin.
	 */
	public ExecResult reduceOtherNodes(String serverDir, String port, String primaryNodeIp, Consumer<String> logCallback) {
		KesDir kesDir = KesDir.buildByServerDir(serverDir).setUnixDir();
		String binDir = kesDir.getServerBinDir();

		ExecResult stopResult = repmgrShCmd.stopdb(binDir);
		if (!stopResult.isExecOk()) {
			return stopResult;
		}

		RepmgrCmdOptions cmdOptions = new RepmgrCmdOptions();
		cmdOptions.setHost(primaryNodeIp);
		cmdOptions.setPort(port);
		cmdOptions.setUsername("esrep");
		cmdOptions.setDbname("esrep");
		cmdOptions.setForceRewind(true);
		cmdOptions.setNoCheckWal(true);

		return repmgrCmd.nodeRejoin(binDir, cmdOptions);
	}

	/**
	 * Promotes the standby on one node with standby promote, streaming output; when isReturnOk is
	 * false a system error with all output is returned.
	 */
	@Override
	public ManagerResult nodeUpgradePrimary(PersistenceClusterInfo clusterInfo, String nodeId, Consumer<String> logCallback) {
		try {
			PersistenceClusterNode clusterNode = findClusterNodeById(clusterInfo, nodeId);
			super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
					clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
			});

			KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();
			RepmgrCmdOptions cmdOptions = new RepmgrCmdOptions();
			cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
			ExecResult result = repmgrCmd.standbyPromote(kesDir.getServerBinDir(), cmdOptions);
			if (!result.isReturnOk()) {
				return ManagerResult.systemError(result.getAllContent());
			}
			return ManagerResult.success();
		} catch (ManagerException e) {
			return ManagerResult.systemError(e.getMessage());
		} finally {
			super.disconnectSessionOfStore();
		}
	}

	/**
	 * Runs the one-shot check script node by node until one run has isExecOk true, turning its
	 * tab-separated report into per-node CheckItem groups. The cluster view is taken first so that
	 * node IPs named in the report can be mapped to nodes. A run that fails moves on to the next
	 * node, but the groups already parsed from it stay in the shared result list. When no node
	 * succeeds, the collected groups are returned with an error.
	 */
	@Override
	public ManagerDataResult<List<ClusterNodeCheckResult>> oneCheckRWCluster(PersistenceClusterInfo clusterInfo,
																			 Consumer<String> logCallback) {
		List<ClusterNodeCheckResult> clusterNodeCheckResults = new ArrayList<>();
		RWClusterInfo info = this.getClusterInfo(clusterInfo);
		for (PersistenceClusterNode clusterNode : clusterInfo.getClusterNodes()) {
			try {
				super.connectScmdAndStore(RemoteNode.buildSCMD(clusterNode.getNodeHost(), clusterNode.getNodeUser(),
						clusterNode.getScmdPort(), DefaultValue.CONNECT_TIMEOUT), log -> {
				});

				KesDir kesDir = KesDir.buildByServerDir(clusterInfo.getKesDir()).setUnixDir();
				KBchkShCmdOptions cmdOptions = new KBchkShCmdOptions();
				cmdOptions.setDataDir(clusterInfo.getDataDir());
				cmdOptions.setExecOption(ExecOptions.buildResultCallback(logCallback));
				ExecResult checkResult = kBchkShCmd.call(kesDir.getServerBinDir(), cmdOptions);
				// A newline followed by six tabs begins a wrapped continuation, so joining it back
				// keeps a message on its row; the two removed phrases are SSH and copy error lines
				// that would otherwise be parsed as items.
				String result = checkResult.getContent().replace("\n\t\t\t\t\t\t", "\t\t\t\t\t\t")
						.replace("Host key verification failed.\n", "").replace("lost connection\n", "");
				String[] lines = result.split("\n");
				List<CheckItem> clusterCheckItems = new ArrayList<>();

				ClusterNode node = null;
				StringBuilder longName = new StringBuilder();
				for (int i = 0; i < lines.length; i++) {
					lines[i] = lines[i].replace("===========================================================================", "==");
					lines[i] = lines[i].replace("=======================================================================================================", " ");
					// Columns are separated by six tabs and double tabs inside a column are
					// removed; column 0 holds the item name, column 1 the status and column 2 the
					// message.
					String[] columns = lines[i].split("\t\t\t\t\t\t");
					Map<Integer, String> itemMap = new HashMap<>();
					for (int j = 0; j < columns.length; j++) {
						columns[j] = columns[j].replace("\t\t", "");
						itemMap.put(j, columns[j]);


					}
					// A "== Check node <ip> end ==" line closes the current group: the items
					// gathered since the last marker are stored under the node that getNodeByIp
					// returns for that IP, and the item list is cleared.
					if (itemMap.get(0) != null && itemMap.get(0).contains("== Check node")) {
						final String regex = "(?i)== Check node (.+?) end ==";
						final Pattern ipPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
						final Matcher matcher = ipPattern.matcher(itemMap.get(0).trim());
						if (matcher.find()) {
							node = info.getNodeByIp(matcher.group(1));
							clusterNodeCheckResults.add(new ClusterNodeCheckResult(node, new ArrayList<>(clusterCheckItems)));
							clusterCheckItems.clear();
						}
					} else if (itemMap.get(0) != null && !StringUtils.isBlank(itemMap.get(0))) {
						// Example of a wrapped name: a row "Check very long" with no status is
						// held in longName, and the next row "item name" with status OK becomes
						// one SUCCESS item named "Check very long item name".
						CheckStatusEnum checkStatus = CheckStatusEnum.NONE;
						String name = "";
						if (longName.length() != 0) {
							longName.append(" ");
						}

						if (itemMap.get(1) != null && StringUtils.isNotBlank(itemMap.get(1))) {
							// Carriage returns are removed first; any status other than OK or
							// WARNING counts as ERROR.
							switch (itemMap.get(1).replace("\r", "")) {
								case "OK":
									checkStatus = CheckStatusEnum.SUCCESS;
									break;
								case "WARNING":
									checkStatus = CheckStatusEnum.WARNING;
									break;
								default:
									checkStatus = CheckStatusEnum.ERROR;
									break;

							}
							name = longName.append(itemMap.get(0)).toString();
							longName.setLength(0);
						} else {
							// A row with no status becomes an item only if it contains Start, with
							// status NONE; any other such row is held as the start of a longer
							// name.
							if (!itemMap.get(0).contains("Start")) {
								longName.append(itemMap.get(0));
								continue;
							} else {
								name = itemMap.get(0);
							}

						}

						CheckItem checkItem = new CheckItem();
						checkItem.setKey(name);
						checkItem.setName(name);
						checkItem.setCheckStatus(checkStatus);
						// The message column may be absent, which gives an empty message.
						checkItem.setMessage(itemMap.get(2) == null ? "" : itemMap.get(2));
						clusterCheckItems.add(checkItem);
					}
				}

				// Checked only after parsing, so a failed run still contributes the groups it
				// printed.
				if (!checkResult.isExecOk()) {
					continue;
				}
				return ManagerDataResult.success(clusterNodeCheckResults);
			} catch (ManagerException e) {
				logger.error(e.getMessage());
			} finally {
				super.disconnectSessionOfStore();
			}
		}

		return ManagerDataResult.systemErrorResult("集群一键检查失败", clusterNodeCheckResults);
	}
}
