/*
 * Installs a Kingbase server onto a remote node from a zip package and removes it again.
 * Deployment connects first, then runs up to three planned steps in order: compress the local
 * server directories into the zip, upload it into the node's deploy directory, and unpack it into
 * a Server subdirectory before deleting the uploaded zip. Each step goes through Action with an
 * ActionCommander plan, and getDeployActions and deployNode build that plan the same way. Remote
 * work uses the command helpers inherited from RemoteManager once connectAndStore has run.
 */
package com.mirozo.console.cbb.common.deploy;

import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.action.Action;
import com.mirozo.console.cbb.common.action.ActionCommander;
import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.deploy.enums.DeployActionEnum;
import com.mirozo.console.cbb.common.deploy.model.DeployNode;
import com.mirozo.console.cbb.common.exception.ExecResultHandler;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.exception.UnKnowException;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.common.utils.LogBuilder;
import com.mirozo.console.cbb.common.utils.NioZipUtil;
import com.mirozo.console.cbb.common.utils.PathUtils;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DeployDbManagerImpl extends RemoteManager implements DeployDbManager {

    /**
     * Name of the directory under the deploy directory that receives the unpacked server and that
     * uninstall deletes.
     */
    private static final String SERVER_DIR_NAME = "Server";
    private static final Logger logger = LoggerFactory.getLogger(DeployDbManagerImpl.class);

    @Override
    public List<ActionLog> getDeployActions(DeployNode node) {
        // The plan is rebuilt on every call, so the listed steps reflect whether the zip exists at
        // that moment.
        return getActionCommander(node).getActionLogs();
    }

    @Override
    public ManagerResult deployNode(DeployNode node, Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
        try {
            // Runs before any step, so a ManagerException from it ends the call with a system
            // error and nothing is compressed or uploaded.
            connectAndStore(node, logCallback);
            File dbZipFile = getDbZipFile(node);
            ActionCommander actionCommander = getActionCommander(node);
            // Compression is a local action through doAction, while upload and unpack are remote
            // actions through doRemoteAction; whether each runs depends on the plan from
            // getActionCommander.
            Action.doAction(DeployActionEnum.COMPRESS_SERVER_DIR, actionCommander, actionCallback, actionEnum -> {
                zipDbzip(dbZipFile.getPath(), logCallback);
            });
            Action.doRemoteAction(DeployActionEnum.UPLOAD_DB_ZIP, actionCommander, actionCallback, actionEnum -> {
                uploadDbZip(dbZipFile, node.getDeployDir(), logCallback);
            });
            // If unzipDbZip throws, removeDBZip is not reached and the uploaded zip stays in the
            // deploy directory.
            Action.doRemoteAction(DeployActionEnum.UNZIP_DB_ZIP, actionCommander, actionCallback, actionEnum -> {
                unzipDbZip(dbZipFile, node.getDeployDir(), logCallback);
                removeDBZip(node.getDeployDir(), dbZipFile);
            });
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.systemError(e.getMessage());
        }
    }

    @Override
    public ManagerResult uninstallNode(DeployNode node, Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
        try {
            connectAndStore(node, logCallback);
            // Uninstall uses a commander from buildDoAll rather than the deploy plan, and its
            // single step deletes the Server directory.
            ActionCommander actionCommander = ActionCommander.buildDoAll();
            Action.doRemoteAction(DeployActionEnum.REMOVE_SERVER_DIR, actionCommander, actionCallback, actionEnum -> {
                removeServerDir(node.getDeployDir(), logCallback);
            });
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.systemError(e.getMessage());
        }
    }

    /**
     * 获取部署动作的执行计划
     *
     * @param node
     * @return
     */
    private ActionCommander getActionCommander(DeployNode node) {
        // Linux系统 && DbZip文件不存在
        boolean zipDb = SystemUtils.isLinuxSystem()
                && !FileUtils.isExistFile(getDbZipFile(node));
        // Upload and unpack are always planned, while compression is enabled only on a Linux host
        // whose zip is absent. Example: on Linux with no zip at the resolved path all three steps
        // run; with the zip already present the existing file is uploaded as is.
        return ActionCommander.build(
                Pair.of(DeployActionEnum.COMPRESS_SERVER_DIR, zipDb),
                Pair.of(DeployActionEnum.UPLOAD_DB_ZIP, true),
                Pair.of(DeployActionEnum.UNZIP_DB_ZIP, true)
        );
    }

    /**
     * 获取部署的ZIP文件
     *
     * @param node
     * @return
     */
    private File getDbZipFile(DeployNode node) {
        // A node path that is null, empty or whitespace falls back to the configured default, so a
        // path of two spaces resolves to AppConfig's default zip path.
        String dbZipPath = StringUtils.isNotBlank(node.getDbZipPath()) ? node.getDbZipPath() : AppConfig.getDefaultDBZipPath();
        return new File(dbZipPath);
    }

    /**
     * 上传数据库zip到远程服务器
     *
     * @param dbZipFile
     * @param deployDir
     * @throws ManagerException
     */
    private void uploadDbZip(File dbZipFile, String deployDir, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("DEPLOY.LOG.UPLOAD_DB_ZIP");
        // The remote path keeps the local file name, e.g. deploy dir /opt/kes and db.zip give
        // /opt/kes/db.zip; unzipDbZip and removeDBZip build the same path the same way, so the
        // three must stay in step.
        String targetPath = String.format("%s/%s", deployDir, dbZipFile.getName());
        LogBuilder log = LogBuilder.build().shareSession()
                .title(action)
                .content(targetPath)
                .logCallback(logCallback);
        logger.info(log.logStart());

        ExecResult existResult = this.unixCmd.isExistPath(deployDir);
        // The directory is created only when the existence check ran and reported the path absent;
        // if the check itself failed, no mkdir is attempted and the upload proceeds.
        if (existResult.isExecOk() && !existResult.isReturnOk()) {
            ExecResult mkResult = this.unixCmd.mkdirs(deployDir);
            ExecResultHandler.handle(mkResult, errMsg -> logger.error(log.content(errMsg).logError()));
        }

        // An error from the write is logged through the same LogBuilder before ExecResultHandler
        // handles the result; success is logged only after that returns.
        ExecResult result = this.remoteExec.writeFile(dbZipFile, targetPath);
        ExecResultHandler.handle(result, errMsg -> logger.error(log.content(errMsg).logError()));
        logger.info(log.logSuccess());
    }

    /**
     * 压缩数据库
     *
     * @param dbZipFile
     */
    private void zipDbzip(String dbZipFile, Consumer<String> logCallback) throws ManagerException {
        File file = new File(dbZipFile);
        String action = ResourceBundleUtils.getI18nStr("ACTION_TYPE.COMPRESS_SERVER_DIR");
        LogBuilder log = LogBuilder.build()
                .title(action)
                .content(dbZipFile)
                .logCallback(logCallback);
        // Existence is checked again even though the plan already skips this step when the zip
        // exists, so a zip that appeared in between is reused rather than overwritten.
        if (!file.exists()) {
            try {
                logger.info(log.logStart());
                // Archives the bin, include, lib and share directories of the local server found
                // from the server bin directory; paths are joined Linux-style, matching the plan
                // that compresses only on Linux.
                KesDir kesDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir());
                NioZipUtil.zip(dbZipFile,
                        PathUtils.joinPathForLinux(kesDir.getServerDir(), "bin"),
                        PathUtils.joinPathForLinux(kesDir.getServerDir(), "include"),
                        PathUtils.joinPathForLinux(kesDir.getServerDir(), "lib"),
                        PathUtils.joinPathForLinux(kesDir.getServerDir(), "share"));
                logger.info(log.logSuccess());
            } catch (UnKnowException e) {
                // 失败了删除生成的压缩文件, 防止下次不再重新ZIP
                file.delete();
                // UnKnowException is reported with the permission message and IOException with the
                // incomplete-server message; both are rethrown as ManagerException carrying the
                // formatted text.
                String errorMessage = String.format(ResourceBundleUtils.getI18nStr("LOG.SERVER_WITHOUT_PERMISSION_CANNOT_ZIP"), e.getMessage());
                logger.error(log.content(errorMessage).logError());
                throw new ManagerException(errorMessage);
            } catch (IOException e) {
                // 失败了删除生成的压缩文件, 防止下次不再重新ZIP
                file.delete();
                String errorMessage = String.format(ResourceBundleUtils.getI18nStr("LOG.SERVER_INCOMPLETE_CANNOT_ZIP"), e.getMessage());
                logger.error(log.content(errorMessage).logError());
                throw new ManagerException(errorMessage);
            }
        } else {
            // An existing zip is only noted in the server log; the log callback receives nothing
            // for this case.
            logger.info(String.format(ResourceBundleUtils.getI18nStr("LOG.DB_ZIP_ALREADY_EXIST"), dbZipFile));
        }
    }

    /**
     * 解压zip
     *
     * @param dbZipFile
     * @param deployDir
     */
    private void unzipDbZip(File dbZipFile, String deployDir, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("DEPLOY.LOG.UNZIP_DB_ZIP");
        String zipFilePath = String.format("%s/%s", deployDir, dbZipFile.getName());
        // The zip is always unpacked into deployDir/Server, e.g. /opt/kes/Server, whatever the
        // archive's own top-level layout.
        String serverPath = String.format("%s/%s", deployDir, SERVER_DIR_NAME);
        LogBuilder log = LogBuilder.build().shareSession().title(action).content(zipFilePath).logCallback(logCallback);

        //解压前删除已有的Server目录
        this.unixCmd.exec(String.format("rm -rf %s", shellQuote(serverPath)));

        logger.info(log.logStart());
        // The unzip result goes through ExecResultHandler, and success is logged only after that
        // returns.
        ExecResult unZipResult = this.unixCmd.unzipFile(zipFilePath, serverPath);
        ExecResultHandler.handle(unZipResult, errMsg -> logger.error(log.content(errMsg).logError()));
        logger.info(log.logSuccess());

        //判断是否存在Server目录，存在则把Server中的文件全部移到外层目录
        String multiServerPath = String.format("%s/%s", serverPath, SERVER_DIR_NAME);
        ExecResult existResult = this.unixCmd.isExistPath(multiServerPath);
        // An archive whose top level is itself a Server folder unpacks to Server/Server, e.g.
        // /opt/kes/Server/Server; its contents are moved up one level and the inner folder
        // removed, so both archive layouts end up the same.
        if (existResult.isReturnOk()) {
            ExecResult mvResult = this.unixCmd.exec(String.format("mv %s/* %s && rmdir %s",
                    shellQuote(multiServerPath), shellQuote(serverPath), shellQuote(multiServerPath)));
            ExecResultHandler.handle(mvResult, errMsg -> logger.error(log.content(errMsg).logError()));
        }
    }

    /**
     * 将路径作为单个shell参数引用
     *
     * @param value
     * @return
     */
    private static String shellQuote(String value) {
        // Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
        // quote, reopen), so a'b becomes 'a'\''b' and spaces or $ are passed to the shell
        // literally.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * 删除数据库zip文件
     *
     * @param deployDir
     * @param dbZipFile
     */
    private void removeDBZip(String deployDir, File dbZipFile) {
        String action = ResourceBundleUtils.getI18nStr("DEPLOY.LOG.DELETE_DB_ZIP");
        String targetPath = String.format("%s/%s", deployDir, dbZipFile.getName());
        LogBuilder log = LogBuilder.build().shareSession().title(action).content(targetPath);
        logger.info(log.logStart());
        ExecResult result = this.unixCmd.removeFile(targetPath);
        // A failed removal is only logged, not thrown, so a leftover zip does not fail an
        // otherwise complete deployment.
        if (!result.isReturnOk()) {
            logger.error(log.content(result.getAllContent()).logError());
        } else {
            logger.info(log.logSuccess());
        }
    }

    /**
     * 删除节点安装目录
     *
     * @param deployDir
     * @param logCallback
     * @throws ManagerException
     */
    private void removeServerDir(String deployDir, Consumer<String> logCallback) throws ManagerException {
        // Targets only deployDir/Server, the same directory unzipDbZip fills; no other path in the
        // deploy directory is touched.
        String serverDir = String.format("%s/%s", deployDir, SERVER_DIR_NAME);
        LogBuilder log = LogBuilder.build().shareSession().title("卸载kes节点").content(serverDir).logCallback(logCallback);
        logger.info(log.logStart());
        // Unlike zip removal, a failure here goes through ExecResultHandler after its message is
        // logged to the shared session.
        ExecResult result = this.unixCmd.removeDir(serverDir);
        ExecResultHandler.handle(result, errMsg -> logger.error(log.content(errMsg).logError()));
        logger.info(log.logSuccess());
    }
}
