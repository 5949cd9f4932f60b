/*
 * Manages local database server instances: it creates, updates, registers, installs as a service
 * and drops them, and answers status and configuration queries. Each multi-step operation first
 * builds an ActionCommander that pairs every ActionEnum step with a boolean condition. It then
 * calls the private *Action helpers in a fixed order, each wrapping its work in Action.doAction
 * with that commander and the action callback, while command output goes to the log callback.
 * Server control runs through command wrappers that share one LocalExec, and configuration edits
 * go through ConfFileManager and SysHbaConfFileManager on files under the data directory. Results
 * are saved through InstancePersistence, and failures are recorded through
 * InstanceExceptionHandler, keyed by data directory and operation.
 */
package com.mirozo.console.cbb.instance;

import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.action.Action;
import com.mirozo.console.cbb.common.action.ActionCommander;
import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.action.IActionEnum;
import com.mirozo.console.cbb.common.cmd.UnixCmd;
import com.mirozo.console.cbb.common.cmd.WinCmd;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.exception.ThrowConsumer;
import com.mirozo.console.cbb.common.exception.UnKnowException;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.exec.LocalExec;
import com.mirozo.console.cbb.common.jdbc.JdbcTemplate;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.cmd.InitDbCmd;
import com.mirozo.console.cbb.common.kes.cmd.InitDbCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.KingbaseCmd;
import com.mirozo.console.cbb.common.kes.cmd.KingbaseCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.SysControldataCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysControldataOptions;
import com.mirozo.console.cbb.common.kes.cmd.SysctlCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysctlCmdOptions;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.KingbaseOpts;
import com.mirozo.console.cbb.common.kes.conf.KingbaseOptsParse;
import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.common.kes.dir.KesDataDir;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.kes.model.KsqlResultParse;
import com.mirozo.console.cbb.common.kes.model.SysControlData;
import com.mirozo.console.cbb.common.kes.model.SysControldataParse;
import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.persistence.Persistence;
import com.mirozo.console.cbb.common.template.TemplateWriter;
import com.mirozo.console.cbb.common.utils.CipherUtils;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.common.utils.LogBuilder;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.common.utils.TimeUtils;
import com.mirozo.console.cbb.instance.enums.ActionEnum;
import com.mirozo.console.cbb.instance.enums.OperateEnum;
import com.mirozo.console.cbb.instance.exception.InstanceExceptionHandler;
import com.mirozo.console.cbb.instance.exception.model.InstanceParamsException;
import com.mirozo.console.cbb.instance.extension.ExtensionManager;
import com.mirozo.console.cbb.instance.extension.impl.ExtensionInfoReader;
import com.mirozo.console.cbb.instance.extension.model.Extension;
import com.mirozo.console.cbb.instance.extension.model.ExtensionParam;
import com.mirozo.console.cbb.instance.extension.model.InstanceExtensionInfo;
import com.mirozo.console.cbb.instance.managefile.ConfFileManager;
import com.mirozo.console.cbb.instance.managefile.SysHbaConfFileManager;
import com.mirozo.console.cbb.instance.model.ConnectionInfo;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cbb.instance.model.DropInstanceParams;
import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cbb.instance.model.InstanceResultData;
import com.mirozo.console.cbb.instance.model.InstanceServiceData;
import com.mirozo.console.cbb.instance.model.RegisterInstanceParams;
import com.mirozo.console.cbb.instance.model.ServiceInstanceParams;
import com.mirozo.console.cbb.instance.model.UpdateInstanceNameParams;
import com.mirozo.console.cbb.instance.model.UpdateInstanceParams;
import com.mirozo.console.cbb.instance.persistence.GlobalConfigPersistence;
import com.mirozo.console.cbb.instance.persistence.InstancePersistence;
import com.mirozo.console.cbb.instance.persistence.model.GlobalConfig;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.license.LacLicenseManager;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistence;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;
import com.mirozo.console.cbb.sysrman.persistence.RestorePersistenceObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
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
 * Spring injects the annotated fields after the constructor has run, so the constructor can only
 * use localExec and must not touch any of the injected managers or persistence objects.
 */
@Service
public class InstanceManagerImpl implements InstanceManager {

    private static final Logger logger = LoggerFactory.getLogger(InstanceManagerImpl.class);

    @Autowired
    private ConfFileManager confFileManager;

    @Autowired
    private SysHbaConfFileManager sysHbaConfFileManager;

    @Autowired
    private ExtensionManager extensionManager;

    @Autowired
    private InstancePersistence instancePersistence;

    @Autowired
    private GlobalConfigPersistence configPersistence;

    @Autowired
    private InstanceExceptionHandler instanceExceptionHandler;

    @Autowired
    private BackupPersistence backupPersistence;

    @Autowired
    private LacLicenseManager lacLicenseManager;

    /**
     * Looked up by instance id in setInstanceInfo. A stored restore record with a non-blank
     * database user is what makes that method check control data and WAL replay state for the
     * instance.
     */
    @Autowired
    private Persistence<RestorePersistenceObject> restorePersistence;

    /**
     * The four command wrappers, and the ad hoc UnixCmd and SysControldataCmd built later, all run
     * through the same localExec, so every external command in this class executes on the local
     * host.
     */
    private final InitDbCmd initDbCmd;

    private final SysctlCmd sysctlCmd;

    private final KingbaseCmd kingbaseCmd;

    private final WinCmd winCmd;

    private final Exec localExec = new LocalExec();

    /**
     * Field initializers run before the constructor body, so localExec is already set when it is
     * passed to the wrappers here; initializing it in this body after these lines would hand them
     * null.
     */
    public InstanceManagerImpl() {
        this.initDbCmd = new InitDbCmd(localExec);
        this.sysctlCmd = new SysctlCmd(localExec);
        this.kingbaseCmd = new KingbaseCmd(localExec);
        this.winCmd = new WinCmd(localExec);
    }

    /**
     * Returns DEFAULT_INSTANCE_NAME as is when installDir has no subdirectories. Otherwise it
     * returns the first candidate that matches no subdirectory name, trying the bare name, then
     * the name with _1, _2 and so on appended. Example: subdirectories holding the bare name and
     * the _1 variant yield the _2 variant.
     */
    @Override
    public String getDefaultInstanceName(String installDir) {
        List<String> subDirNames = FileUtils.getSubDirNames(installDir);
        if (subDirNames.isEmpty()) {
            return DefaultValue.DEFAULT_INSTANCE_NAME;
        }
        // 依次追加 _1、_2 ... 后缀，直到名称未被占用
        int index = 0;
        String instanceName = "";
        boolean isValid = false;
        // index goes up after each candidate is built, so index 0 gives the bare name and index n
        // gives suffix _n. The loop ends because subDirNames is finite: at most its size plus one
        // candidates are tried.
        while (!isValid) {
            instanceName = DefaultValue.DEFAULT_INSTANCE_NAME + (index > 0 ? String.format("_%d", index) : "");
            index++;
            isValid = !subDirNames.contains(instanceName);
        }
        return instanceName;
    }

    /**
     * Returns the starter sys_hba.conf entries for a chosen auth method, for a new instance.
     * getInstanceAuthParams below reads the entries of an existing data directory instead.
     */
    @Override
    public List<SysHbaConf> getInitAuthParams(String authMethod) {
        return sysHbaConfFileManager.getInitSysHbaConfList(authMethod);
    }

    @Override
    public List<SysHbaConf> getInstanceAuthParams(String dataDir) {
        return sysHbaConfFileManager.getSysHbaConfList(dataDir);
    }

    /**
     * Items come from the sample configuration file for dbMode in the server installation found
     * through the configured bin directory, not from any instance. They are the starting set for a
     * new instance.
     */
    @Override
    public List<ConfItem> getInitConfParams(String dbMode) {
        String kesBinDir = KesDirUtils.getServerBinDir();
        KesDir kesDir = KesDir.buildByBinDir(kesBinDir);
        File sampleConfFile = kesDir.getKingbaseConfSample(dbMode);
        return confFileManager.getAllConfItems(sampleConfFile, dbMode);
    }

    /**
     * Returns an empty list when the data directory has no persisted instance record, even if a
     * kingbase.conf exists there. Otherwise the keys of every parameter belonging to the recorded
     * extensions are passed to getAllConfItems along with the instance's own conf file.
     */
    @Override
    public List<ConfItem> getInstanceConfParams(String dbMode, String dataDir) {
        Optional<PersistenceInstance> instanceOpt = instancePersistence.getInstanceByDataDir(dataDir);
        if (!instanceOpt.isPresent()) {
            return Collections.emptyList();
        }
        // 获取扩展参数的所有key
        List<ExtensionParam> extensionParams = extensionManager.getAllExtensionParams(instanceOpt.get().getExtensionNames());
        List<String> allExtParamNames = extensionParams.stream().map(ExtensionParam::getKey).collect(Collectors.toList());
        File confFile = KesDataDir.buildByDataDir(dataDir).getKingbaseConfFile();
        return confFileManager.getAllConfItems(confFile, dbMode, allExtParamNames);
    }

    /**
     * An IOException while reading the file yields an empty Optional, the same as a missing key.
     * setInstanceInfo depends on this and simply leaves the port unchanged in either case.
     */
    @Override
    public Optional<ConfItem> getInstanceConfParam(String key, String dataDir) {
        try {
            File confFile = KesDataDir.buildByDataDir(dataDir).getKingbaseConfFile();
            return confFileManager.findConfItem(key, confFile);
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    @Override
    public List<Extension> getInitExtensions(String dbMode) {
        return extensionManager.getInitExtensions(dbMode);
    }

    @Override
    public String getExtensionHtmlDesc(String extensionName) {
        return extensionManager.getExtensionHtmlDesc(extensionName);
    }

    /**
     * Starts from the full init extension list for dbMode and marks each extension installed when
     * its name is in the instance record. The Extension objects from getInitExtensions are changed
     * in place and returned. A data directory with no record gives an empty list.
     */
    @Override
    public List<Extension> getInstanceExtensions(String dbMode, String dataDir) {
        Optional<PersistenceInstance> instanceOpt = instancePersistence.getInstanceByDataDir(dataDir);
        if (!instanceOpt.isPresent()) {
            return Collections.emptyList();
        }

        File kingbaseConfFile = KesDataDir.buildByDataDir(dataDir).getKingbaseConfFile();
        List<ConfItem> enableConfItems = confFileManager.getEnableConfItems(dbMode, kingbaseConfFile);
        List<Extension> allExtensions = getInitExtensions(dbMode);
        List<String> installedExtNames = instanceOpt.get().getExtensionNames();
        for (Extension extension : allExtensions) {
            boolean isInstalled = installedExtNames.contains(extension.getName());
            extension.setInstalled(isInstalled);
            // 设置为已安装的扩展参数值
            List<ExtensionParam> enableExtParams = extensionManager.getEnableExtensionParams(extension.getName(), enableConfItems);
            // Matches parameters by key, and the first enabled parameter with an equal key wins.
            // Example: if an extension defines params a and b and only a is enabled in
            // kingbase.conf, the new list holds the enabled a (with its current value) and the
            // original b.
            List<ExtensionParam> newExtParams = extension.getParams().stream().map(extParam -> {
                Optional<ExtensionParam> enableExtParamOpt = enableExtParams.stream()
                        .filter(enableExtParam -> enableExtParam.getKey().equals(extParam.getKey()))
                        .findFirst();
                return enableExtParamOpt.orElse(extParam);
            }).collect(Collectors.toList());
            extension.setParams(newExtParams);
        }
        return allExtensions;
    }

    /**
     * Builds the commander the matching operation would build and returns its planned action logs
     * without running the operation's steps. Building the update and drop commanders still runs
     * sysctl status checks. Each cast assumes instanceParams is the subclass that fits operate; a
     * mismatch throws ClassCastException. An unmatched operate gives an empty list.
     */
    @Override
    public List<ActionLog> getActionLogs(InstanceParams instanceParams, OperateEnum operate) {
        ActionCommander actionCommander = null;
        switch (operate) {
            case create:
                CreateInstanceParams createParams = (CreateInstanceParams) instanceParams;
                InstanceExtensionInfo extensionInfo = extensionManager.getInstanceExtensionInfo(instanceParams.getDataDir(),
                        createParams.getExtensions());
                actionCommander = getCreateInstanceActionCommander(createParams, extensionInfo);
                break;
            case update:
                UpdateInstanceParams updateParams = (UpdateInstanceParams) instanceParams;
                InstanceExtensionInfo extInfo = extensionManager.getInstanceExtensionInfo(instanceParams.getDataDir(),
                        updateParams.getExtensions());
                actionCommander = getUpdateInstanceActionCommander(updateParams, extInfo);
                break;
            case register:
                RegisterInstanceParams registerDbParams = (RegisterInstanceParams) instanceParams;
                actionCommander = getRegisterInstanceActionCommander(registerDbParams);
                break;
            case drop:
                DropInstanceParams dropParams = (DropInstanceParams) instanceParams;
                actionCommander = getDropInstanceActionCommander(dropParams);
                break;
            default:
                break;
        }
        return actionCommander != null ? actionCommander.getActionLogs() : Collections.emptyList();
    }

    /**
     * An unknown id gives a system-error result with null data. A found record gets its live port,
     * status and service fields filled in by setInstanceInfo before it is returned.
     */
    @Override
    public ManagerDataResult<PersistenceInstance> getDbInstance(String instanceId) {
        Optional<PersistenceInstance> optional = instancePersistence.getInstanceById(instanceId);
        if (!optional.isPresent()) {
            return ManagerDataResult.systemErrorResult("无效的实例Id:" + instanceId, null);
        }
        PersistenceInstance instance = optional.get();
        setInstanceInfo(instance);
        return ManagerDataResult.success(instance);
    }

    /**
     * peek is used only for its side effect. It runs for every element because collect is a
     * terminal operation that consumes the whole stream.
     */
    @Override
    public List<PersistenceInstance> getDbInstances() {
        List<PersistenceInstance> instances = instancePersistence.getInstances();
        return instances.stream().peek(this::setInstanceInfo).collect(Collectors.toList());
    }

    /**
     * Fills runtime fields on a persisted record. For an existing data directory it sets the port
     * from kingbase.conf, then a recovery status when a restore record applies, then START or STOP
     * if no status is set yet, then the service state. For a missing directory it marks the
     * instance INVALID and records whether any backups belong to its id.
     */
    private void setInstanceInfo(PersistenceInstance instance) {
        String dataDir = instance.getDataDirectory();
        if (FileUtils.isExistDirectory(dataDir)) {
            // The port is read first because checkRecovering below connects using
            // instance.getPort().
            Optional<ConfItem> opt = getInstanceConfParam("port", dataDir);
            opt.ifPresent(confItem -> instance.setPort((String) confItem.getDefaultValue()));
            RestorePersistenceObject restorePo = restorePersistence.get(instance.getId());
            if (restorePo != null && StringUtils.isNotBlank(restorePo.getDbUser())) {
                SysControlData controlData = getDatabaseClusterState(instance.getDataDirectory());
                if (controlData != null && controlData.isInArchiveRecovery()) {
                    // A true result from checkRecovering gives RECOVERING. A false result gives
                    // RECOVERED, and that includes a ksql call that returned non-OK. A null
                    // control data result skips this block.
                    if (checkRecovering(restorePo.getDbUser(), instance.getPort())) {
                        instance.setStatus(InstanceStatusEnum.RECOVERING);
                    } else {
                        instance.setStatus(InstanceStatusEnum.RECOVERED);
                    }
                }
            }
            // The status is decided from sysctl only when nothing has set it yet, so the recovery
            // states take precedence. setStart is updated only in this branch.
            if (instance.getStatus() == null) {
                boolean isStart = isRunningDbInstance(dataDir);
                instance.setStatus(isStart ? InstanceStatusEnum.START : InstanceStatusEnum.STOP);
                instance.setStart(isStart);
            }
            boolean isService = isServiceDbInstance(dataDir);
            instance.setService(isService);
            // The service name is empty whenever the instance is not detected as a service, so
            // callers can rely on a non-null value.
            String serviceName = isService ? AppConfig.getServiceName(dataDir) : "";
            instance.setServiceName(serviceName);
        } else {
            instance.setStart(false);
            instance.setService(false);
            instance.setServiceName("");
            instance.setStatus(InstanceStatusEnum.INVALID);
            // A missing directory is reported as INVALID without running any command. The backup
            // flag lets a caller see that backups still exist for an instance whose data is gone.
            List<BackupPersistenceObject> backups = backupPersistence.getBackupsByOwnerId(instance.getId());
            instance.setBackup(!backups.isEmpty());
        }
    }

    /**
     * Runs ksql from the server bin directory against database test on dbPort as dbUser, with a
     * single SELECT of sys_is_wal_replay_paused(). A non-OK return gives false, and otherwise the
     * parsed query output decides.
     */
    private boolean checkRecovering(String dbUser, String dbPort) {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_CHECK_RECOVER_FINISH");
        String binDir = KesDirUtils.getServerBinDir();
        logger.info(action);
        ExecResult result = new UnixCmd(localExec).exec(new String[] {
            String.format("%s/ksql", binDir), "-U", dbUser, "-p", dbPort, "-d", "test", "-c", "SELECT sys_is_wal_replay_paused()"
        });
        if (!result.isReturnOk()) {
            return false;
        }
        return KsqlResultParse.parseSysIsWalReplayPausedFalse(result.getContent());
    }

    /**
     * Runs the control-data tool on dataDir with LANG forced to en_US.UTF-8, so its output is
     * produced in a fixed English locale whatever the host setting is before SysControldataParse
     * reads it. A non-OK result returns null, which setInstanceInfo treats as not in archive
     * recovery.
     */
    private SysControlData getDatabaseClusterState(String dataDir) {
        String action = ResourceBundleUtils.getI18nStr("SYSRMAN.ACTION_GET_CLUSTER_STATE");
        String binDir = KesDirUtils.getServerBinDir();
        LogBuilder log = LogBuilder.build().title(action);
        logger.info(log.content(dataDir).logStart());

        SysControldataOptions options = new SysControldataOptions();
        options.setKingbaseData(dataDir);
        options.getExecOption().getEnvironment().put("LANG", "en_US.UTF-8");

        SysControldataCmd controlCmd = new SysControldataCmd(localExec);
        ExecResult result = controlCmd.call(binDir, options);
        if (!result.isReturnOk()) {
            return null;
        }
        logger.info(log.content(dataDir).logSuccess());
        return SysControldataParse.parse(result.getContent());
    }

    /**
     * Only rejects a blank instance name. The create and update checks below call this first and
     * then add their own directory rules.
     */
    private void checkInstanceParams(InstanceParams params) {
        if (StringUtils.isBlank(params.getInstanceName())) {
            throw new InstanceParamsException(ResourceBundleUtils.getI18nStr("LOG.CHECK_PARAMS_INSTANCE_NAME"));
        }
    }

    /**
     * 初始化库
     *
     * @param actionCommander 管理者
     * @throws ManagerException ManagerException
     */
    private void initDbAction(ActionCommander actionCommander,
            CreateInstanceParams params,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) throws ManagerException {
        // The lambda body runs as the INIT_DB step. Its failure message takes the form of action
        // name, failure text, colon, cause.
        Action.doAction(ActionEnum.INIT_DB, actionCommander, actionCallback, action -> {
            // 判断实例目录是否存在
            if (FileUtils.isExistDirectory(params.getDataDir())) {
                return;
            }
            String binDir = KesDirUtils.getServerBinDir();
            // The password reaches initdb through a temporary file passed as pwfile instead of the
            // command line. The finally block below deletes that file whether initdb succeeds,
            // fails or throws.
            String pwfile = AppConfig.getTmpSavePwdFilePath();
            FileUtils.createFile(pwfile, params.getPassword());
            logger.info(String.format("%s: %s", ResourceBundleUtils.getI18nStr("LOG.CREATE_TMP_PWD_FILE"), pwfile));
            InitDbCmdOptions cmdOptions = new InitDbCmdOptions();
            cmdOptions.setKingbaseData(params.getDataDir());
            cmdOptions.setDbMode(params.getDbmode());
            cmdOptions.setBlockSize(params.getBlockSize());
            cmdOptions.setUsername(params.getUsername());
            cmdOptions.setSaoname(params.getSaoname());
            cmdOptions.setSsoname(params.getSsoname());
            cmdOptions.setAuth(params.getAuth());
            // The same auth method is applied to both local and host authentication.
            cmdOptions.setAuthHost(params.getAuth());
            cmdOptions.setPwfile(pwfile);
            if (Boolean.TRUE.equals(params.getEnableCi())) {
                cmdOptions.setEnableCI(true);
            }
            // Encoding and locale are passed only when they are not the literal "default", so
            // initdb picks its own values otherwise. Encoding must be non-null here; a null locale
            // is treated like "default".
            if (!params.getEncoding().equals("default")) {
                cmdOptions.setEncoding(params.getEncoding());
            }
            if (params.getLocale() != null && !params.getLocale().equals("default")) {
                cmdOptions.setLocale(params.getLocale());
            }
            try {
                ExecResult result = initDbCmd.initdb(binDir, cmdOptions);
                InstanceManagerLogger.logCmd(result, logCallback);
                // Failure means the command could not run or it ran with a non-zero exit code. The
                // thrown message carries the full command output.
                if (!result.isExecOk() || result.getExitCode() != 0) {
                    throw new ManagerException(result.getAllContent());
                }
            } catch (Exception e) {
                throw new ManagerException(String.format("%s%s: %s", action.getName(),
                        ResourceBundleUtils.getI18nStr("BASE.FAIL"), e.getMessage()));
            } finally {
                // Runs after both the success path and the failure path, so the password file does
                // not outlive this step.
                FileUtils.deleteFile(pwfile);
            }
        });
    }

    private void startAction(ActionCommander actionCommander,
            InstanceParams params,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) throws ManagerException {
        // Starts the instance through sysctl using only the data directory from params. Any
        // exception, including the one raised for a non-OK result, is rethrown with the action
        // name and failure text in front.
        Action.doAction(ActionEnum.START_DB_INSTANCE, actionCommander, actionCallback, action -> {
            try {
                ExecResult result = startInstance(params);
                InstanceManagerLogger.logCmd(result, logCallback);
                // isReturnOk is used here, unlike initDbAction's separate exec and exit-code
                // check.
                if (!result.isReturnOk()) {
                    throw new ManagerException(result.getAllContent());
                }
            } catch (Exception e) {
                throw new ManagerException(String.format("%s%s: %s", action.getName(),
                        ResourceBundleUtils.getI18nStr("BASE.FAIL"), e.getMessage()));
            }
        });
    }

    /**
     * 停止数据库实例
     *
     * @param actionCommander 管理者
     * @param dataDir         数据目录
     * @param actionCallback  行为回调
     * @param logCallback     日志回调
     * @throws ManagerException ManagerException
     */
    private void stopAction(ActionCommander actionCommander,
            String dataDir,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) throws ManagerException {
        // Stops the instance by data directory. Both a non-OK result and any exception end in a
        // ManagerException whose message starts with the action name and failure text.
        Action.doAction(ActionEnum.STOP_DB_INSTANCE, actionCommander, actionCallback, action -> {
            try {
                ExecResult result = stopInstance(dataDir);
                InstanceManagerLogger.logCmd(result, logCallback);
                if (!result.isReturnOk()) {
                    throw new ManagerException(String.format("%s%s: %s", action.getName(),
                            ResourceBundleUtils.getI18nStr("BASE.FAIL"), result.getAllContent()));
                }
            } catch (Exception e) {
                throw new ManagerException(String.format("%s%s: %s", action.getName(),
                        ResourceBundleUtils.getI18nStr("BASE.FAIL"), e.getMessage()));
            }
        });
    }

    /**
     * Separates two failure kinds. If the command could not run, the message shows the cause. If
     * it ran but returned an error, the message shows the error stream. The exec check comes first
     * because a command that never ran has no meaningful return or error output.
     */
    private void handleExecResult(ExecResult result) throws ManagerException {
        if (!result.isExecOk()) {
            throw new ManagerException(String.format("命令执行异常： %s \n 异常信息： %s",
                    result.getCmd(),
                    result.getCauseMessage()));
        }
        // Reached only when the command ran, so getErrorContent holds what the command itself
        // reported.
        if (!result.isReturnOk()) {
            throw new ManagerException(String.format("命令返回错误： %s \n 错误信息： %s",
                    result.getCmd(),
                    result.getErrorContent()));
        }
    }

    /**
     * 重载数据库实例配置参数
     *
     * @param actionCommander 行为管理者
     * @param params          参数
     * @param actionCallback  回调
     * @param logCallback     日志回调
     * @throws ManagerException 业务异常
     */
    private void reloadAction(ActionCommander actionCommander,
            InstanceParams params,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) throws ManagerException {
        // Asks the running server to reread its configuration. Unlike most steps, errors from
        // handleExecResult propagate without the action-name prefix, since the message already
        // names the command.
        Action.doAction(ActionEnum.RELOAD_DB_INSTANCE, actionCommander, actionCallback, action -> {
            String binDir = KesDirUtils.getServerBinDir();
            ExecResult result = sysctlCmd.reload(binDir, params.getDataDir());
            InstanceManagerLogger.logCmd(result, logCallback);
            handleExecResult(result);
        });
    }

    /**
     * 重启数据库实例
     *
     * @param actionCommander 行为管理者
     * @param params          参数
     * @param actionCallback  回调
     * @param logCallback     日志回调
     * @throws ManagerException 业务异常
     */
    private void restartAction(ActionCommander actionCommander,
            InstanceParams params,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) throws ManagerException {
        // Chooses between restart and start at run time, so a RESTART step that succeeds leaves
        // the instance running whether or not it was running before.
        Action.doAction(ActionEnum.RESTART_DB_INSTANCE, actionCommander, actionCallback, action -> {
            String binDir = KesDirUtils.getServerBinDir();
            String dataDir = params.getDataDir();
            try {
                ExecResult execResult;
                // The running check happens when the step executes, not when the commander was
                // built, so it reflects earlier steps in the same operation.
                if (isRunningDbInstance(params.getDataDir())) {
                    execResult = sysctlCmd.restart(binDir, dataDir);
                } else {
                    execResult = sysctlCmd.start(binDir, dataDir);
                }
                InstanceManagerLogger.logCmd(execResult, logCallback);
                if (!execResult.isReturnOk()) {
                    throw new ManagerException(String.format("%s%s: %s", action.getName(),
                            ResourceBundleUtils.getI18nStr("BASE.FAIL"), execResult.getAllContent()));
                }
            } catch (Exception e) {
                throw new ManagerException(String.format("%s%s: %s", action.getName(),
                        ResourceBundleUtils.getI18nStr("BASE.FAIL"), e.getMessage()));
            }
        });
    }

    /**
     * 设置kingbase.conf文件参数
     *
     * @param actionCommander 行为管理者
     * @param params          参数
     * @param actionCallback  回调
     * @param logCallback     日志回调
     * @throws ManagerException 业务异常
     */
    private void setConfParamsAction(ActionCommander actionCommander,
            InstanceParams params,
            List<ConfItem> confItems,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) throws ManagerException {
        // Writes the given items into kingbase.conf under the data directory. Only IOException is
        // wrapped here; other runtime exceptions from the conf manager pass through unchanged.
        Action.doAction(ActionEnum.SET_CONF_PARAMS, actionCommander, actionCallback, action -> {
            try {
                File confFile = KesDataDir.buildByDataDir(params.getDataDir()).getKingbaseConfFile();
                logger.info(InstanceManagerLogger.logConItems(action.getName(), confItems, logCallback));
                // 值为空的参数单独处理，与其他参数进行区分
                List<ConfItem> enableConfItems = confItems.stream().filter(
                    confItem -> confItem.getValue() != null && StringUtils.isNotBlank(confItem.getValue().toString()))
                    .collect(Collectors.toList());
                // The two filters are exact complements, so every item lands in one list. Example:
                // a value of "" or "  " goes to the blank list, while an Integer 0 becomes "0" and
                // goes to the non-blank list.
                List<ConfItem> disableConfItems = confItems.stream().filter(
                    confItem -> confItem.getValue() == null || StringUtils.isBlank(confItem.getValue().toString()))
                    .collect(Collectors.toList());
                // Non-blank items and blank items are handed over as separate lists, so the conf
                // manager can treat a blank value differently from a set one.
                confFileManager.updateConfItems(confFile, enableConfItems, disableConfItems);
            } catch (IOException e) {
                e.printStackTrace();
                throw new ManagerException(String.format("%s%s: %s", action.getName(),
                        ResourceBundleUtils.getI18nStr("BASE.FAIL"), e.getMessage()));
            }
        });
    }

    /**
     * Copies only key, default value and value into a new ConfItem; every other ConfItem field
     * keeps its constructor default.
     */
    private List<ConfItem> convertExtensionParamListToConfItemList(List<ExtensionParam> extensionParamList) {
        return extensionParamList.stream().map(param -> {
            ConfItem confItem = new ConfItem();
            confItem.setName(param.getKey());
            confItem.setDefaultValue(param.getDefaultValue());
            confItem.setValue(param.getValue());
            return confItem;
        }).collect(Collectors.toList());
    }

    /**
     * 设置预安装插件回写kingbase.conf文件
     *
     * @param actionCommander  行为管理者
     * @param params           参数
     * @param installExtensionNames    需增加的插件
     * @param uninstallExtensionNames 需删除的插件
     * @param actionCallback   回调
     * @param logCallback      日志回调
     * @throws ManagerException 业务异常
     */
    private void setExtensionParamsAction(ActionCommander actionCommander,
            InstanceParams params,
            List<String> installExtensionNames,
            List<String> uninstallExtensionNames,
            List<ExtensionParam> enableExtensionParams,
            List<ExtensionParam> disableExtensionParams,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) throws ManagerException {
        // Writes extension parameters and the preload library list into kingbase.conf. Each part
        // is skipped when its list is empty, so an update with no extension changes leaves the
        // file untouched.
        Action.doAction(ActionEnum.SET_PLUGIN_PARAMS, actionCommander, actionCallback,
            action -> {
                try {
                    File confFile = KesDataDir.buildByDataDir(params.getDataDir()).getKingbaseConfFile();
                    List<ConfItem> enableConfItems = convertExtensionParamListToConfItemList(enableExtensionParams);
                    List<ConfItem> disableConfItems = convertExtensionParamListToConfItemList(disableExtensionParams);
                    // Only the enabled items go to the log, though both lists are written.
                    if (!enableConfItems.isEmpty() || !disableConfItems.isEmpty()) {
                        logger.info(InstanceManagerLogger.logConItems(action.getName(), enableConfItems, logCallback));
                        confFileManager.updateConfItems(confFile, enableConfItems, disableConfItems);
                    }
                    // The install names are added before the uninstall names are removed, each in
                    // a separate call on the same file.
                    if (!installExtensionNames.isEmpty()) {
                        confFileManager.addPreloadLibrariesItem(confFile, installExtensionNames);
                    }
                    if (!uninstallExtensionNames.isEmpty()) {
                        confFileManager.removePreloadLibrariesItem(confFile, uninstallExtensionNames);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new ManagerException(String.format("%s%s: %s", action.getName(),
                            ResourceBundleUtils.getI18nStr("BASE.FAIL"), e.getMessage()));
                }
            }
        );
    }

    /**
     * 设置sys_hba.conf文件回调
     *
     * @param actionCommander 行为管理者
     * @param params          参数
     * @param actionCallback  回调
     * @param logCallback     日志回调
     * @throws ManagerException 业务异常
     */
    private void setAuthParamsAction(ActionCommander actionCommander,
            InstanceParams params,
            List<SysHbaConf> confList,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) throws ManagerException {
        Action.doAction(ActionEnum.SET_SYS_HBA_CONF, actionCommander, actionCallback, action -> {
            try {
                logger.info(InstanceManagerLogger.logSysHbaRecords(action.getName(), confList, logCallback));
                File confFile = KesDataDir.buildByDataDir(params.getDataDir()).getSysHbaConfFile();
                sysHbaConfFileManager.write(confList, confFile);
            } catch (IOException e) {
                e.printStackTrace();
                throw new ManagerException(String.format("%s%s: %s", action.getName(),
                        ResourceBundleUtils.getI18nStr("BASE.FAIL"), e.getMessage()));
            }
        });
    }

    /**
     * Makes sure the instance runs while action executes. It starts the instance only when it is
     * not running, and it counts it as started here when the start command ran (isExecOk),
     * regardless of its return code. The flag is passed to action. An instance that was already
     * running is left running afterwards.
     */
    private void tmpStartDbInstance(InstanceParams params, ThrowConsumer<Boolean, ManagerException> action) throws ManagerException {
        // 1. 判断该数据库实例是否已经是启动状态
        boolean isStartedByDBCA = false;
        // Status is checked first, so an instance started by the user is never stopped by this
        // method.
        if (!isRunningDbInstance(params.getDataDir())) {
            // 2. 先启动数据库
            ExecResult startResult = startInstance(params);
            if (startResult.isExecOk()) {
                isStartedByDBCA = true;
            }
        }
        // The finally block stops an instance started here even when action throws, so a failed
        // step leaves it as stopped as it was before.
        try {
            // 3. 调用自定义执行逻辑
            action.accept(isStartedByDBCA);
        } finally {
            // 4. 关闭dbca启动的实例
            if (isStartedByDBCA) {
                stopInstance(params.getDataDir());
            }
        }
    }

    /**
     * 加载插件
     *
     * @param actionCommander 行为管理者
     * @param params          参数
     * @param actionCallback  回调
     * @param logCallback     日志回调
     * @throws ManagerException 业务异常
     */
    private void loadExtensionsAction(ActionCommander actionCommander,
            InstanceParams params,
            List<String> installExtensionNames,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) throws ManagerException {
        // Connects with the port, username and password from params. The instance must already be
        // running, which the callers ensure through tmpStartDbInstance.
        Action.doAction(ActionEnum.LOAD_EXTENSIONS, actionCommander, actionCallback, action -> {
            ConnectionInfo connectionInfo =
                    new ConnectionInfo(params.getPort(), params.getUsername(), params.getPassword());
            // Extensions are created one at a time. The first SQLException aborts the step, and
            // extensions created earlier in the loop stay created.
            for (String extensionName : installExtensionNames) {
                try {
                    extensionManager.createExtension(extensionName, connectionInfo);
                    logger.info(InstanceManagerLogger.logMsg(String.format("%s%s:%s", action.getName(),
                            ResourceBundleUtils.getI18nStr("BASE.SUCCESS"), extensionName), logCallback));
                } catch (SQLException e) {
                    e.printStackTrace();
                    throw new ManagerException(String.format("%s%s:%s, %s", action.getName(),
                            ResourceBundleUtils.getI18nStr("BASE.FAIL"), extensionName, e.getMessage()));
                }
            }
        });
    }

    /**
     * 移除插件
     *
     * @param actionCommander 行为管理者
     * @param params          参数
     * @param actionCallback  回调
     * @param logCallback     日志回调
     * @throws ManagerException 业务异常
     */
    private void removeExtensionsAction(ActionCommander actionCommander,
            InstanceParams params,
            List<String> removeExtensionNames,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) throws ManagerException {
        // Mirrors loadExtensionsAction with dropExtension: one connection info, one extension per
        // call, abort on the first SQLException, earlier drops kept.
        Action.doAction(ActionEnum.REMOVE_EXTENSIONS, actionCommander, actionCallback, action -> {
            ConnectionInfo connectionInfo =
                    new ConnectionInfo(params.getPort(), params.getUsername(), params.getPassword());
            for (String extensionName : removeExtensionNames) {
                try {
                    extensionManager.dropExtension(extensionName, connectionInfo);
                    logger.info(InstanceManagerLogger.logMsg(String.format("%s%s:%s", action.getName(),
                            ResourceBundleUtils.getI18nStr("BASE.SUCCESS"), extensionName), logCallback));
                } catch (SQLException e) {
                    throw new ManagerException(String.format("%s%s:%s, %s", action.getName(),
                            ResourceBundleUtils.getI18nStr("BASE.FAIL"), extensionName, e.getMessage()));
                }
            }
        });
    }

    /**
     * 修改sao、sso、的密码
     *
     * @param actionCommander 行为管理者
     * @param params          参数
     * @param actionCallback  回调
     * @param logCallback     日志回调
     * @throws ManagerException 业务异常
     */
    private void alterSSOAndSAOPasswordAction(ActionCommander actionCommander,
            CreateInstanceParams params,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) throws ManagerException {
        // Each of the three steps connects to database test on localhost at the params port.
        // getCreateInstanceActionCommander gives them mutually exclusive conditions, so at most
        // one of them is enabled: both roles together, sao alone, or sso alone.
        Action.doAction(ActionEnum.ALTER_SSO_SAO_PWD, actionCommander, actionCallback, action -> {
            try {
                JdbcTemplate.alterUserPassword("localhost", params.getPort(), "test",
                        params.getSsoname(), "12345678ab", params.getSsoPassword());
                JdbcTemplate.alterUserPassword("localhost", params.getPort(), "test",
                        params.getSaoname(), "12345678ab", params.getSaoPassword());
                logger.info(InstanceManagerLogger.logMsg(String.format("%s%s",
                        action.getName(), ResourceBundleUtils.getI18nStr("BASE.SUCCESS")),
                        logCallback));
            } catch (SQLException e) {
                throw new ManagerException(
                        String.format("%s%s：%s", action.getName(), ResourceBundleUtils.getI18nStr("BASE.FAIL"), e.getMessage()));
            }
        });
        // Same call as the sao half of the combined step above, for a create where only the sao
        // password changes.
        Action.doAction(ActionEnum.ALTER_SAO_PWD, actionCommander, actionCallback, action -> {
            try {
                JdbcTemplate.alterUserPassword("localhost", params.getPort(), "test",
                        params.getSaoname(), "12345678ab", params.getSaoPassword());
                logger.info(InstanceManagerLogger.logMsg(String.format("%s%s",
                        action.getName(), ResourceBundleUtils.getI18nStr("BASE.SUCCESS")),
                        logCallback));
            } catch (SQLException e) {
                throw new ManagerException(
                        String.format("%s%s：%s", action.getName(), ResourceBundleUtils.getI18nStr("BASE.FAIL"), e.getMessage()));
            }
        });
        Action.doAction(ActionEnum.ALTER_SSO_PWD, actionCommander, actionCallback, action -> {
            try {
                JdbcTemplate.alterUserPassword("localhost", params.getPort(), "test",
                        params.getSsoname(), "12345678ab", params.getSsoPassword());
                logger.info(InstanceManagerLogger.logMsg(String.format("%s%s",
                        action.getName(), ResourceBundleUtils.getI18nStr("BASE.SUCCESS")),
                        logCallback));
            } catch (SQLException e) {
                throw new ManagerException(
                        String.format("%s%s：%s", action.getName(), ResourceBundleUtils.getI18nStr("BASE.FAIL"), e.getMessage()));
            }
        });
    }

    /**
     * Registers an existing data directory as an instance. It starts the instance if needed, reads
     * mode, extensions and auth method over JDBC, finds the log directory and server version,
     * saves the record, and stops the instance again when it was started here. Each failure after
     * the start also stops the instance before throwing.
     */
    private void registerAction(ActionCommander actionCommander,
            RegisterInstanceParams params,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) throws ManagerException {
        Action.doAction(ActionEnum.REGISTER_DB_INSTANCE, actionCommander, actionCallback, action -> {
            // 1.判断实例是否启动，如果没有启动，则使用dbca模式启动实例
            boolean isStartedByDBCA = false;
            try {
                // When the instance is not running, cluster_name and port are written to
                // kingbase.conf before the start. The server then comes up with the requested name
                // and port, which the JDBC queries below connect to.
                if (!isRunningDbInstance(params.getDataDir())) {
                    File confFile = KesDataDir.buildByDataDir(params.getDataDir()).getKingbaseConfFile();
                    List<ConfItem> confItems = new ArrayList<>();
                    confItems.add(new ConfItem("cluster_name", params.getInstanceName()));
                    confItems.add(new ConfItem("port", params.getPort()));
                    confFileManager.updateConfItems(confFile, confItems);
                    // 开启dbca模式前，先保存用户参数
                    ExecResult startResult = startInstance(params);
                    InstanceManagerLogger.logCmd(startResult, logCallback);
                    // Only isExecOk is checked, so a start that ran but returned an error still
                    // counts as started here. isStartedByDBCA is then set, and the instance is
                    // stopped at the end.
                    if (!startResult.isExecOk()) {
                        throw new ManagerException(String.format("%s%s：%s ",
                                action.getName(),
                                ResourceBundleUtils.getI18nStr("BASE.FAIL"),
                                startResult.getAllContent()));
                    }
                    isStartedByDBCA = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new ManagerException(String.format("%s%s：%s ", action.getName(),
                        ResourceBundleUtils.getI18nStr("BASE.FAIL"), e.getMessage()));
            }
            // 2.查询数据库实例的数据库模式和插件安装情况
            String dbMode;
            List<String> extensionNames;
            String authMethod;
            // All three queries use database test on localhost with the port and credentials from
            // params. A SQLException from any of them aborts registration.
            try {
                dbMode = JdbcTemplate.queryDatabaseMode("localhost", params.getPort(),
                        "test", params.getUsername(), params.getPassword());
                extensionNames = JdbcTemplate.queryExtensionNames("localhost", params.getPort(),
                        "test", params.getUsername(), params.getPassword());
                authMethod = JdbcTemplate.queryPasswordEncryption("localhost", params.getPort(),
                        "test", params.getUsername(), params.getPassword());
                //对可移除的内置插件做单独的检查，不做显示
                Map<String, Object> extensionInfo = ExtensionInfoReader.getExtensionInfo();
                // Internal extensions for this mode are removed from the list, so the saved record
                // holds only extensions the user can manage.
                List<String> internalExtensionNames = ExtensionInfoReader.getInternalExtensions(extensionInfo, dbMode);
                extensionNames = extensionNames.stream()
                        .filter(extensionName -> !internalExtensionNames.contains(extensionName))
                        .collect(Collectors.toList());
                logger.info(InstanceManagerLogger.logMsg(ResourceBundleUtils.getI18nStr("LOG.FIND_DB_MODE_AND_INSTALLED_EXTENSIONS"), logCallback));
            } catch (SQLException e) {
                e.printStackTrace();
                // Stops an instance started here before failing, so a failed registration does not
                // leave a running server behind.
                if (isStartedByDBCA) {
                    stopInstance(params.getDataDir());
                }
                throw new ManagerException(String.format("%s%s：%s ", action.getName(),
                        ResourceBundleUtils.getI18nStr("BASE.FAIL"), e.getMessage()));
            }

            // 3.查询数据库实例日志目录
            String logDir;
            try {
                File confFile = KesDataDir.buildByDataDir(params.getDataDir()).getKingbaseConfFile();
                logDir = this.confFileManager.getLogDirectory(confFile, params.getDataDir());
                logger.info(InstanceManagerLogger.logMsg(
                        String.format("%s:%s", ResourceBundleUtils.getI18nStr("LOG.FIND_DB_LOG_DIR"), logDir),
                        logCallback
                ));
            } catch (IOException e) {
                if (isStartedByDBCA) {
                    stopInstance(params.getDataDir());
                }
                throw new ManagerException(String.format("%s%s：%s ", action.getName(),
                        ResourceBundleUtils.getI18nStr("BASE.FAIL"),
                        ResourceBundleUtils.getI18nStr("LOG.FIND_DB_LOG_DIR_FAIL")));
            }

            // 4.查询kingbase版本
            String binDir = KesDirUtils.getServerBinDir();
            // Returns an empty string when the version command fails, and registration still goes
            // on.
            String version = getKingbaseVersion(binDir);

            // 5.保存数据库实例
            params.setLogDir(logDir);
            params.setDbmode(dbMode);
            params.setAuth(authMethod);
            // params is changed in place with the discovered log directory, mode and auth method
            // before saving, so the record reflects the server instead of the caller's input.
            saveInstant(params, extensionNames, OperateEnum.register.name(), version);

            // 6. dbca启动的实例， 关闭数据库实例
            if (isStartedByDBCA) {
                try {
                    ExecResult result = stopInstance(params.getDataDir());
                    InstanceManagerLogger.logCmd(result, logCallback);
                    if (!result.isExecOk()) {
                        throw new ManagerException(String.format("%s%s：%s ", action.getName(),
                                ResourceBundleUtils.getI18nStr("BASE.FAIL"), result.getAllContent()));
                    }
                } catch (Exception e) {
                    throw new ManagerException(String.format("%s%s：%s ", action.getName(),
                            ResourceBundleUtils.getI18nStr("BASE.FAIL"), e.getMessage()));
                }
            }
        });
    }


    /**
     * Logs the result without checking it here. On Windows, unServiceInstance has already thrown a
     * ManagerException for a failed unregister.
     */
    private void unServiceAction(ActionCommander actionCommander,
            InstanceParams params,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) throws ManagerException {
        Action.doAction(ActionEnum.UN_SERVICE_DB_INSTANCE, actionCommander, actionCallback, action -> {
            // On Linux this only writes an unservice script; nothing is removed from the system at
            // this point.
            ExecResult result = unServiceInstance(params);
            InstanceManagerLogger.logCmd(result, logCallback);
        });
    }


    /**
     * 检查创建实例参数
     *
     * @param params 参数
     */
    private void checkCreateInstanceParams(InstanceParams params) {
        // Checks run in order: blank name, existing data directory, port in use, name already
        // recorded. The first failure throws InstanceParamsException. The port must parse as an
        // int, or Integer.parseInt throws NumberFormatException.
        checkInstanceParams(params);
        if (FileUtils.isExistDirectory(params.getDataDir())) {
            throw new InstanceParamsException(String.format("%s:%s", ResourceBundleUtils.getI18nStr("LOG.CHECK_PARAMS_DATA_DIR"),
                    params.getDataDir()));
        }

        if (SystemUtils.isUsedPort(Integer.parseInt(params.getPort()))) {
            throw new InstanceParamsException(String.format("%s:%s", ResourceBundleUtils.getI18nStr("LOG.CHECK_PARAMS_PORT_USED"),
                    params.getPort()));
        }

        if (!isValidInstanceName(params.getInstanceName())) {
            throw new InstanceParamsException(String.format("%s:%s", ResourceBundleUtils.getI18nStr("LOG.CHECK_PARAMS_INSTANCE_NAME_USED"),
                    params.getInstanceName()));
        }
    }


    /**
     * A password step is planned for a role only when its new password is non-blank and differs
     * from DEFAULT_DB_PASSWORD. Example: a changed sao password with the sso password left at the
     * default plans only ALTER_SAO_PWD.
     */
    private ActionCommander getCreateInstanceActionCommander(CreateInstanceParams params,
            InstanceExtensionInfo extensionInfo) {
        boolean isAlterSaoPwd = StringUtils.isNotBlank(params.getSaoPassword())
                && !DefaultValue.DEFAULT_DB_PASSWORD.equals(params.getSaoPassword());
        boolean isAlterSsoPwd = StringUtils.isNotBlank(params.getSsoPassword())
                && !DefaultValue.DEFAULT_DB_PASSWORD.equals(params.getSsoPassword());

        // The service step is planned only on Windows; on Linux createDbInstance writes a service
        // script outside the commander. SET_SYS_HBA_CONF and LOAD_EXTENSIONS depend on their lists
        // being non-empty.
        return ActionCommander.build(
                Pair.of(ActionEnum.INIT_DB, true),
                Pair.of(ActionEnum.SET_CONF_PARAMS, true),
                Pair.of(ActionEnum.SET_SYS_HBA_CONF, !params.getSysHbaConfList().isEmpty()),
                Pair.of(ActionEnum.SET_PLUGIN_PARAMS, extensionInfo.isSetExtensionParams()),
                Pair.of(ActionEnum.START_DB_INSTANCE, params.getIsStart()),
                Pair.of(ActionEnum.SERVICE_DB_INSTANCE, params.getIsService() && SystemUtils.isWindowsSystem()),
                Pair.of(ActionEnum.LOAD_EXTENSIONS, !extensionInfo.getCreateExtensionNames().isEmpty()),
                Pair.of(ActionEnum.ALTER_SSO_SAO_PWD, isAlterSsoPwd && isAlterSaoPwd),
                Pair.of(ActionEnum.ALTER_SAO_PWD, !isAlterSsoPwd && isAlterSaoPwd),
                Pair.of(ActionEnum.ALTER_SSO_PWD, isAlterSsoPwd && !isAlterSaoPwd));
    }

    /**
     * 将 \ 转换为 /
     *
     * @param logDir 日志目录
     */
    public String replaceLogDir(String logDir) {
        // The regex "\\\\" matches one backslash, and each one becomes a forward slash. Example:
        // C:\kes\log becomes C:/kes/log.
        return logDir.replaceAll("\\\\", "/");
    }

    /**
     * Builds a new list of new objects, so adding items to the result leaves the caller's list and
     * objects unchanged. BeanUtils.copyProperties copies property values by reference, so nested
     * mutable values are still shared. type must have a no-arg constructor, or UnKnowException is
     * thrown.
     */
    private <T> List<T> deepCopy(List<T> list, Class<T> type) {
        List<T> newRecords = new ArrayList<>();
        for (T object : list) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                T newConfItem = constructor.newInstance();
                // Copies readable properties of the source into matching writable properties of
                // the new instance.
                BeanUtils.copyProperties(object, newConfItem);
                newRecords.add(newConfItem);
            } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                throw new UnKnowException(e);
            }
        }
        return newRecords;
    }

    /**
     * Runs the whole create: optional cleanup of an earlier failed attempt, parameter checks, conf
     * item preparation, then the planned steps in order, then the saved record. A ManagerException
     * from any step becomes an error result holding the failed action.
     */
    @Override
    public ManagerDataResult<InstanceResultData> createDbInstance(
            CreateInstanceParams createParams,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) {
        logger.info(ResourceBundleUtils.getI18nStr("LOG.CREATE_DB_INSTANCE_START"));
        try {
            // 1. 如果上次创建实例失败了，删除本次的数据目录
            if (this.instanceExceptionHandler.isFailedInstance(createParams.getDataDir(), OperateEnum.create)) {
                // The failed earlier attempt is dropped with no-op callbacks, so its progress is
                // not reported to the caller, and its result is ignored.
                DropInstanceParams dropParams = new DropInstanceParams();
                BeanUtils.copyProperties(createParams, dropParams);
                dropDbInstance(dropParams, action -> {
                }, log -> {
                });
            }
            // 2. 检查参数
            checkCreateInstanceParams(createParams);

            // 3. 准备参数，通过深拷贝获取新数据
            List<ConfItem> confItems = deepCopy(createParams.getKingbaseConfItems(), ConfItem.class);
            // The requested port is always added to the conf items, next to whatever the caller
            // supplied.
            confItems.add(new ConfItem("port", createParams.getPort()));
            // log_directory is written only for a non-blank custom log directory that differs from
            // this default after normalization. Example: /data/log and /data/./log normalize to
            // the same path, so nothing is added.
            String defaultLogDir = KesDataDir.buildByDataDir(createParams.getDataDir()).getDefaultLogDir();

            // 只有当两个日志路径不相同时，给配置文件赋值
            if (StringUtils.isNotBlank(createParams.getLogDir()) && !isSameDir(defaultLogDir, createParams.getLogDir())) {
                // 将路径中的\转换为/ 保证兼容性
                confItems.add(new ConfItem("log_directory", replaceLogDir(createParams.getLogDir()), true));
            }

            // 3.准备插件等参数
            InstanceExtensionInfo extensionInfo =
                    extensionManager.getInstanceExtensionInfo(createParams.getDataDir(), createParams.getExtensions());
            // 4.构建动作管理者
            ActionCommander actionCommander = getCreateInstanceActionCommander(createParams, extensionInfo);
            // 5.开始执行行为
            // - 初始化库
            initDbAction(actionCommander, createParams, actionCallback, logCallback);
            // - 设置数据库变量
            setConfParamsAction(actionCommander, createParams, confItems, actionCallback, logCallback);
            // - 设置sys_hba.conf参数
            setAuthParamsAction(actionCommander, createParams, createParams.getSysHbaConfList(), actionCallback, logCallback);
            // - 设置预安装插件回写kingbase.conf文件
            setExtensionParamsAction(actionCommander, createParams, extensionInfo.getAddPreloadExtensionNames(),
                    extensionInfo.getRemovePreloadExtensionNames(), extensionInfo.getEnableExtensionParams(),
                    extensionInfo.getDisableExtensionParams(), actionCallback, logCallback);
            // - 启动数据库
            startAction(actionCommander, createParams, actionCallback, logCallback);
            // - 设置服务(针对window)
            Action.doAction(ActionEnum.SERVICE_DB_INSTANCE, actionCommander, actionCallback, action -> {
                // Runs only when the commander planned SERVICE_DB_INSTANCE, which requires Windows
                // and isService. addServiceWin throws on failure.
                ExecResult result = addServiceWin(createParams);
                InstanceManagerLogger.logCmd(result, logCallback);
            });
            // - 设置服务(针对linux)
            if (SystemUtils.isLinuxSystem()) {
                // On Linux the service script is written even when isService is false, and this is
                // not a planned step, so it produces no action log.
                String binDir = KesDirUtils.getServerBinDir();
                createServiceScript(createParams, binDir);
            }
            // - 加载插件 、修改sao、sso密码(数据库需要启动)
            if (actionCommander.isDoAnyActions(ActionEnum.LOAD_EXTENSIONS,
                    ActionEnum.ALTER_SSO_SAO_PWD, ActionEnum.ALTER_SAO_PWD, ActionEnum.ALTER_SSO_PWD)) {
                // Extension loading and password changes need a live server. tmpStartDbInstance
                // provides one and stops it afterwards only when it started it here.
                tmpStartDbInstance(createParams, isStartByDBCA -> {
                    loadExtensionsAction(actionCommander, createParams, extensionInfo.getCreateExtensionNames(),
                            actionCallback,logCallback);
                    alterSSOAndSAOPasswordAction(actionCommander, createParams, actionCallback, logCallback);
                });
            }
            // 6.保存数据
            String binDir = KesDirUtils.getServerBinDir();
            // The version string is empty when the version command returns non-OK.
            String version = getKingbaseVersion(binDir);
            List<String> extensionNames = createParams.getExtensions().stream()
                    .map(Extension::getName).collect(Collectors.toList());
            // The saved extension names are all requested extensions, not only those that needed
            // creating.
            PersistenceInstance persistenceInstance = saveInstant(createParams, extensionNames, OperateEnum.create.name(), version);

            // A successful create clears any failure record for this data directory, so a later
            // create does not drop it.
            this.instanceExceptionHandler.removeInstanceFailureInfo(createParams.getDataDir(), OperateEnum.create);

            logger.info(InstanceManagerLogger.logMsg(
                    ResourceBundleUtils.getI18nStr("LOG.CREATE_DB_INSTANCE_FINISH"), logCallback));

            return ManagerDataResult.success(new InstanceResultData(persistenceInstance, createParams));
        } catch (ManagerException e) {
            // Failure info is saved only when the failed action comes after INIT_DB in order, that
            // is, once a data directory may exist. The next create of the same directory then
            // drops it first.
            IActionEnum actionEnum = e.getErrorAction();
            if (actionEnum.getOrder() > ActionEnum.INIT_DB.getOrder()) {
                this.instanceExceptionHandler.saveInstanceFailureInfo(createParams.getDataDir(), OperateEnum.create);
            }
            return ManagerDataResult.errorResult(e.getErrorCode(), e.getMessage(), new InstanceResultData(e.getErrorAction()));
        }
    }

    /**
     * The comparison is lexical after normalize: symlinks are not followed and relative paths are
     * not resolved. A relative path and its absolute form compare as different.
     */
    private boolean isSameDir(String path1, String path2) {
        Path p1 = Paths.get(path1).normalize();
        Path p2 = Paths.get(path2).normalize();
        return p1.equals(p2);
    }


    /**
     * Runs the server binary with the show-version option. A non-OK result gives an empty string,
     * so callers never receive null.
     */
    private String getKingbaseVersion(String binDir) {
        KingbaseCmdOptions cmdOptions = new KingbaseCmdOptions();
        cmdOptions.setShowVersion(true);
        ExecResult result = kingbaseCmd.kingbase(binDir, cmdOptions);
        return result.isReturnOk() ? result.getSingleLine() : "";
    }

    /**
     * 检查修改实例参数
     *
     * @param params 参数
     */
    private void checkUpdateInstanceParams(InstanceParams params) {
        // An update requires a non-blank name and an existing data directory.
        checkInstanceParams(params);
        if (!FileUtils.isExistDirectory(params.getDataDir())) {
            throw new InstanceParamsException(String.format("%s：%s", ResourceBundleUtils.getI18nStr("LOG.DATA_DIR_NOT_FOUND"),
                    params.getDataDir()));
        }
    }

    /**
     * RELOAD is planned only when conf items change and the instance is running at planning time.
     * RESTART is planned whenever isStart is requested. Both can be planned together.
     */
    private ActionCommander getUpdateInstanceActionCommander(UpdateInstanceParams updateParams, InstanceExtensionInfo extensionInfo) {
        boolean isUpdateSysHbaConf = !updateParams.getSysHbaConfList().isEmpty();
        return ActionCommander.build(
                Pair.of(ActionEnum.SET_CONF_PARAMS, !updateParams.getKingbaseConfItems().isEmpty()),
                Pair.of(ActionEnum.SET_SYS_HBA_CONF, isUpdateSysHbaConf),
                Pair.of(ActionEnum.SET_PLUGIN_PARAMS, extensionInfo.isSetExtensionParams()),
                Pair.of(ActionEnum.RELOAD_DB_INSTANCE, !updateParams.getKingbaseConfItems().isEmpty()
                    && isRunningDbInstance(updateParams.getDataDir())),
                Pair.of(ActionEnum.RESTART_DB_INSTANCE, updateParams.getIsStart()),
                Pair.of(ActionEnum.LOAD_EXTENSIONS, !extensionInfo.getCreateExtensionNames().isEmpty()),
                Pair.of(ActionEnum.REMOVE_EXTENSIONS, !extensionInfo.getDropExtensionNames().isEmpty()));
    }

    /**
     * Runs the update steps in order: conf items, sys_hba.conf, extension parameters, reload,
     * restart, then extension create and drop on a live server, then the record update.
     */
    @Override
    public ManagerDataResult<InstanceResultData> updateDbInstance(
            UpdateInstanceParams updateParams,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) {
        try {
            logger.info(InstanceManagerLogger.logMsg(
                    ResourceBundleUtils.getI18nStr("LOG.UPDATE_DB_INSTANCE_START"),
                    logCallback));

            // 1.参数和动作准备
            checkUpdateInstanceParams(updateParams);
            // The extension info compares the requested extensions with the instance's current
            // state. It drives both the plan and the later create, drop and preload lists.
            InstanceExtensionInfo extensionInfo =
                    extensionManager.getInstanceExtensionInfo(updateParams.getDataDir(), updateParams.getExtensions());
            ActionCommander actionCommander = getUpdateInstanceActionCommander(updateParams, extensionInfo);
            // 2.执行行为
            // - 设置数据库变量
            setConfParamsAction(actionCommander, updateParams, updateParams.getKingbaseConfItems(), actionCallback, logCallback);
            // - 设置sys_hba.conf参数
            setAuthParamsAction(actionCommander, updateParams, updateParams.getSysHbaConfList(), actionCallback, logCallback);
            // - 设置预安装插件回写kingbase.conf文件
            setExtensionParamsAction(actionCommander, updateParams,
                    extensionInfo.getAddPreloadExtensionNames(), extensionInfo.getRemovePreloadExtensionNames(),
                    extensionInfo.getEnableExtensionParams(), extensionInfo.getDisableExtensionParams(),
                    actionCallback,logCallback);
            // - 重载数据库实例
            reloadAction(actionCommander, updateParams, actionCallback, logCallback);
            // - 重启数据库实例
            restartAction(actionCommander, updateParams, actionCallback, logCallback);
            // - 加载插件、移除插件并保存（数据库需要启动）
            if (actionCommander.isDoAnyActions(ActionEnum.LOAD_EXTENSIONS, ActionEnum.REMOVE_EXTENSIONS)) {
                // Creates run before drops inside one temporary start, and the stop in
                // tmpStartDbInstance follows either way.
                tmpStartDbInstance(updateParams, isStartByDBCA -> {
                    // 加载插件
                    loadExtensionsAction(actionCommander, updateParams,
                            extensionInfo.getCreateExtensionNames(), actionCallback, logCallback);
                    // 移除插件
                    removeExtensionsAction(actionCommander, updateParams,
                            extensionInfo.getDropExtensionNames(), actionCallback, logCallback);
                });
            }
            // 3.保存数据
            PersistenceInstance persistenceInstance = updateInstance(updateParams, extensionInfo.getNewSaveExtensionNames());
            // Reached only if every step succeeded, so the update failure record is cleared only
            // after a full run.
            this.instanceExceptionHandler.removeInstanceFailureInfo(updateParams.getDataDir(), OperateEnum.update);

            logger.info(InstanceManagerLogger.logMsg(
                    ResourceBundleUtils.getI18nStr("LOG.UPDATE_DB_INSTANCE_FINISH"),
                    logCallback));

            // updateInstance returns null when no record matches the instance name, so the result
            // data may hold a null instance.
            return ManagerDataResult.success(new InstanceResultData(persistenceInstance));

        } catch (ManagerException e) {
            // Unlike create, an update failure is recorded regardless of which step failed.
            this.instanceExceptionHandler.saveInstanceFailureInfo(updateParams.getDataDir(), OperateEnum.update);
            return ManagerDataResult.errorResult(e.getErrorCode(), e.getMessage(), new InstanceResultData(e.getErrorAction()));
        }
    }

    /**
     * 检查注册数据库实例参数
     *
     * @param params 参数
     */
    private void checkRegisterInstanceParams(RegisterInstanceParams params) {
        // The data directory must contain an entry whose name includes kingbase.conf (see
        // isValidDataDir), and no record may already use it.
        if (!isValidDataDir(params.getDataDir())) {
            throw new InstanceParamsException(String.format("%s:%s", ResourceBundleUtils.getI18nStr("LOG.DATA_DIR_INVALID"),
                    params.getDataDir()));
        }

        Optional<PersistenceInstance> instanceOpt = instancePersistence.getInstanceByDataDir(params.getDataDir());
        if (instanceOpt.isPresent()) {
            throw new InstanceParamsException(String.format("%s:%s", ResourceBundleUtils.getI18nStr("LOG.DATA_DIR_EXIST"),
                    params.getDataDir()));
        }
    }

    /**
     * Registration is a single always-enabled step; params is not used.
     */
    private ActionCommander getRegisterInstanceActionCommander(RegisterInstanceParams params) {
        return ActionCommander.build(Pair.of(ActionEnum.REGISTER_DB_INSTANCE, true));
    }


    /**
     * Checks the data directory, then runs registerAction, which saves the record itself. The
     * success result carries no data.
     */
    @Override
    public ManagerDataResult<InstanceResultData> registerDbInstance(
            RegisterInstanceParams registerParams,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) {

        try {
            logger.info(InstanceManagerLogger.logMsg(
                    ResourceBundleUtils.getI18nStr("LOG.REGISTER_DB_INSTANCE_START"), logCallback));

            // 1.检查参数
            checkRegisterInstanceParams(registerParams);
            // 2.构建动作管理者
            ActionCommander actionCommander = getRegisterInstanceActionCommander(registerParams);
            // 3.开始执行行为
            registerAction(actionCommander, registerParams, actionCallback, logCallback);

            this.instanceExceptionHandler.removeInstanceFailureInfo(registerParams.getDataDir(), OperateEnum.register);

            logger.info(InstanceManagerLogger.logMsg(
                    ResourceBundleUtils.getI18nStr("LOG.REGISTER_DB_INSTANCE_FINISH"), logCallback));

            // 4.返回数据
            return ManagerDataResult.success(null);
        } catch (ManagerException e) {
            this.instanceExceptionHandler.saveInstanceFailureInfo(registerParams.getDataDir(), OperateEnum.register);
            // Unlike create and update, the error message is also sent to logCallback so the
            // caller's log shows why registration failed.
            logCallback.accept(e.getMessage());
            return ManagerDataResult.errorResult(e.getErrorCode(), e.getMessage(), new InstanceResultData(e.getErrorAction()));
        }
    }

    /**
     * On Windows it registers a service through sysctl. On any other system it writes the service
     * script. Only ManagerException is turned into an error result; an UnKnowException from script
     * writing propagates.
     */
    @Override
    public ManagerDataResult<InstanceServiceData> serviceDbInstance(ServiceInstanceParams params) {
        try {
            if (SystemUtils.isWindowsSystem()) {
                addServiceWin(params);
            } else {
                String binDir = KesDirUtils.getServerBinDir();
                createServiceScript(params, binDir);
            }
            return ManagerDataResult.success(new InstanceServiceData(params.getInstanceName(), params.getDataDir()));
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * Delegates to unServiceInstance, which unregisters on Windows, writes an unservice script on
     * Linux, and does nothing elsewhere.
     */
    @Override
    public ManagerDataResult<InstanceServiceData> unServiceDbInstance(ServiceInstanceParams params) {
        try {
            unServiceInstance(params);
            return ManagerDataResult.success(new InstanceServiceData(params.getInstanceName(), params.getDataDir()));
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * STOP is planned only if the instance is running. UN_SERVICE is planned only if a record
     * exists for the data directory and a service is detected for it. DELETE_DATA_DIRECTORY is
     * always planned.
     */
    private ActionCommander getDropInstanceActionCommander(DropInstanceParams dropParams) {
        Optional<PersistenceInstance> instanceOpt = instancePersistence.getInstanceByDataDir(dropParams.getDataDir());
        return ActionCommander.build(
                Pair.of(ActionEnum.STOP_DB_INSTANCE, isRunningDbInstance(dropParams.getDataDir())),
                Pair.of(ActionEnum.UN_SERVICE_DB_INSTANCE,
                        instanceOpt.isPresent() && isServiceDbInstance(instanceOpt.get().getDataDirectory())),
                Pair.of(ActionEnum.DELETE_DATA_DIRECTORY, true));
    }

    /**
     * Stops, unservices and deletes the directories, then removes the record and, on Linux, the
     * licensing entry. A ManagerException leaves the record in place and saves drop failure info
     * for the data directory.
     */
    @Override
    public ManagerDataResult<InstanceResultData> dropDbInstance(DropInstanceParams params,
            Consumer<ActionLog> actionCallback,
            Consumer<String> logCallback) {
        try {

            logger.info(InstanceManagerLogger.logMsg(
                    ResourceBundleUtils.getI18nStr("LOG.DROP_DB_INSTANCE_START"), logCallback));

            // Status checks run while the plan is built, before any step, so the plan reflects the
            // state at the start of the drop.
            ActionCommander actionCommander = getDropInstanceActionCommander(params);

            // 2.执行行为
            // - 停止数据库实例
            stopAction(actionCommander, params.getDataDir(), actionCallback, logCallback);
            // - 取消服务
            unServiceAction(actionCommander, params, actionCallback, logCallback);
            // - 删除数据库实例目录
            Action.doAction(ActionEnum.DELETE_DATA_DIRECTORY, actionCommander, actionCallback, p -> {
                logger.info(InstanceManagerLogger.logMsg(
                        String.format("%s:%s", ResourceBundleUtils.getI18nStr("LOG.DATA_DIR_DROP"),
                                params.getDataDir()), logCallback));
                // The data directory is deleted only if present, and the log directory only when
                // one is given and it exists.
                File dataDir = new File(params.getDataDir());
                if (dataDir.exists()) {
                    FileUtils.deleteDir(dataDir);
                }
                if (StringUtils.isNotBlank(params.getLogDir())) {
                    File logDir = new File(params.getLogDir());
                    if (logDir.exists()) {
                        FileUtils.deleteDir(logDir);
                    }
                }
            });

            // 3.删除数据
            instancePersistence.removeInstance(params.getInstanceName());
            // The record is removed by instance name, after the directories are gone. The
            // licensing manager's path entry is removed only on Linux.
            if (SystemUtils.isLinuxSystem()) {
                lacLicenseManager.removeDbPath(params.getDataDir());
            }

            logger.info(InstanceManagerLogger.logMsg(
                    ResourceBundleUtils.getI18nStr("LOG.DROP_DB_INSTANCE_FINISH"), logCallback));

            return ManagerDataResult.success(null);
        } catch (ManagerException e) {
            // Failure info is keyed by data directory with the drop operation, matching how create
            // and update record theirs.
            this.instanceExceptionHandler.saveInstanceFailureInfo(params.getDataDir(), OperateEnum.drop);
            return ManagerDataResult.errorResult(e.getErrorCode(), e.getMessage(), new InstanceResultData(e.getErrorAction()));
        }
    }

    /**
     * Removes only the persisted record by name; files, services and any running server are left
     * untouched.
     */
    @Override
    public ManagerResult dropInstancePersistence(String instanceName) {
        instancePersistence.removeInstance(instanceName);
        return ManagerResult.success();
    }

    /**
     * Stops the server only when the directory looks like a data directory and the instance is
     * running, then deletes both directories unconditionally. logDir must be non-null, because new
     * File(null) throws NullPointerException.
     */
    @Override
    public ManagerResult clearCreateFailInstance(String dataDir, String logDir) {
        logger.info("清理创建失败的数据库实例： {}", dataDir);
        // The validity check comes first, so a directory without kingbase.conf does not trigger a
        // sysctl status call.
        if (isValidDataDir(dataDir) && isRunningDbInstance(dataDir)) {
            stopInstance(dataDir);
        }
        FileUtils.deleteDir(new File(dataDir));
        FileUtils.deleteDir(new File(logDir));
        return ManagerResult.success();
    }

    /**
     * Returns a system error carrying the full command output when sysctl start returns non-OK.
     */
    @Override
    public ManagerResult startDBInstance(InstanceParams params) {
        logger.info("启停数据库实例： {}", params.getDataDir());
        ExecResult result = startInstance(params);
        return result.isReturnOk() ? ManagerResult.success() : ManagerResult.systemError(result.getAllContent());
    }

    @Override
    public ManagerResult stopDBInstance(InstanceParams params) {
        logger.info("停止数据库实例： {}", params.getDataDir());
        ExecResult result = stopInstance(params.getDataDir());
        return result.isReturnOk() ? ManagerResult.success() : ManagerResult.systemError(result.getAllContent());
    }

    /**
     * Any non-OK status result counts as not running, and that includes a status command that
     * failed to execute.
     */
    @Override
    public boolean isRunningDbInstance(String dataDir) {
        String binDir = KesDirUtils.getServerBinDir();
        ExecResult result = sysctlCmd.status(binDir, dataDir);
        return result.isReturnOk();
    }

    /**
     * On Windows a service counts as present when sc query succeeds for the derived name. On Linux
     * it counts as present when an init script of that name exists under /etc/init.d. Any other
     * system gives false.
     */
    @Override
    public boolean isServiceDbInstance(String dataDir) {
        String serviceName = AppConfig.getServiceName(dataDir);
        if (SystemUtils.isWindowsSystem()) {
            ExecResult result = winCmd.scQuery(serviceName);
            return result.isReturnOk();
        }
        if (SystemUtils.isLinuxSystem()) {
            return new File("/etc/init.d", serviceName).exists();
        }
        return false;
    }

    /**
     * A name is valid only when no persisted record uses it; its format is not checked.
     */
    @Override
    public boolean isValidInstanceName(String instanceName) {
        Optional<PersistenceInstance> optional = instancePersistence.getInstanceByName(instanceName);
        return !optional.isPresent();
    }

    /**
     * A missing path gives false, and so does a path that is not a readable directory, since list
     * then returns null. Otherwise a substring match decides. Example: a directory holding only
     * kingbase.conf.bak also qualifies.
     */
    @Override
    public boolean isValidDataDir(String dataDir) {
        File dataPath = new File(dataDir);
        if (!dataPath.exists()) {
            return false;
        }
        String[] subFiles = dataPath.list();
        return subFiles != null
                && subFiles.length > 0
                && Arrays.stream(subFiles).anyMatch(subfile -> subfile.contains("kingbase.conf"));
    }

    /**
     * True when the directory is missing or the exception handler has it recorded as a failed data
     * directory, so a leftover from a failed create counts as empty.
     */
    @Override
    public boolean isEmptyDataDir(String dataDir) {
        return !FileUtils.isExistDirectory(dataDir) || this.instanceExceptionHandler.isFailedDataDir(dataDir);
    }

    /**
     * Connects to database test on localhost at the given port to check the credentials.
     */
    @Override
    public boolean isValidUsernameAndPassword(String port, String username, String password) {
        return JdbcTemplate.isValidUsernameAndPassword("localhost", port, "test", username, password);
    }

    /**
     * An invalid bin directory is rejected and the stored config is left unchanged. Otherwise the
     * existing DBCA config is reused, or a new one is created, and saved with the new bin
     * directory.
     */
    @Override
    public ManagerResult saveKesBinDir(String kesBinDir) {
        if (!KesDirUtils.isValidKesBinDir(kesBinDir)) {
            return ManagerResult.systemError("无效的kes安装路径");
        }
        Optional<GlobalConfig> configOpt = configPersistence.getDBCAConfig();
        // orElse builds a new GlobalConfig even when one exists; the new object is then discarded.
        GlobalConfig config = configOpt.orElse(new GlobalConfig());
        config.setKesBinDir(kesBinDir);
        this.configPersistence.saveDBCAConfig(config);
        return ManagerResult.success();
    }

    /**
     * Rejects a directory that fails isValidDataDir, reads the opts file under the data directory,
     * and parses only its first line. An empty file gives a NO_KINGBASE_OPTS error.
     */
    @Override
    public ManagerDataResult<KingbaseOpts> findKesDirByDataDir(String dataDir) {
        if (!isValidDataDir(dataDir)) {
            return ManagerDataResult.errorResult("INVALID_DATA_DIR", "无效的data目录");
        }
        String kingbaseOptsPath = KesDataDir.buildByDataDir(dataDir).getKingbaseOptsPath();
        List<String> lines = FileUtils.readFileLines(kingbaseOptsPath);
        if (lines.isEmpty()) {
            return ManagerDataResult.errorResult("NO_KINGBASE_OPTS", String.format("%s文件没有内容", kingbaseOptsPath));
        }
        // Any later lines in the opts file are ignored.
        KingbaseOpts kingbaseOpts = KingbaseOptsParse.parseContent(lines.get(0));
        return ManagerDataResult.success(kingbaseOpts);
    }

    /**
     * Only the data directory from params reaches sysctl; the port and other fields are not
     * passed.
     */
    private ExecResult startInstance(InstanceParams params) {
        String binDir = KesDirUtils.getServerBinDir();
        String dataDir = params.getDataDir();
        return sysctlCmd.start(binDir, dataDir);
    }

    private ExecResult stopInstance(String dataDir) {
        String binDir = KesDirUtils.getServerBinDir();
        return sysctlCmd.stop(binDir, dataDir);
    }

    /**
     * Registers a Windows service named from the data directory and throws a ManagerException
     * through handleExecResult if the command fails to run or returns an error.
     */
    private ExecResult addServiceWin(InstanceParams params) throws ManagerException {
        String binDir = KesDirUtils.getServerBinDir();
        SysctlCmdOptions cmdOptions = new SysctlCmdOptions();
        cmdOptions.setKingbaseData(params.getDataDir());
        String serviceName = AppConfig.getServiceName(params.getDataDir());
        cmdOptions.setServiceName(serviceName);
        ExecResult result = sysctlCmd.register(binDir, cmdOptions);
        handleExecResult(result);
        return result;
    }

    /**
     * Renders root_service.ftl into the root service script path for the instance name and marks
     * the file executable. The model holds the JVM user, the data directory, a fixed version
     * string, the service name and the install directory. An IOException becomes an unchecked
     * UnKnowException.
     */
    private String createServiceScript(InstanceParams params, String kesBinDir) {
        try {
            String instanceName = params.getInstanceName();
            // The script runs the service as the user this JVM runs under.
            String username = System.getProperty("user.name");
            String version = "V9";
            String installDir = KesDir.buildByBinDir(kesBinDir).getInstallDir();
            String targetServicePath = AppConfig.getRootServiceShPath(instanceName);
            String serviceName = AppConfig.getServiceName(params.getDataDir());
            Map<String, Object> model = new HashMap<>();
            model.put("USERNAME", username);
            model.put("DATADIR", params.getDataDir());
            model.put("VERSION", version);
            model.put("SERVICENAME", serviceName);
            model.put("INSTALLDIR", installDir);
            TemplateWriter templateWriter = new TemplateWriter(getClass().getClassLoader());
            templateWriter.write("root_service.ftl", model, targetServicePath);
            new ProcessBuilder("chmod", "755", targetServicePath).start();
            return targetServicePath;
        } catch (IOException e) {
            throw new UnKnowException(e);
        }
    }

    /**
     * Only Windows gets a command with a checked result. Linux gets an unservice script, and every
     * non-Windows path returns a success result.
     */
    private ExecResult unServiceInstance(InstanceParams params) throws ManagerException {
        String binDir = KesDirUtils.getServerBinDir();
        if (SystemUtils.isWindowsSystem()) {
            String serviceName = AppConfig.getServiceName(params.getDataDir());
            SysctlCmdOptions cmdOptions = new SysctlCmdOptions();
            cmdOptions.setServiceName(serviceName);
            ExecResult result = sysctlCmd.unregister(binDir, cmdOptions);
            handleExecResult(result);
            return result;
        }
        if (SystemUtils.isLinuxSystem()) {
            createUnServiceScript(params, binDir);
        }
        // Reached on Linux after the script is written, and on any other system with nothing done.
        return ExecResult.successResult();
    }

    /**
     * Renders root_unservice.ftl with the same kind of model as the service script, plus
     * isRestart. An IOException becomes UnKnowException.
     */
    private void createUnServiceScript(InstanceParams params, String kesBinDir) {
        try {
            boolean isRunning = isRunningDbInstance(params.getDataDir());
            String username = System.getProperty("user.name");
            String installDir = KesDir.buildByBinDir(kesBinDir).getInstallDir();
            String serviceName = AppConfig.getServiceName(params.getDataDir());
            String scriptPath = AppConfig.getRootUnServiceShPath(params.getInstanceName());
            Map<String, Object> model = new HashMap<>();
            model.put("USERNAME", username);
            model.put("DATADIR", params.getDataDir());
            model.put("SERVICENAME", serviceName);
            model.put("INSTALLDIR", installDir);
            // isRestart records whether the instance was running when the script was generated, so
            // the template can act on that state.
            model.put("isRestart", isRunning);
            TemplateWriter templateWriter = new TemplateWriter(getClass().getClassLoader());
            templateWriter.write("root_unservice.ftl", model, scriptPath);
            new ProcessBuilder("chmod", "755", scriptPath).start();
        } catch (IOException e) {
            throw new UnKnowException(e);
        }
    }

    /**
     * Builds a record from params, or overwrites an existing record with the same instance name,
     * and saves it. Both create and register use it, and they differ only by the operate string
     * and by who supplies the extension list.
     */
    private PersistenceInstance saveInstant(InstanceParams params, List<String> extensionNames, String instanceOperate, String kingbaseVersion) {
        // 1.构造实例参数
        Optional<PersistenceInstance> instanceOpt = instancePersistence.getInstanceByName(params.getInstanceName());
        String logDir = params.getLogDir();
        if (StringUtils.isBlank(logDir)) {
            logDir = KesDataDir.buildByDataDir(params.getDataDir()).getDefaultLogDir();
        }
        // 已经有实例记录，就覆盖
        PersistenceInstance instance = instanceOpt.orElse(new PersistenceInstance());
        // The id comes from the data directory alone, so the same directory maps to the same id
        // across saves.
        instance.setId(CipherUtils.md5(params.getDataDir(), 14));
        instance.setInstanceName(params.getInstanceName());
        instance.setPort(params.getPort());
        instance.setDbMode(params.getDbmode());
        instance.setAuthMethod(params.getAuth());
        instance.setDataDirectory(params.getDataDir());
        instance.setLogDirectory(logDir);
        instance.setStart(params.getIsStart());
        instance.setService(params.getIsService());
        instance.setExtensionNames(extensionNames);
        String nowTime = TimeUtils.getDefaultFormat(new Date());
        // createTime is reset even when an existing record is overwritten, so it records the last
        // create or register, not the first.
        instance.setCreateTime(nowTime);
        instance.setUpdateTime(nowTime);
        instance.setOperate(instanceOperate);
        instance.setVersion(kingbaseVersion);
        // 2.保存实例
        instancePersistence.saveInstance(instance);
        return instance;
    }


    /**
     * Changes only the start flag, service flag, update time and extension names of the record
     * found by name, and saves it. The other fields stay as saved.
     */
    private PersistenceInstance updateInstance(InstanceParams params, List<String> newExtensions) {
        Optional<PersistenceInstance> optional = instancePersistence.getInstanceByName(params.getInstanceName());
        if (optional.isPresent()) {
            PersistenceInstance instance = optional.get();
            instance.setStart(params.getIsStart());
            instance.setService(params.getIsService());
            instance.setUpdateTime(TimeUtils.getDefaultFormat(new Date()));
            instance.setExtensionNames(newExtensions);
            this.instancePersistence.updateInstance(instance);
        }
        // Returns null when no record has the name, and in that case nothing is saved.
        return optional.orElse(null);
    }

    /**
     * Renames a persisted record after checking that no other record already uses the new name,
     * then refreshes its runtime fields. Renaming to the same name is allowed.
     */
    @Override
    public ManagerDataResult<PersistenceInstance> updateInstanceName(UpdateInstanceNameParams params) {
        Optional<PersistenceInstance> optional = instancePersistence.getInstanceByName(params.getOldInstanceName());
        if (!optional.isPresent()) {
            return ManagerDataResult.systemErrorResult("无效的实例名称:" + params.getOldInstanceName(), null);
        }
        PersistenceInstance instance = optional.get();
        // The current record is excluded first, so only other records count as conflicts. Example:
        // renaming a to a passes, while renaming a to b fails when a record b exists.
        boolean existName = instancePersistence.getInstances()
            .stream()
            .filter(i -> !i.getInstanceName().equals(instance.getInstanceName()))
            .anyMatch(i -> i.getInstanceName().equals(params.getNewInstanceName()));
        if (existName) {
            return ManagerDataResult.systemErrorResult("修改的实例名称已经存在:" + params.getNewInstanceName(), null);
        }
        instance.setInstanceName(params.getNewInstanceName());
        instancePersistence.updateInstance(instance);
        // Runs after the save, so the returned object carries live status, port and service fields
        // that setInstanceInfo does not write back to storage.
        this.setInstanceInfo(instance);
        return ManagerDataResult.success(instance);
    }
}
