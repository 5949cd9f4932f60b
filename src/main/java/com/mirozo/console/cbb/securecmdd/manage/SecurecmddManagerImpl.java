/*
 * Deploys, starts, stops, uninstalls and registers securecmdd services on remote hosts, and
 * records each managed service through the persistence layer. Each public method follows the same
 * pattern. It opens a remote session with a RemoteManager helper such as connectSSHAndStore or
 * connectScmdAndStore. It then runs helper steps through unixCmd, remoteExec, sysHAscmddShCmd and
 * rootEnvInitShCmd on that stored session, and closes it with disconnectSessionOfStore. Steps
 * report failure by throwing ManagerException, and the public methods turn that into a
 * ManagerResult or ManagerDataResult. The single-node flow (deploy, start, stop, uninstall by id)
 * works from saved records. The flow taking SecurecmddParams and ScmddDeployNodeParams works from
 * caller-supplied directories and does not persist anything.
 */
package com.mirozo.console.cbb.securecmdd.manage;

import com.jcraft.jsch.Session;
import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.action.Action;
import com.mirozo.console.cbb.common.action.ActionCommander;
import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.deploy.RemoteManager;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.exception.ExecResultHandler;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.exec.ExecOptions;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.cmd.securecmdd.RootEnvInitShCmd;
import com.mirozo.console.cbb.common.kes.cmd.securecmdd.RootEnvInitShCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.securecmdd.SysHAscmddShCmd;
import com.mirozo.console.cbb.common.kes.dir.SecurecmddDir;
import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.persistence.Persistence;
import com.mirozo.console.cbb.common.utils.LogBuilder;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cbb.rwcluster.manage.impl.ClusterConstant;
import com.mirozo.console.cbb.securecmdd.SecurecmddDefaultValue;
import com.mirozo.console.cbb.securecmdd.SecurecmddManager;
import com.mirozo.console.cbb.securecmdd.enums.FromTypeEnum;
import com.mirozo.console.cbb.securecmdd.enums.SecurecmddActionEnum;
import com.mirozo.console.cbb.securecmdd.model.DeploySecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.FindSecurecmddDirParams;
import com.mirozo.console.cbb.securecmdd.model.RegisterSecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddDetail;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.StartSecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.StopSecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.UninstallSecurecmddParams;
import com.mirozo.console.cbb.securecmdd.persistence.SecurecmddPersistenceObject;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * securecmdd管理类实现类
 * 
 */
@Service
public class SecurecmddManagerImpl extends RemoteManager implements SecurecmddManager {

    private static final Logger logger = LoggerFactory.getLogger(SecurecmddManagerImpl.class);

    /**
     * Supplies the individual pre-deploy and connectivity checks; each returns a CheckItem whose
     * isSuccess decides whether the calling method continues.
     */
    @Autowired
    private SecurecmddCheck securecmddCheck;

    /**
     * Stores one record per deployed or registered service; records are looked up by id in start,
     * stop, uninstall, remove and checkSavedSecurecmdd, and deploy and register are the only
     * callers that save.
     */
    @Autowired
    private Persistence<SecurecmddPersistenceObject> securecmddPersistence;

    /**
     * sysHAscmdd.sh的cmd类
     */
    private final SysHAscmddShCmd sysHAscmddShCmd = new SysHAscmddShCmd(remoteExec);

    /**
     * 超级权限初始化.sh的cmd类
     */
    private final RootEnvInitShCmd rootEnvInitShCmd = new RootEnvInitShCmd(remoteExec);

    /**
     * 部署前检查
     * 
     * @param params 部署参数
     * @return 返回部署前检查结果，检查通过返回空数组，不通过返回失败的检查项
     * 
     */
    @Override
    public ManagerDataResult<List<CheckItem>> checkDeploy(DeploySecurecmddParams params) {
        // Runs the checks in a fixed order and stops at the first failure, so the result holds
        // either nothing (all passed) or exactly one failed item.
        try {
            List<CheckItem> checkItems = new ArrayList<>();
            RemoteNode node = SecurecmddBeanConvert.toSSHNode(params);
            CheckItem sshConnectItem = securecmddCheck.checkSSHConnect(node);
            if (!sshConnectItem.isSuccess()) {
                // A failed check is still wrapped in a success result; callers tell pass from fail
                // by whether the returned list is empty.
                return ManagerDataResult.success(Collections.singletonList(sshConnectItem));
            }
            // When deploying as root no separate root password is needed, so that check is
            // skipped.
            if (!params.isRootUser()) {
                CheckItem rootPasswordItem =
                        securecmddCheck.checkRootPassword(params.getRootPassword(), params.getHost(), params.getSshPort());
                if (!rootPasswordItem.isSuccess()) {
                    return ManagerDataResult.success(Collections.singletonList(rootPasswordItem));
                }
            }
            // ssh连接并保存会话，后续同一ip的操作可以使用
            connectSSHAndStore(node, log -> {});
            // This check and the two after it run only after the session has been stored, and none
            // of them is handed the session directly.
            CheckItem checkScmddPortUsed = securecmddCheck.checkScmddPortUsed(params.getScmdPort());
            if (!checkScmddPortUsed.isSuccess()) {
                return ManagerDataResult.success(Collections.singletonList(checkScmddPortUsed));
            }
            CheckItem checkOtherDeployedSecurecmdd = securecmddCheck.checkOtherDeployedSecurecmdd(node);
            if (!checkOtherDeployedSecurecmdd.isSuccess()) {
                return ManagerDataResult.success(Collections.singletonList(checkOtherDeployedSecurecmdd));
            }
            CheckItem scmdConnectItem = securecmddCheck.checkDeployedSecurecmdd(params.getHost(), params.getScmdPort());
            if (!scmdConnectItem.isSuccess()) {
                return ManagerDataResult.success(Collections.singletonList(scmdConnectItem));
            }
            // Reaching here means every check passed, so the list is empty.
            return ManagerDataResult.success(checkItems);
        } catch (ManagerException e) {
            // Only a ManagerException, for example a failed SSH connection while storing the
            // session, becomes a system error; failed checks never reach this branch.
            return ManagerDataResult.systemErrorResult(e.getMessage());
        } finally {
            // Runs on every exit, including the early returns, so the stored session never
            // outlives the check.
            disconnectSessionOfStore();
        }
    }

    /**
     * 部署scmdd
     * 
     * @param params 部署参数
     * @param actionCallback 日志动作回调
     * @param logCallback 日志回调
     * @return 返回部署结果
     * 
     */
    @Override
    public ManagerResult deploy(DeploySecurecmddParams params, Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
        try {
            // The port-setting action is enabled only when the requested port differs from the
            // default; the upload and init-start actions are always enabled.
            ActionCommander actionCommander = getActionCommander(params);
            RemoteNode node = SecurecmddBeanConvert.toSSHNode(params);
            // ssh连接并保存会话，后续同一ip的操作可以使用
            super.connectSSHAndStore(node, logCallback);
            // The deploy user decides the home-based default directories, so a root deploy and a
            // normal-user deploy land in different paths.
            String user = params.isRootUser() ? params.getRootUser() : params.getUser();
            // securecmdd默认部署目录
            String deployDir = SecurecmddDefaultValue.getDefaultDeployDir(user);
            String scmdDir = SecurecmddDefaultValue.getDefaultSecurecmddDir(user);
            // Builds the directory layout from the securecmdd root so that the bin directory used
            // for init, start and persistence is derived from the same root.
            SecurecmddDir dir = SecurecmddDir.buildByRootDir(scmdDir).setUnixDir();
            // The old securecmdd directory is removed before unpacking. The later mv renames the
            // unpacked directory to this name, and if a directory already existed there, mv would
            // move the new one inside it instead of replacing it.
            removeExistScmdDir(scmdDir, logCallback);
            createScmdDeployDir(deployDir, logCallback);
            Action.doRemoteAction(SecurecmddActionEnum.UPLOAD_SCMDD_ZIP, actionCommander, actionCallback, action -> {
                File scmdZipFile = getScmdZipFile(params.getScmdZipPath());
                uploadAndUnzipScmdZipFile(scmdZipFile, deployDir, logCallback);
            });
            // Rewrites scmd_port in the unpacked config before init and start, so the service
            // comes up on the requested port.
            Action.doRemoteAction(SecurecmddActionEnum.SET_SCMDD_PORT, actionCommander, actionCallback,
                    action -> changeScmddPort(scmdDir, String.valueOf(params.getScmdPort()), logCallback));
            // For a non-root user the root init script must exist in the unpacked package. The
            // check comes after unpacking because the script ships inside the zip.
            if (!params.isRootUser() && !checkRootCmdDir(scmdDir)) {
                throw new ManagerException("not_exist_root_cmd_dir_error", "");
            }
            // 不是root用户时，使用root连接执行环境初始化
            if (!params.isRootUser()) {
                // Opens a separate root session, distinct from the stored user session, runs the
                // environment init with it, and closes it right away. The stored session keeps
                // serving the remaining steps.
                Session session = super.connectSSH(SecurecmddBeanConvert.toRootSshNode(params), logCallback);
                try {
                    rootEnvInit(session, scmdDir, params.getUser(), logCallback);
                } finally {
                    super.disconnectSession(session);
                }
            }
            Action.doRemoteAction(SecurecmddActionEnum.INIT_START_SCMDD, actionCommander, actionCallback,
                    action -> initAndStart(dir.getBinDir(), logCallback));
            // The record is saved only after every remote step succeeded, so a deploy that throws
            // leaves nothing persisted.
            securecmddPersistence.save(SecurecmddBeanConvert.toPO(params, scmdDir, dir.getBinDir()));
            return ManagerResult.success();
        } catch (ManagerException e) {
            // Any step's ManagerException, including the missing root script, is returned as the
            // result instead of propagating.
            return ManagerResult.exception(e);
        } finally {
            disconnectSessionOfStore();
        }
    }

    /**
     * 启动已部署的scmdd
     * 
     * @param params 启动参数
     * @param logCallback 日志回调
     * @return 返回启动结果
     * 
     */
    @Override
    public ManagerResult start(StartSecurecmddParams params, Consumer<String> logCallback) {
        try {
            // The id must refer to a saved record; its host, user and bin directory drive the
            // start.
            SecurecmddPersistenceObject po = securecmddPersistence.get(params.getId());
            if (po == null) {
                throw new ManagerException("INVALID_PARAMS", String.format("找不到id=%s的持久化对象", params.getId()));
            }
            // Host and user come from the saved record, but the SSH password and port come from
            // the request, because they are not taken from the record here.
            RemoteNode node = SecurecmddBeanConvert.toSSHNode(po.getHost(), po.getUser(), params.getSshPassword(), params.getSshPort());
            // ssh连接并保存会话，后续同一ip的操作可以使用
            super.connectSSHAndStore(node, logCallback);
            // Start always re-runs the init script before starting, the same sequence deploy uses.
            initAndStart(po.getBinDir(), logCallback);
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.exception(e);
        } finally {
            disconnectSessionOfStore();
        }
    }

    /**
     * 停止已部署的scmdd
     * 
     * @param params 停止参数
     * @param logCallback 日志回调
     * @return 返回停止结果
     * 
     */
    @Override
    public ManagerResult stop(StopSecurecmddParams params, Consumer<String> logCallback) {
        try {
            // Same lookup as start; a missing record becomes an INVALID_PARAMS error result.
            SecurecmddPersistenceObject po = securecmddPersistence.get(params.getId());
            if (po == null) {
                throw new ManagerException("INVALID_PARAMS", String.format("找不到id=%s的持久化对象", params.getId()));
            }
            RemoteNode node = SecurecmddBeanConvert.toSSHNode(po.getHost(), po.getUser(), params.getSshPassword(), params.getSshPort());
            // ssh连接并保存会话，后续同一ip的操作可以使用
            super.connectSSHAndStore(node, logCallback);
            // Runs the stop script from the saved bin directory; a failure is returned as an
            // exception result.
            stopScmd(po.getBinDir(), logCallback);
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.exception(e);
        } finally {
            disconnectSessionOfStore();
        }
    }

    /**
     * 卸载已部署的scmdd
     * 
     * @param params 卸载参数
     * @param logCallback 日志回调
     * @return 返回卸载结果
     * 
     */
    @Override
    public ManagerResult uninstall(UninstallSecurecmddParams params, Consumer<String> logCallback) {
        try {
            SecurecmddPersistenceObject po = securecmddPersistence.get(params.getId());
            if (po == null) {
                throw new ManagerException("INVALID_PARAMS", String.format("找不到id=%s的持久化对象", params.getId()));
            }
            RemoteNode node = SecurecmddBeanConvert.toSSHNode(po.getHost(), po.getUser(), params.getSshPassword(), params.getSshPort());
            // ssh连接并保存会话，后续同一ip的操作可以使用
            super.connectSSHAndStore(node, logCallback);
            // Remote cleanup failures are printed and swallowed, so the record below is removed
            // even if the host is unreachable mid-way or the scripts fail.
            try {
                stopScmd(po.getBinDir(), logCallback);
                uninstallScmd(po.getBinDir(), logCallback);
                // Removes the saved deploy directory after the service has been stopped and
                // uninstalled.
                unixCmd.removeDir(po.getDeployDir());
            } catch (ManagerException e) {
                e.printStackTrace();
            }
            // Reached whenever the lookup and SSH connection succeeded, regardless of the remote
            // cleanup outcome.
            securecmddPersistence.remove(po);
            return ManagerResult.success();
        } catch (ManagerException e) {
            // Only a missing record or a failed connection ends up here, reported as a system
            // error with the exception message.
            return ManagerResult.systemError(e.getMessage());
        } finally {
            disconnectSessionOfStore();
        }
    }

    /**
     * 纳管已部署的scmdd
     * 
     * @param params 纳管参数
     * @return 返回纳管结果
     * 
     */
    @Override
    public ManagerResult register(RegisterSecurecmddParams params) {
        // Registration only needs the service itself to answer on its scmd port; no SSH
        // credentials are involved.
        RemoteNode node = SecurecmddBeanConvert.toScmdNode(params.getHost(), params.getUser(), params.getScmdPort());
        CheckItem checkScmd = securecmddCheck.checkSecurecmddConnect(node);
        if (!checkScmd.isSuccess()) {
            // The failed check's key and message are passed through unchanged as the error.
            return ManagerResult.error(checkScmd.getKey(), checkScmd.getMessage());
        }
        SecurecmddPersistenceObject po = SecurecmddBeanConvert.toPO(params);
        // A record equal to one already stored is rejected, so the same host and port cannot be
        // registered twice.
        if (securecmddPersistence.contain(po)) {
            return ManagerResult.error("SECURECMDD.ERROR.ALREADY_SAVED", String.format("已经存在%s:%d的securecmdd服务", params.getHost(),
                    params.getScmdPort()));
        }
        securecmddPersistence.save(po);
        return ManagerResult.success();
    }

    /**
     * 查找securecmdd目录
     * 
     * @param params 查找参数
     * @return 返回查找结果
     * 
     */
    @Override
    public ManagerDataResult<String> findSecurecmddDir(FindSecurecmddDirParams params) {
        try {
            // Connects through the securecmdd service itself rather than SSH, so the following
            // unixCmd lookups run over that channel.
            RemoteNode node = SecurecmddBeanConvert.toScmdNode(params.getHost(), params.getUser(), params.getScmdPort());
            // scmd连接并保存会话，后续同一ip的操作可以使用
            super.connectScmdAndStore(node, log -> {});
            // An empty path means either no process listens on the port or its executable path
            // could not be read.
            String scmdPath = getSysSecurecmddPath(params.getScmdPort());
            if (StringUtils.isBlank(scmdPath)) {
                return ManagerDataResult.systemErrorResult("SECURECMDD.ERROR.NOT_FIND_SCMD_DIR");
            }
            // The parent of the executable path is the directory returned. For example,
            // "/home/u/scmd/bin/exe" gives "/home/u/scmd/bin". Backslashes are replaced because
            // Path.toString uses the local platform separator, which is a backslash when the
            // console runs on Windows.
            Path path = Paths.get(scmdPath).getParent();
            return ManagerDataResult.success(path.toString().replace("\\", "/"));
        } catch (ManagerException e) {
            logger.error(e.getMessage());
            return ManagerDataResult.systemErrorResult(e.getMessage());
        } finally {
            super.disconnectSessionOfStore();
        }
    }

    /**
     * Resolves a listening port to a process id, then that pid to its executable path. If either
     * remote command fails, the result is an empty string rather than an exception.
     */
    private String getSysSecurecmddPath(int scmdPort) {
        ExecResult pidResult = unixCmd.getPidByPort(scmdPort);
        if (pidResult.isReturnOk()) {
            String pid = pidResult.getSingleLine();
            ExecResult pathResult = unixCmd.getCmdPathByPid(pid);
            if (pathResult.isReturnOk()) {
                // Trimmed because command output carries a trailing newline that would otherwise
                // end up in the path.
                return pathResult.getSingleLine().trim();
            }
        }
        return "";
    }

    /**
     * 删除纳管的scmdd节点
     * 
     * @param id 纳管节点的id
     * @return 返回删除结果
     * 
     */
    @Override
    public ManagerResult remove(String id) {
        // Removes only the stored record; nothing on the remote host is touched.
        SecurecmddPersistenceObject po = securecmddPersistence.get(id);
        if (po == null) {
            return ManagerResult.error("INVALID_PARAMS", String.format("找不到id=%s的持久化对象", id));
        }
        // Deployed records must go through uninstall, so only records whose fromType equals the
        // register value may be removed here.
        if (!FromTypeEnum.REGISTER.getValue().equals(po.getFromType())) {
            return ManagerResult.error("INVALID_PARAMS", "只能删除纳管的数据");
        }
        securecmddPersistence.remove(id);
        return ManagerResult.success();
    }

    /**
     * 检查已保存的scmdd
     * 
     * @param nodeId 纳管节点的id
     * @return 返回检查结果
     * 
     */
    @Override
    public ManagerDataResult<List<CheckItem>> checkSavedSecurecmdd(String nodeId) {
        // Returns one item when the connection fails, or two items (connection and directory) when
        // it succeeds, always inside a success result.
        try {
            List<CheckItem> checkItems = new ArrayList<>();
            SecurecmddPersistenceObject po = securecmddPersistence.get(nodeId);
            if (po == null) {
                throw new ManagerException("INVALID_PARAMS", String.format("找不到id=%s的持久化对象", nodeId));
            }
            RemoteNode node = SecurecmddBeanConvert.toSecurecmddNode(po);
            CheckItem connectItem = securecmddCheck.checkSecurecmddConnect(node);
            checkItems.add(connectItem);
            // Without a working connection the directory check cannot run, so it is skipped.
            if (!connectItem.isSuccess()) {
                return ManagerDataResult.success(checkItems);
            }
            // Stores a connection for the saved node so the directory check can run remote
            // commands against it.
            connectAndStore(node, log -> {});
            // Verifies that the bin directory recorded at deploy or register time still exists on
            // the host.
            CheckItem checkDirItem = securecmddCheck.checkSaveSecurecmddDir(po.getBinDir());
            checkItems.add(checkDirItem);
            return ManagerDataResult.success(checkItems);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        } finally {
            disconnectSessionOfStore();
        }
    }

    /**
     * 获取所有已经保存的securecmdd节点
     * 
     * @return 返回已经保存的securecmdd节点
     * 
     */
    @Override
    public List<SecurecmddDetail> getSecurecmddNodes() {
        // Each record is copied into a detail and given a live status, so this makes one
        // connectivity check per saved record, one after another.
        List<SecurecmddPersistenceObject> poList = securecmddPersistence.getList();
        return poList.stream().map(po -> {
            SecurecmddDetail detail = new SecurecmddDetail();
            BeanUtils.copyProperties(po, detail);
            RemoteNode node = SecurecmddBeanConvert.toSecurecmddNode(po);
            CheckItem checkItem = securecmddCheck.checkSecurecmddConnect(node);
            // Status is START when the service answers its connection check and STOP otherwise, so
            // an unreachable host also shows as STOP.
            if (checkItem.isSuccess()) {
                detail.setStatus(InstanceStatusEnum.START);
            } else {
                detail.setStatus(InstanceStatusEnum.STOP);
            }
            return detail;
        }).collect(Collectors.toList());
    }

    /**
     * 获取部署和复制时的动作日志
     * 
     * @return 返回所有动作日志
     * 
     */
    @Override
    public List<ActionLog> getDeployActionLogs() {
        // Builds a new commander with only the upload and init-start actions and returns that
        // commander's logs.
        return getActionCommander().getActionLogs();
    }

    /**
     * root用户初始化环境
     * 
     * @param session root的session
     * @param scmdDir securecmdd安装目录
     * @param user 部署用户
     * @param logCallback 日志回调
     * @throws ManagerException manager异常
     * 
     */
    private void rootEnvInit(Session session, String scmdDir, String user, Consumer<String> logCallback) throws ManagerException {
        // Runs the root environment init script over the supplied root session, not the stored
        // user session, passing the deploy user as the target account.
        String action = ResourceBundleUtils.getI18nStr("SECURECMDD.LOG.ROOT_CALL_SCMD_INIT");
        LogBuilder log = LogBuilder.build().shareSession().title(action).logCallback(logCallback);
        RootEnvInitShCmdOptions cmdOptions = new RootEnvInitShCmdOptions();
        cmdOptions.setUsername(user);
        // Pointing the exec options at the given session is what makes the script run with root
        // rights.
        cmdOptions.getExecOption().setLocalSession(session);
        logger.info(log.logStart());
        SecurecmddDir dir = SecurecmddDir.buildByRootDir(scmdDir).setUnixDir();
        ExecResult result = rootEnvInitShCmd.init(dir.getRootCmdDir(), cmdOptions);
        // Any failure in the result is logged through the builder that also feeds the caller's log
        // callback.
        ExecResultHandler.handle(result, errMsg -> logger.error(log.content(errMsg).logError()));
        logger.info(log.logSuccess());
    }

    /**
     * 获取scmd.zip包路径
     * 
     * @param scmdZipPath 安装包路径
     * @return 返回安装包路径
     * 
     */
    private File getScmdZipFile(String scmdZipPath) {
        // A blank path falls back to the configured default package, so callers may omit the zip
        // location.
        return new File(StringUtils.isNotBlank(scmdZipPath) ? scmdZipPath : AppConfig.getDefaultScmdZipPath());
    }

    /**
     * 获取部署和复制需要的actioncommander
     * 
     * @param params 部署参数
     * @return 返回actioncommander
     * 
     */
    private ActionCommander getActionCommander(DeploySecurecmddParams params) {
        // Compares the requested port with the default; for example, a request for the default
        // port leaves SET_SCMDD_PORT disabled, while any other port enables it.
        boolean isSetPort = DefaultValue.SECURECMDD_PORT != params.getScmdPort();
        return ActionCommander.build(Pair.of(SecurecmddActionEnum.UPLOAD_SCMDD_ZIP, true),
                Pair.of(SecurecmddActionEnum.SET_SCMDD_PORT, isSetPort), Pair.of(SecurecmddActionEnum.INIT_START_SCMDD, true));
    }

    /**
     * 获取部署和复制需要的actioncommander
     * 
     * @return 返回actioncommander
     * 
     */
    private ActionCommander getActionCommander() {
        // Used by the SecurecmddParams flow, where the port change happens outside action
        // tracking, so only upload and init-start are listed.
        return ActionCommander.build(Pair.of(SecurecmddActionEnum.UPLOAD_SCMDD_ZIP, true),
                Pair.of(SecurecmddActionEnum.INIT_START_SCMDD, true));
    }

    /**
     * 使用节点参数中的用户进行root用户ssh连接
     *
     * @param nodeParams 节点参数
     * @return 返回ssh的session
     * @throws ManagerException manager异常
     * 
     */
    private Session rootConnectSSH(ScmddDeployNodeParams nodeParams) throws ManagerException {
        // The node user is used as given; this method does not switch to root itself, so the
        // caller must supply root credentials in nodeParams.
        String username = nodeParams.getNodeUser();
        String host = nodeParams.getNodeHost();
        String port = nodeParams.getSshPort();
        String actionName = "root用户ssh连接";
        try {
            logger.info(LogBuilder.getStartActionLog(username, host, port, actionName, "", null));
            RemoteNode sshNode = RemoteNode.buildSSH(host, username, nodeParams.getNodePassword(), port, nodeParams.getConnectTimeout());
            Session session = connectSSH(sshNode, log -> {});
            logger.info(LogBuilder.getFinishActionLog(session, actionName, ""));
            return session;
        } catch (ManagerException e) {
            logger.error(LogBuilder.getErrorActionLog(username, host, port, actionName, e.getMessage()));
            // Failures are logged with host, port and user, then rethrown carrying only the
            // original message.
            throw new ManagerException(e.getMessage());
        }
    }

    /**
     * root用户初始化环境
     * 
     * @param session root的session
     * @param deployParams 部署参数
     * @param logCallback 日志回调
     * @throws ManagerException manager异常
     * 
     */
    private void rootEnvInit(Session session, SecurecmddParams deployParams, Consumer<String> logCallback) throws ManagerException {
        // Variant for the SecurecmddParams flow; it takes the deploy user and securecmdd root from
        // deployParams instead of separate arguments.
        String actionName = ResourceBundleUtils.getI18nStr("SECURECMDD.LOG.ROOT_CALL_SCMD_INIT");
        RootEnvInitShCmdOptions cmdOptions = new RootEnvInitShCmdOptions();
        cmdOptions.setUsername(deployParams.getDeployUser());
        // Replaces the exec options with ones bound to the root session, so the init script runs
        // over that connection.
        cmdOptions.setExecOption(ExecOptions.buildLocalSession(session));
        logger.info(LogBuilder.getStartActionLog(session, actionName, logCallback));
        SecurecmddDir scmdDir = SecurecmddDir.buildByRootDir(deployParams.getScmdDir()).setUnixDir();
        ExecResult result = rootEnvInitShCmd.init(scmdDir.getRootCmdDir(), cmdOptions);
        ExecResultHandler.handle(result,
                errMsg -> logger.error(LogBuilder.getErrorActionLog(session, actionName, errMsg)));
        logger.info(LogBuilder.getFinishActionLog(session, actionName, ""));
    }

    /**
     * 创建目录
     * 
     * @param scmdDeployDir 安装包目录
     * @throws ManagerException manager异常
     * 
     */
    private void createScmdDeployDir(String scmdDeployDir, Consumer<String> logCallback) throws ManagerException {
        String actionName = "创建scmd部署目录";
        logger.info(LogBuilder.getStartActionLogOfThreadSession(actionName, scmdDeployDir, logCallback));
        // Creates the directory with parents on the stored session; a non-zero exit throws with
        // the command's error output.
        ExecResult mkdirResult = unixCmd.mkdirs(scmdDeployDir);
        if (!mkdirResult.isReturnOk()) {
            String errorMsg = String.format("创建目录%s错误:%s", scmdDeployDir, mkdirResult.getErrorContent());
            logger.error(LogBuilder.getErrorActionLogOfThreadSession(actionName, errorMsg, logCallback));
            throw new ManagerException(errorMsg);
        }
        logger.info(LogBuilder.getFinishActionLogOfThreadSession(actionName, scmdDeployDir, logCallback));
    }

    /**
     * 删除原有的目录
     * 
     * @param scmdDir 安装包目录
     * 
     */
    private void removeExistScmdDir(String scmdDir, Consumer<String> logCallback) throws ManagerException {
        String action = "删除原有scmd目录";
        LogBuilder log = LogBuilder.build().shareSession().title(action);
        // Removal runs only when the path exists. A failed removal is logged and thrown, so the
        // later mv never nests the new directory inside the old one.
        ExecResult result = unixCmd.isExistPath(scmdDir);
        if (result.isReturnOk()) {
            ExecResult rmResult = unixCmd.removeDir(scmdDir);
            if (!rmResult.isReturnOk()) {
                String errorMsg = String.format("删除目录%s错误:%s", scmdDir, rmResult.getErrorContent());
                logger.error(log.content(errorMsg).logError());
                throw new ManagerException(errorMsg);
            }
            logger.info(log.content(scmdDir).logCallback(logCallback).logSuccess());
        }
    }

    /**
     * 上传并解压scmd.zip包
     * 
     * @param scmdZipFile 上传的安装包
     * @param scmdDeployDir 安装包目录
     * @param logCallback 日志回调
     * @throws ManagerException manager异常
     * 
     */
    private void uploadAndUnzipScmdZipFile(File scmdZipFile, String scmdDeployDir, Consumer<String> logCallback) throws ManagerException {
        // Upload, unpack, then delete. Each step throws on failure, so the zip is only deleted
        // after a successful unpack.
        String scmddZipPath = uploadScmddZipFile(scmdZipFile, scmdDeployDir, logCallback);
        unzipScmdZipFile(scmddZipPath, scmdDeployDir, logCallback);
        deleteScmdZipFile(scmddZipPath, logCallback);
    }

    /**
     * 上传scmdd.zip包
     * 
     * @param scmdZipFile 上传的安装包
     * @param scmdDeployDir 安装包目录
     * @param logCallback 日志回调
     * @return 返回上传后的zip包路径
     * @throws ManagerException manager异常
     * 
     */
    private String uploadScmddZipFile(File scmdZipFile, String scmdDeployDir, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SECURECMDD.LOG.UPLOAD_SCMD_ZIP");
        // The remote target is the deploy directory joined with the local file name. For example,
        // "/opt/dep" and "scmd.zip" give "/opt/dep/scmd.zip".
        String targetScmdPath = String.format("%s/%s", scmdDeployDir, scmdZipFile.getName());
        LogBuilder log = LogBuilder.build().shareSession().title(action).logCallback(logCallback);
        logger.info(log.content(targetScmdPath).logStart());
        ExecResult result = remoteExec.writeFile(scmdZipFile, targetScmdPath);
        ExecResultHandler.handle(result, errMsg -> logger.error(log.content(errMsg).logError()));
        logger.info(log.content(targetScmdPath).logSuccess());
        return targetScmdPath;
    }

    /**
     * 解压scmdd.zip包
     * 
     * @param zipPath zip包路径
     * @param deployDir 安装包目录
     * @param logCallback 日志回调
     * 
     */
    private void unzipScmdZipFile(String zipPath, String deployDir, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SECURECMDD.LOG.UNZIP_SCMD_ZIP");
        LogBuilder log = LogBuilder.build().shareSession().title(action).logCallback(logCallback);
        logger.info(log.content(zipPath).logStart());
        // Takes everything before the last slash of the uploaded path. Because the upload built
        // the path as deployDir plus "/" plus name, this is the deploy directory.
        String targetDir = zipPath.substring(0, zipPath.lastIndexOf("/"));
        ExecResult result = unixCmd.unzipFile(zipPath, targetDir);
        ExecResultHandler.handle(result, errMsg -> logger.error(log.content(errMsg).logError()));
        // The archive unpacks under its original directory name, which is then renamed to the name
        // the rest of the code expects under deployDir.
        String originPath = String.format("%s/%s", deployDir, SecurecmddDefaultValue.SECURECMDD_ORIGIN_DIR_NAME);
        String newPath = String.format("%s/%s", deployDir, SecurecmddDefaultValue.SECURECMDD_DIR_NAME);
        // Both paths are single-quoted so spaces or shell characters in the user's home path stay
        // within one argument.
        ExecResult mvResult = unixCmd.exec(String.format("mv %s %s", shellQuote(originPath), shellQuote(newPath)));
        if (!mvResult.isReturnOk()) {
            logger.error(log.content(mvResult.getAllContent()).logError());
            throw new ManagerException(mvResult.getAllContent());
        }
        logger.info(log.content(zipPath).logSuccess());
    }

    /**
     * 删除scmdd.zip包
     * 
     * @param zipPath zip包路径
     * @param logCallback 日志回调
     * 
     */
    private void deleteScmdZipFile(String zipPath, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SECURECMDD.LOG.DELETE_SCMD_ZIP");
        LogBuilder log = LogBuilder.build().shareSession().title(action).logCallback(logCallback);
        logger.info(log.content(zipPath).logStart());
        // Deleting the uploaded archive is required to succeed; a failure throws even though the
        // package has already been unpacked.
        ExecResult result = unixCmd.removeFile(zipPath);
        if (!result.isReturnOk()) {
            logger.error(log.content(result.getAllContent()).logError());
            throw new ManagerException(result.getAllContent());
        }
        logger.info(log.content(zipPath).logSuccess());
    }

    /**
     * 修改scmdd端口号
     * 
     * @param scmdDir 安装包目录
     * @param port scmdd端口号
     * @param logCallback 日志回调
     * 
     */
    private void changeScmddPort(String scmdDir, String port, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SECURECMDD.LOG.CHANGE_SCMD_PORT");
        LogBuilder log = LogBuilder.build().shareSession().title(action).logCallback(logCallback);
        // Only digit strings reach the sed expression, so the replacement cannot contain a slash
        // or quote that would break the command.
        if (port == null || !port.matches("\\d+")) {
            throw new ManagerException("INVALID_PARAMS", String.format("无效的端口号:%s", port));
        }
        logger.info(log.logStart());
        // Replaces every "scmd_port=<digits>" in share/sys_HAscmdd.conf. For example,
        // "scmd_port=8000" with port "9001" becomes "scmd_port=9001".
        String cmd = String.format("sed -i 's/scmd_port=[0-9]*/scmd_port=%s/g' %s", port,
                shellQuote(scmdDir + "/share/sys_HAscmdd.conf"));
        ExecResult result = unixCmd.exec(cmd);
        ExecResultHandler.handle(result, errorMsg -> logger.error(log.content(errorMsg).logError()));
        logger.info(log.logSuccess());
    }

    /**
     * 初始化
     * 
     * @param binDir 安装包bin目录
     * @param logCallback 日志回调
     * 
     */
    private void initScmd(String binDir, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SECURECMDD.LOG.CALL_SCMD_INIT");
        LogBuilder log = LogBuilder.build().shareSession().title(action).logCallback(logCallback);
        logger.info(log.logStart());
        ExecResult result = sysHAscmddShCmd.init(binDir);
        // Init counts as failed on a non-zero exit or when stdout contains "[ERROR]", so an error
        // reported in output with a zero exit status is still caught.
        if (!result.isReturnOk() || result.getContent().contains("[ERROR]")) {
            logger.error(log.content(result.getAllContent()).logError());
            throw new ManagerException("scmdd_init_error", result.getAllContent());
        }
        logger.info(log.logSuccess());
    }

    /**
     * 启动scmdd
     * 
     * @param binDir 安装包bin目录
     * @param logCallback 日志回调
     * 
     */
    private void startScmd(String binDir, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SECURECMDD.LOG.CALL_SCMD_START");
        LogBuilder log = LogBuilder.build().shareSession().title(action).logCallback(logCallback);
        logger.info(log.logStart());
        ExecResult result = sysHAscmddShCmd.start(binDir);
        // Start, stop and uninstall leave result evaluation to ExecResultHandler, unlike init,
        // which also scans the output text.
        ExecResultHandler.handle(result, errMsg -> logger.error(log.content(errMsg).logError()));
        logger.info(log.logSuccess());
    }

    /**
     * 停止scmdd
     * 
     * @param binDir 安装包bin目录
     * @param logCallback 日志回调
     * 
     */
    private void stopScmd(String binDir, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SECURECMDD.LOG.CALL_SCMD_STOP");
        LogBuilder log = LogBuilder.build().shareSession().title(action).logCallback(logCallback);
        logger.info(log.logStart());
        ExecResult result = sysHAscmddShCmd.stop(binDir);
        ExecResultHandler.handle(result, errMsg -> logger.error(log.content(errMsg).logError()));
        logger.info(log.logSuccess());
    }

    /**
     * 卸载scmdd
     * 
     * @param binDir 安装包bin目录
     * @param logCallback 日志回调
     * 
     */
    private void uninstallScmd(String binDir, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("SECURECMDD.LOG.CALL_SCMD_UNINSTALL");
        LogBuilder log = LogBuilder.build().shareSession().title(action).logCallback(logCallback);
        logger.info(log.logStart());
        ExecResult result = sysHAscmddShCmd.uninstall(binDir);
        ExecResultHandler.handle(result, errMsg -> logger.error(log.content(errMsg).logError()));
        logger.info(log.logSuccess());
    }

    /**
     * 初始化启动scmdd
     * 
     * @param binDir 安装包bin目录
     * @param logCallback 日志回调
     * 
     */
    private void initAndStart(String binDir, Consumer<String> logCallback) throws ManagerException {
        // Init must run before start, and a failed init throws before start is attempted.
        initScmd(binDir, logCallback);
        startScmd(binDir, logCallback);
    }

    /**
     * 上传并启动scmdd
     * 
     * @param deployParams 部署参数
     * @param nodeParams 要上传和启动的节点参数
     * @param actionCallback 日志动作回调
     * @param logCallback 日志回调
     * @return 返回上传和启动结果
     * 
     */
    @Override
    public ManagerResult uploadAndStart(SecurecmddParams deployParams, ScmddDeployNodeParams nodeParams,
            Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
        try {
            // Port change is done directly below rather than as a tracked action, so the commander
            // lists only upload and init-start.
            ActionCommander actionCommander = getActionCommander();
            String scmdDir = deployParams.getScmdDir();
            RemoteNode remoteNode = RemoteNode.buildSSH(nodeParams.getNodeHost(), nodeParams.getNodeUser(),
                    nodeParams.getNodePassword(), nodeParams.getSshPort(), nodeParams.getConnectTimeout());
            super.connectSSHAndStore(remoteNode, logCallback);
            // 创建安装包目录
            createScmdDeployDir(deployParams.getScmdDeployDir(), logCallback);
            removeExistScmdDir(scmdDir, logCallback);
            Action.doRemoteAction(SecurecmddActionEnum.UPLOAD_SCMDD_ZIP, actionCommander, actionCallback,
                    action -> uploadAndUnzipScmdZipFile(deployParams.getScmdZipFile(), deployParams.getScmdDeployDir(), logCallback));
            // Compares the port as a string with the cluster default and rewrites the config only
            // when they differ.
            if (!deployParams.getScmddPort().equals(ClusterConstant.DEFAULT_SCMDD_PORT)) {
                changeScmddPort(scmdDir, deployParams.getScmddPort(), logCallback);
            }
            // This flow does not run the root init itself; initEnv does that separately over a
            // root connection. It only requires the script to be present for non-root users.
            if (!nodeParams.isRootUser() && !checkRootCmdDir(scmdDir)) {
                throw new ManagerException("not_exist_root_cmd_dir_error", "");
            }
            Action.doRemoteAction(SecurecmddActionEnum.INIT_START_SCMDD, actionCommander, actionCallback, action -> {
                // The bin directory is derived from the caller-supplied securecmdd root, not from
                // any saved record.
                SecurecmddDir securecmddDir = SecurecmddDir.buildByRootDir(scmdDir).setUnixDir();
                initAndStart(securecmddDir.getBinDir(), logCallback);
            });
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.exception(e);
        } finally {
            // 断开所有ssh连接
            disconnectSessionOfStore();
        }
    }

    /**
     * 启动scmdd
     * 
     * @param deployParams 部署参数
     * @param nodeParams 要启动的节点参数
     * @param actionCallback 日志动作回调
     * @param logCallback 日志回调
     * @return 返回启动结果
     * 
     */
    @Override
    public ManagerResult start(SecurecmddParams deployParams, ScmddDeployNodeParams nodeParams, Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) {
        try {
            ActionCommander actionCommander = getActionCommander();
            // Uses the caller-supplied root directory; no record is read or written, unlike the
            // id-based start.
            SecurecmddDir scmdDir = SecurecmddDir.buildByRootDir(deployParams.getScmdDir()).setUnixDir();
            RemoteNode remoteNode = RemoteNode.buildSSH(nodeParams.getNodeHost(), nodeParams.getNodeUser(),
                    nodeParams.getNodePassword(), nodeParams.getSshPort(), nodeParams.getConnectTimeout());
            super.connectSSHAndStore(remoteNode, logCallback);
            Action.doRemoteAction(SecurecmddActionEnum.INIT_START_SCMDD, actionCommander, actionCallback,
                    action -> initAndStart(scmdDir.getBinDir(), logCallback));
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.exception(e);
        } finally {
            // 断开所有ssh连接
            disconnectSessionOfStore();
        }
    }

    /**
     * 初始化环境
     *
     * @param deployParams 部署参数
     * @param nodeParams 节点参数
     * @param logCallback 日志回调
     * @return 返回初始化环境结果
     * 
     */
    @Override
    public ManagerResult initEnv(SecurecmddParams deployParams, ScmddDeployNodeParams nodeParams, Consumer<String> logCallback) {
        // Declared outside the try so the catch can close a session that connected before the init
        // failed.
        Session session = null;
        try {
            // root连接ssh
            session = rootConnectSSH(nodeParams);
            rootEnvInit(session, deployParams, logCallback);
            // The root session is never stored, so it has to be disconnected on both the success
            // and the failure path.
            session.disconnect();
            return ManagerResult.success();
        } catch (ManagerException e) {
            if (session != null) {
                session.disconnect();
            }
            return ManagerResult.exception(e);
        }
    }

    /**
     * 卸载scmdd
     * 
     * @param deployParams 部署参数
     * @param nodeParams 要卸载的节点参数
     * @param logCallback 日志回调
     * @return 返回卸载结果
     * 
     */
    public ManagerResult uninstall(SecurecmddParams deployParams, ScmddDeployNodeParams nodeParams, Consumer<String> logCallback) {
        try {
            String scmdDir = deployParams.getScmdDir();
            RemoteNode remoteNode = RemoteNode.buildSSH(nodeParams.getNodeHost(), nodeParams.getNodeUser(),
                    nodeParams.getNodePassword(), nodeParams.getSshPort(), nodeParams.getConnectTimeout());
            super.connectSSHAndStore(remoteNode, logCallback);

            // The stop script is called with the bin directory under the securecmdd root, as the
            // id-based flow passes the saved bin directory.
            String binDir = SecurecmddDir.buildByRootDir(scmdDir).setUnixDir().getBinDir();
            ExecResult stopResult = sysHAscmddShCmd.stop(binDir);
            if (!stopResult.isExecOk()) {
                logger.error("scmd stop failed：{}", stopResult.getAllContent());
                return ManagerResult.systemError(stopResult.getAllContent());
            }

            // Retries uninstall up to 8 times, sleeping i seconds before attempt i (1s, then 2s,
            // up to 8s), which is at most 36 seconds in total.
            for (int i = 1; i <= 8; i++) {
                try {
                    // The sleep also comes before the first attempt, giving the stopped service a
                    // second to exit.
                    Thread.sleep(i * 1000);
                } catch (Exception ignored) {}
                ExecResult uninstallResult = sysHAscmddShCmd.uninstall(binDir);
                if (uninstallResult.isReturnOk()) {
                    break;
                }
                // After the eighth failed attempt the loop just ends and the directory is still
                // removed below.
                logger.error("scmd uninstall failed {}：{}", i, uninstallResult.getAllContent());
            }

            // The directory is force-removed with its path quoted; only this step's exit status
            // decides the returned result.
            ExecResult rmResult = unixCmd.exec(String.format("rm -rf %s", shellQuote(scmdDir)));
            if (!rmResult.isReturnOk()) {
                return ManagerResult.systemError(rmResult.getErrorContent());
            }
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.systemError(e.getMessage());
        } finally {
            disconnectSessionOfStore();
        }
    }

    /**
     * 检查securecmdd的超级权限命令目录
     * 
     * @param scmdDir securecmdd安装目录
     * @return securecmdd的超级权限命令目录是否存在
     * 
     */
    private boolean checkRootCmdDir(String scmdDir) throws ManagerException {
        // Distinguishes a command that could not run at all, which throws, from one that ran and
        // found the script missing, which returns false.
        SecurecmddDir dir = SecurecmddDir.buildByRootDir(scmdDir).setUnixDir();
        ExecResult result = unixCmd.isExistPath(dir.getRootEnvInitSh());
        if (!result.isExecOk()) {
            throw new ManagerException(result.getCauseMessage());
        }
        return result.isReturnOk();
    }

    /**
     * 将参数用单引号包裹，作为shell的单个参数
     *
     * @param value 参数值
     * @return 加引号后的参数
     */
    private static String shellQuote(String value) {
        // Closes the quote, adds an escaped quote, and reopens, so the value stays one literal
        // argument. For example, ab'c becomes 'ab'\''c'. A null value throws NullPointerException.
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
