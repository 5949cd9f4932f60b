/*
 * Manages the local license agent and its link to a license server. Its config file sits under the
 * server bin directory and is read and rewritten through lacAgentConfManager. Agent start, stop,
 * status and manual runs go through localExec, and output is streamed to the caller's callback.
 * The lac_agentd system service is added or stopped over an SSH session as root to 127.0.0.1.
 * Commands in that session use the inherited remoteExec after connectSSHAndStore, and the session
 * is always released in finally. Failures come back as ManagerResult objects rather than escaping
 * as exceptions.
 */
package com.mirozo.console.cbb.license.impl;

import com.mirozo.console.cbb.common.ApplicationProperties;
import com.mirozo.console.cbb.common.cmd.UnixCmd;
import com.mirozo.console.cbb.common.confFile.ConfFileManager;
import com.mirozo.console.cbb.common.deploy.RemoteManager;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.exception.ExecResultHandler;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.cmd.LacAgentCmd;
import com.mirozo.console.cbb.common.kes.cmd.LacAgentCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.LacAgentdShCmd;
import com.mirozo.console.cbb.common.kes.conf.LacAgentConf;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.model.ServiceStatusEnum;
import com.mirozo.console.cbb.common.utils.NetworkUtils;
import com.mirozo.console.cbb.instance.persistence.GlobalConfigPersistence;
import com.mirozo.console.cbb.instance.persistence.model.GlobalConfig;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.license.LacLicenseManager;
import com.mirozo.console.cbb.license.lac.LacServerActiveFileResult;
import com.mirozo.console.cbb.license.lac.LacServerActiveFilesData;
import com.mirozo.console.cbb.license.lac.LacServerApi;
import com.mirozo.console.cbb.license.lac.LacServerLoginData;
import com.mirozo.console.cbb.license.lac.LacServerLoginParams;
import com.mirozo.console.cbb.license.model.LacGetActiveFilesParams;
import com.mirozo.console.cbb.license.model.LacInfo;
import com.mirozo.console.cbb.license.model.LacManualAgentParams;
import com.mirozo.console.cbb.license.model.LacServiceParams;
import com.mirozo.console.cbb.license.model.LacStartAgentParams;
import com.mirozo.console.cbb.license.model.LacStopAgentParams;
import com.mirozo.console.cbb.license.model.LacUpdateAgentConfParams;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LacLicenseManagerImpl extends RemoteManager implements LacLicenseManager {

    /**
     * Runs commands on this host without SSH: config reads and writes, agent commands and the
     * service-file check.
     */
    @Autowired
    private Exec localExec;

    @Autowired
    private LacServerApi lacServerApi;

    @Autowired
    private ConfFileManager<LacAgentConf> lacAgentConfManager;

    @Autowired
    private GlobalConfigPersistence globalConfigPersistence;

    /**
     * Fallback source for server login fields that the stored global config leaves blank. It is
     * created with new here rather than injected.
     */
    private final ApplicationProperties properties = new ApplicationProperties();

    /**
     * Unit name shared by the service-file check and the start, status and stop service commands,
     * so all of them act on the same service.
     */
    private static final String LAC_SERVICE_NAME = "lac_agentd";

    /**
     * Combines three things: the parsed config, the agent state and the system service state. The
     * agent is START when the status command exits OK and STOP otherwise. A failed config read
     * passes its own error code and message through. A ManagerException from the handler or
     * getServiceStatus becomes a system error result.
     */
    @Override
    public ManagerDataResult<LacInfo> getLacInfo() {
        try {
            KesDir kesDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir()).setUnixDir();
            ManagerDataResult<LacAgentConf> readResult = lacAgentConfManager.readConfFile(kesDir.getLacAgentConfPath(), localExec);
            if (!readResult.isSuccess()) {
                return ManagerDataResult.errorResult(readResult.getErrorCode(), readResult.getMsg());
            }

            LacAgentCmd cmd = new LacAgentCmd(localExec);
            ExecResult statusResult = cmd.status(KesDirUtils.getServerBinDir());

            // If this throws, control jumps to the catch, so the exit code below is only read for
            // results the handler let through.
            ExecResultHandler.handleExec(statusResult);

            InstanceStatusEnum status = statusResult.isReturnOk() ? InstanceStatusEnum.START : InstanceStatusEnum.STOP;
            ServiceStatusEnum serviceEnum = getServiceStatus();

            return ManagerDataResult.success(new LacInfo(status, serviceEnum, readResult.getData()));
        } catch (ManagerException result) {
            return ManagerDataResult.systemErrorResult(result.getMessage());
        }
    }

    /**
     * Gives one of three states. It is NONE when the service file check does not exit OK, and then
     * no status query is made. Otherwise it is START or STOP by the exit code of the status
     * command. The check result is not passed to the handler, so any failure of the check reads as
     * "no service".
     */
    private ServiceStatusEnum getServiceStatus() throws ManagerException {
        UnixCmd unixCmd = new UnixCmd(localExec);

        ExecResult checkResult = unixCmd.checkServiceFile(LAC_SERVICE_NAME);
        if (!checkResult.isReturnOk()) {
            return ServiceStatusEnum.NONE;
        }

        ExecResult statusResult = unixCmd.statusService(LAC_SERVICE_NAME);
        ExecResultHandler.handleExec(statusResult);

        return statusResult.isReturnOk() ? ServiceStatusEnum.START : ServiceStatusEnum.STOP;
    }

    /**
     * Builds a fresh config object from the params and writes it to the same path that getLacInfo
     * reads. The write result is returned unchanged.
     */
    @Override
    public ManagerResult updateLacAgentConf(LacUpdateAgentConfParams params) {
        LacAgentConf agentConf = LicenseBeanConvert.toLacAgentConf(params);

        KesDir kesDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir()).setUnixDir();

        return lacAgentConfManager.writeConfFile(kesDir.getLacAgentConfPath(), agentConf, localExec);
    }

    /**
     * Drops every entry exactly equal to dataDir from the comma list and writes the config back.
     * For example, "/d1,/d2,/d1" with dataDir "/d1" becomes "/d2", while "/d1/" would not match. A
     * blank list skips the write and still returns success. A failed read returns that read's
     * result.
     */
    @Override
    public ManagerResult removeDbPath(String dataDir) {
        KesDir kesDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir()).setUnixDir();
        ManagerDataResult<LacAgentConf> result = lacAgentConfManager.readConfFile(kesDir.getLacAgentConfPath(), localExec);
        if (!result.isSuccess()) {
            return result;
        }

        LacAgentConf lacAgentConf = result.getData();
        if (StringUtils.isNotBlank(lacAgentConf.getDbPaths())) {
            String [] dbPaths = StringUtils.split(lacAgentConf.getDbPaths(), ",");
            // The stream keeps the original order. StringUtils.split skips empty tokens, so
            // "/d1,,/d2" yields two entries and the rewritten list has no empty slot.
            Object[] newDbPaths = Arrays.stream(dbPaths).filter(path -> !path.equals(dataDir)).toArray();

            lacAgentConf.setDbPaths(StringUtils.join(newDbPaths, ","));
            lacAgentConfManager.writeConfFile(kesDir.getLacAgentConfPath(), lacAgentConf, localExec);
        }

        return ManagerResult.success();
    }

    /**
     * Returns true only when dataDir is one of the configured paths and the agent status command
     * exits OK. It returns false when the path is missing or the agent is not running.
     */
    @Override
    public ManagerDataResult<Boolean> isLacDb(String dataDir) {
        try {
            KesDir kesDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir()).setUnixDir();
            ManagerDataResult<LacAgentConf> result = lacAgentConfManager.readConfFile(kesDir.getLacAgentConfPath(), localExec);
            if (!result.isSuccess()) {
                return ManagerDataResult.errorResult(result.getErrorCode(), result.getMsg());
            }

            LacAgentConf lacAgentConf = result.getData();
            String [] dbPaths = StringUtils.split(lacAgentConf.getDbPaths(), ",");
            // StringUtils.split returns null for a null list and no entries for a blank one.
            // Either way the answer is false, and the status command never runs.
            if (dbPaths == null || !Arrays.asList(dbPaths).contains(dataDir)) {
                return ManagerDataResult.success(false);
            }

            LacAgentCmd cmd = new LacAgentCmd(localExec);
            ExecResult statusResult = cmd.status(KesDirUtils.getServerBinDir());

            ExecResultHandler.handleExec(statusResult);

            if (!statusResult.isReturnOk()) {
                return ManagerDataResult.success(false);
            }

            return ManagerDataResult.success(true);
        } catch (ManagerException result) {
            return ManagerDataResult.systemErrorResult(result.getMessage());
        }
    }

    /**
     * The callback is attached to the exec options so the command's output reaches the caller as
     * it runs. The nocrontab flag is passed through unchanged. A ManagerException from the handler
     * is wrapped by ManagerResult.exception instead of being thrown.
     */
    @Override
    public ManagerResult startLacAgent(LacStartAgentParams params, Consumer<String> logCallback) {
        try {
            String binDir = KesDirUtils.getServerBinDir();
            LacAgentCmd cmd = new LacAgentCmd(localExec);
            LacAgentCmdOptions cmdOptions = new LacAgentCmdOptions();
            cmdOptions.setNocrontab(params.isNocrontab());
            cmdOptions.getExecOption().setResultCallback(logCallback);

            ExecResult startResult = cmd.start(binDir, cmdOptions);

            ExecResultHandler.handle(startResult);

            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.exception(e);
        }
    }

    /**
     * Same flow as startLacAgent, with the stop subcommand.
     */
    @Override
    public ManagerResult stopLacAgent(LacStopAgentParams params, Consumer<String> logCallback) {
        try {
            String binDir = KesDirUtils.getServerBinDir();
            LacAgentCmd cmd = new LacAgentCmd(localExec);
            LacAgentCmdOptions cmdOptions = new LacAgentCmdOptions();
            cmdOptions.setNocrontab(params.isNocrontab());
            cmdOptions.getExecOption().setResultCallback(logCallback);

            ExecResult stopResult = cmd.stop(binDir, cmdOptions);

            ExecResultHandler.handle(stopResult);

            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.exception(e);
        }
    }

    /**
     * Same flow as startLacAgent, but it passes the force flag instead of nocrontab and runs the
     * agent's own subcommand.
     */
    @Override
    public ManagerResult manualLacAgent(LacManualAgentParams params, Consumer<String> logCallback) {
        try {
            String binDir = KesDirUtils.getServerBinDir();
            LacAgentCmd cmd = new LacAgentCmd(localExec);
            LacAgentCmdOptions cmdOptions = new LacAgentCmdOptions();
            cmdOptions.setForce(params.isForce());
            cmdOptions.getExecOption().setResultCallback(logCallback);

            ExecResult result = cmd.lacAgent(binDir, cmdOptions);

            ExecResultHandler.handle(result);

            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.exception(e);
        }
    }

    /**
     * Checks for an existing service file before connecting, then logs in over SSH as root with
     * the caller's password and port. An existing service is started; otherwise the lac_agentd
     * script under the bin directory creates it. The finally block disconnects even when the
     * connect or a command fails.
     */
    @Override
    public ManagerResult addLacService(LacServiceParams params) {
        try {
            // This runs through localExec, so the answer does not depend on the SSH session opened
            // below.
            ExecResult checkResult = new UnixCmd(localExec).checkServiceFile(LAC_SERVICE_NAME);

            RemoteNode node = RemoteNode.buildSSH("127.0.0.1", DefaultValue.ROOT_USER
                    , params.getRootPassword(), params.getSshPort(), 3000);
            // The empty consumer discards any log lines produced while connecting.
            connectSSHAndStore(node, log -> {});

            if (checkResult.isReturnOk()) {
                // 如果之前创建过服务, 则启动服务
                new UnixCmd(remoteExec).startService(LAC_SERVICE_NAME);
            } else {
                // 第一次添加服务
                LacAgentdShCmd cmd = new LacAgentdShCmd(remoteExec);
                ExecResult result = cmd.lacAgentd(KesDirUtils.getServerBinDir());

                ExecResultHandler.handle(result);
            }

            return ManagerResult.success();
        } catch (ManagerException result) {
            return ManagerDataResult.systemErrorResult(result.getMessage());
        } finally {
            disconnectSessionOfStore();
        }
    }

    /**
     * Opens the same root SSH session as addLacService and stops the service. A handler failure
     * becomes a system error result, and the session is closed in finally either way.
     */
    @Override
    public ManagerResult stopLacService(LacServiceParams params) {
        try {
            RemoteNode node = RemoteNode.buildSSH("127.0.0.1", DefaultValue.ROOT_USER
                    , params.getRootPassword(), params.getSshPort(), 3000);
            connectSSHAndStore(node, log -> {});

            ExecResult result = new UnixCmd(remoteExec).stopService(LAC_SERVICE_NAME);
            ExecResultHandler.handle(result);

            return ManagerResult.success();
        } catch (ManagerException result) {
            return ManagerDataResult.systemErrorResult(result.getMessage());
        } finally {
            disconnectSessionOfStore();
        }
    }

    /**
     * Only tests that the base URL answers over HTTP; it sends no login request.
     */
    @Override
    public ManagerResult checkLacWeb(String host, int port) {
        String baseUrl = getBaseUrl(host, port);
        if (!NetworkUtils.isHttpUrlAccessible(baseUrl)) {
            return ManagerResult.error(LicenseErrorCode.LAC_WEB_URL_UN_REACHABLE);
        }

        return ManagerResult.success();
    }

    /**
     * Login parameters are built first and reachability is checked next. An unreachable server
     * returns LAC_WEB_URL_UN_REACHABLE before any request is sent. The login token is then used to
     * fetch the activation files, and the content list is returned. An IOException from either API
     * call becomes a system error result.
     */
    @Override
    public ManagerDataResult<List<LacServerActiveFileResult>> getLacActiveFiles(LacGetActiveFilesParams params) {
        try {
            LacServerLoginParams loginParams = getLacServerLoginData();

            String baseUrl = getBaseUrl(params.getLacHost(), params.getLacPort());
            if (!NetworkUtils.isHttpUrlAccessible(baseUrl)) {
                return ManagerDataResult.errorResult(LicenseErrorCode.LAC_WEB_URL_UN_REACHABLE);
            }

            LacServerLoginData loginData = lacServerApi.login(baseUrl, loginParams);

            LacServerActiveFilesData data = lacServerApi.getActiveFiles(baseUrl, loginData.getToken());

            return ManagerDataResult.success(data.getContent());
        } catch (IOException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    private String getBaseUrl(String host, int port) {
        return String.format("http://%s:%d", host, port);
    }

    /**
     * Chooses username, password and uuid one by one. Each takes the stored global config value
     * when it is non-blank and the properties value otherwise. So a config holding only a username
     * yields that username with the properties password and uuid. With no stored config, all three
     * come from properties, and the code field is fixed.
     */
    private LacServerLoginParams getLacServerLoginData() {
        GlobalConfig globalConfig = globalConfigPersistence.getDBCAConfig().orElse(null);

        LacServerLoginParams loginParams = new LacServerLoginParams();
        loginParams.setCode("kconsole");

        if (globalConfig != null && StringUtils.isNotBlank(globalConfig.getLacServerUsername())) {
            loginParams.setUserName(globalConfig.getLacServerUsername());
        } else {
            loginParams.setUserName(properties.getLacServerUsername());
        }

        if (globalConfig != null && StringUtils.isNotBlank(globalConfig.getLacServerPassword())) {
            loginParams.setPassword(globalConfig.getLacServerPassword());
        } else {
            loginParams.setPassword(properties.getLacServerPassword());
        }

        if (globalConfig != null && StringUtils.isNotBlank(globalConfig.getLacServerUuid())) {
            loginParams.setUuid(globalConfig.getLacServerUuid());
        } else {
            loginParams.setUuid(properties.getLacServerUuid());
        }

        return loginParams;
    }
}
