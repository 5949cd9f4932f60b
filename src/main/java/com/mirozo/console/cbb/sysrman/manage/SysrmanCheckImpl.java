/*
 * Runs the pre-flight checks for deploying backup and for restoring. Each check returns a
 * CheckItem: either success, or an error tagged with a SysrmanCheckKeys key and a SysrmanErrorCode
 * code. Most checks run a shell probe through UnixCmd or RepmgrCmd on the local or remote Exec and
 * look only at whether it returned OK. The archive and instance checks read configuration or
 * status through InstanceManager and ConfFileManager instead. The checks do not call one another,
 * and only the cross-host check writes a file, its script, before running it.
 */
package com.mirozo.console.cbb.sysrman.manage;

import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.cmd.UnixCmd;
import com.mirozo.console.cbb.common.deploy.AbstractRemoteCheck;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.kes.cmd.RepmgrCmd;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.EsRepConf;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.KesSettingReader;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.rwcluster.conf.ConfFileManager;
import com.mirozo.console.cbb.sysrman.model.RepoNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysrmanCheckImpl extends AbstractRemoteCheck implements SysrmanCheck {

    /**
     * Runs the ksql login probe and the cross-host script, and serves every check whose isRemote
     * flag is false.
     */
    @Autowired
    private Exec localExec;
    /**
     * Serves the server-directory and cluster-stop checks, and any check called with isRemote
     * true.
     */
    @Autowired
    private Exec remoteExec;
    @Autowired
    private InstanceManager instanceManager;
    @Autowired
    private ConfFileManager esRepConfManager;

    /**
     * A successful notEmptyDir probe means the directory already holds files, which fails the
     * deploy. Any non-OK result passes, including one for a directory that does not exist.
     */
    @Override
    public CheckItem checkDeployServerDir(String serverDir) {
        String key = SysrmanCheckKeys.REPO_SERVER_DIR;
        UnixCmd unixCmd = new UnixCmd(remoteExec);
        ExecResult result = unixCmd.notEmptyDir(serverDir);
        if (result.isReturnOk()) {
            String errorMsg = String.format("%s：%s",
                    ResourceBundleUtils.getI18nStr(SysrmanErrorCode.DEPLOY_SERVER_DIR_NOT_EMPTY), serverDir);
            return CheckItem.error(key, SysrmanErrorCode.DEPLOY_SERVER_DIR_NOT_EMPTY, errorMsg);
        }
        return CheckItem.success(key);
    }

    /**
     * Probes through the exec the caller passes in, so the caller picks the host, and host itself
     * is unused. The repo path must not exist at all, not merely be empty.
     */
    @Override
    public CheckItem checkDeployRepoPath(String host, String repoPath, Exec exec) {
        String key = SysrmanCheckKeys.REPO_PATH;
        UnixCmd unixCmd = new UnixCmd(exec);
        ExecResult result = unixCmd.isExistPath(repoPath);
        if (result.isReturnOk()) {
            return CheckItem.error(key, SysrmanErrorCode.DEPLOY_REPO_PATH_NOT_EMPTY);
        }
        return CheckItem.success(key);
    }

    /**
     * The reverse of checkDeployServerDir: a saved server directory must hold files, so a non-OK
     * notEmptyDir result is the error.
     */
    @Override
    public CheckItem checkSavedServeDir(String serverDir) {
        String key = SysrmanCheckKeys.REPO_SERVER_DIR;
        UnixCmd unixCmd = new UnixCmd(remoteExec);
        ExecResult result = unixCmd.notEmptyDir(serverDir);
        if (!result.isReturnOk()) {
            String errorMsg = String.format("%s：%s",
                    ResourceBundleUtils.getI18nStr(SysrmanErrorCode.SAVED_SERVER_DIR_EMPTY), serverDir);
            return CheckItem.error(key, SysrmanErrorCode.SAVED_SERVER_DIR_EMPTY, errorMsg);
        }
        return CheckItem.success(key);
    }

    @Override
    public CheckItem checkArchiveModeEnabled(String dataDir) {
        String key = SysrmanCheckKeys.ARCHIVE_MODE;
        ConfItem confItem = (ConfItem) instanceManager.getInstanceConfParam("archive_mode", dataDir).orElse(null);
        // If there is no archive_mode entry, confItem stays null and the check passes. It fails
        // only when the item's default value is exactly "off".
        if (confItem != null && confItem.getDefaultValue().equals("off")) {
            return CheckItem.error(key, SysrmanErrorCode.ARCHIVE_MODE_OFF, true, true);
        }
        return CheckItem.success(key);
    }

    @Override
    public CheckItem checkClusterArchiveModeEnabled(String dataDir) {
        String key = SysrmanCheckKeys.CLUSTER_ARCHIVE_MODE;
        EsRepConf repConf = (EsRepConf) esRepConfManager.getConfFile(dataDir);
        // Unlike the single-instance check, a null conf file is an error here. Any archive mode
        // other than "off" passes.
        if (repConf != null && !repConf.getArchiveMode().equals("off")) {
            return CheckItem.success(key);
        }
        return CheckItem.error(key, SysrmanErrorCode.ARCHIVE_MODE_OFF, true, true);
    }

    @Override
    public CheckItem checkDbUserNoPwdLogin(String dbUser, int dbPort) {
        String key = SysrmanCheckKeys.DB_NO_PASSWORD_LOGIN;
        // The bin directory is joined directly to "ksql", so it must end with a path separator.
        String binDir = KesDirUtils.getServerBinDir();
        String[] cmdArray = {String.format("%sksql", binDir),
                String.format("-U%s", dbUser),
                String.format("-p%d", dbPort),
                "-dtest",
                "-w",
                "-c", "select 1"};

        // Connects locally as dbUser to database test with -w, which stops the client from
        // prompting for a password, so "select 1" succeeds only if login works without one. For
        // example, user system on port 54321 gives ksql -Usystem -p54321 -dtest -w -c "select 1".
        ExecResult result = localExec.exec(cmdArray);
        if (!result.isReturnOk()) {
            String errorMsg = String.format("%s：%s",
                    ResourceBundleUtils.getI18nStr(SysrmanErrorCode.DB_NO_PASSWORD_LOGIN_FAILED), dbUser);
            return CheckItem.error(key, SysrmanErrorCode.DB_NO_PASSWORD_LOGIN_FAILED, errorMsg, true);
        }
        return CheckItem.success(key);
    }

    /**
     * Copies the bundled scripts/check_cross_ssh.sh resource under the app data directory so it
     * can run from disk, and returns that path. getAppDataDir must end with a separator for the
     * concatenation to work.
     */
    private String createCheckCrossSSHScript() {
        String scriptName = "scripts/check_cross_ssh.sh";
        String targetPath = AppConfig.getAppDataDir() + scriptName;
        InputStream inputStream = KesSettingReader.class.getClassLoader().getResourceAsStream(scriptName);
        Path scriptPath = Paths.get(targetPath);
        // Parent directories are created only when the target file is missing. A failure to create
        // them is only printed, and the copy is still attempted.
        if (!Files.exists(scriptPath)) {
            try {
                Files.createDirectories(scriptPath.getParent());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileUtils.createFile(targetPath, inputStream);
        return targetPath;
    }

    @Override
    public CheckItem checkCrossHostNoPasswordLogin(String user, String dbIp, List<RepoNode> repoNodes) {
        String key = SysrmanCheckKeys.CROSS_HOST_SSH;
        String scriptPath = createCheckCrossSSHScript();
        // The copied file may lack the execute bit, so it is marked executable first. The result
        // of chmod is not checked.
        localExec.exec("chmod +x " + scriptPath);
        // Builds one user@host:port argument per endpoint: the database host first, always on port
        // 22, then each repo node on its own port. For example, user kb, dbIp db1 and one node
        // (kb, repo1, 2222) give: script kb@db1:22 kb@repo1:2222.
        List<String> cmdArgs = new ArrayList<>();
        cmdArgs.add(scriptPath);
        cmdArgs.add(String.format("%s@%s:22", user, dbIp));
        for (RepoNode repoNode : repoNodes) {
            cmdArgs.add(String.format("%s@%s:%d", repoNode.getUser(), repoNode.getHost(), repoNode.getPort()));
        }
        ExecResult result = localExec.exec(cmdArgs.toArray(new String[0]));
        if (!result.isReturnOk()) {
            // The script's full output goes into the error so the user can see which login failed.
            return CheckItem.error(key, SysrmanErrorCode.CROSS_HOST_NO_PASSWORD_LOGIN_FAILED, true,
                    result.getAllContent());
        }
        return CheckItem.success(key);
    }

    @Override
    public CheckItem checkCrontabAccess(String host, boolean isRemote) {
        String key = SysrmanCheckKeys.CRONTAB_ACCESS;
        Exec exec = isRemote ? this.remoteExec : this.localExec;
        String crontabPath = "/usr/bin/crontab";
        // Remote runs wrap the sh -c text in single quotes; local runs add no quoting.
        String quote = isRemote ? "'" : "";
        // readlink -e resolves symlinks and prints nothing if any part of the path is missing, so
        // blank output means there is no crontab binary.
        ExecResult checkPathResult = new UnixCmd(exec).exec(new String[] {"/bin/sh", "-c", String.format("%sreadlink -e %s 2>/dev/null%s", quote, crontabPath, quote)});
        if (!checkPathResult.isReturnOk() || StringUtils.isBlank(checkPathResult.getContent())) {
            String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr(SysrmanErrorCode.CRONTAB_NOT_FOUND), crontabPath);
            return CheckItem.error(key, SysrmanErrorCode.CRONTAB_NOT_FOUND, errorMsg);
        }
        // the crontab binary needs a setuid/setgid bit and execute permission for everyone
        ExecResult checkAccess = new UnixCmd(exec).exec(new String[] {"/bin/sh", "-c", String.format("%scrontab_c=`readlink -e %s` && stat -c %%a $crontab_c | grep -E \"^[246][1357]{3}$\" | wc -l%s", quote, crontabPath, quote)});
        // stat prints the octal mode, such as 4755. The pattern needs a leading 2, 4 or 6 followed
        // by three odd digits, so 4755 gives a count of 1 and 0755 gives 0. A blank count or a
        // count of 0 falls through to CRONTAB_NOT_ACCESS.
        if (checkAccess.isReturnOk() && StringUtils.isNotBlank(checkAccess.getSingleLine()) && !checkAccess.getSingleLine().equals("0")) {
            // A pipeline's exit status is that of wc, so a user who has no crontab still passes.
            // The check fails only if "not allowed" appears, the count is blank, or the pipeline
            // fails.
            ExecResult checkUserAccess = new UnixCmd(exec).exec(new String[] {"/bin/sh", "-c", String.format("%scrontab -l 2>&1 |grep \"not allowed\" | wc -l%s", quote, quote)});
            if (!checkUserAccess.isReturnOk() || StringUtils.isBlank(checkUserAccess.getSingleLine()) || !checkUserAccess.getSingleLine().equals("0")) return CheckItem.error(key, SysrmanErrorCode.CRONTAB_NOT_ACCESS_USER, true);
            return CheckItem.success(key);
        }
        return CheckItem.error(key, SysrmanErrorCode.CRONTAB_NOT_ACCESS);
    }

    @Override
    public CheckItem checkCmpPath(String cmdPath, boolean isRemote) {
        String key = SysrmanCheckKeys.CMD_PATH;
        Exec exec = isRemote ? this.remoteExec : this.localExec;
        // Passes only when cmdPath exists on the chosen host. The error message ends with the
        // path.
        ExecResult result = new UnixCmd(exec).isExistPath(cmdPath);
        if (!result.isReturnOk()) {
            String errorMsg = String.format("%s:%s", ResourceBundleUtils.getI18nStr(SysrmanErrorCode.NOT_EXIST_CMP_PATH), cmdPath);
            return CheckItem.error(key, SysrmanErrorCode.NOT_EXIST_CMP_PATH, errorMsg);
        }
        return CheckItem.success(key);
    }

    @Override
    public CheckItem checkInstanceStop(String dataDir) {
        String key = SysrmanCheckKeys.RESTORE_INSTANCE_STOP;

        // A restore needs the instance on dataDir stopped, so a running instance is the error.
        boolean isStart = instanceManager.isRunningDbInstance(dataDir);
        if (isStart) {
            return CheckItem.error(key, SysrmanErrorCode.RESTORE_INSTANCE_NOT_STOP);
        }
        return CheckItem.success(key);
    }

    @Override
    public CheckItem checkClusterStop(String binDir) {
        String key = SysrmanCheckKeys.RESTORE_CLUSTER_STOP;
        ExecResult result = new RepmgrCmd(remoteExec).serviceStatus(binDir);
        // A successful repmgr service status on the remote host counts as the cluster still
        // running, and any non-OK result passes. The error reuses the instance-stop code.
        if (result.isReturnOk()) {
            return CheckItem.error(key, SysrmanErrorCode.RESTORE_INSTANCE_NOT_STOP);
        }
        return CheckItem.success(key);
    }

    @Override
    public CheckItem checkBackupDataDir(String dataDir, boolean isRemote) {
        String key = SysrmanCheckKeys.RESTORE_BACKUP_DATA_DIR;
        Exec exec = isRemote ? this.remoteExec : this.localExec;
        // The restore's data directory must not exist yet. An existing path fails, even if it is
        // empty.
        ExecResult result = new UnixCmd(exec).isExistPath(dataDir);
        if (result.isReturnOk()) {
            return CheckItem.error(key, SysrmanErrorCode.RESTORE_BACKUP_DATA_DIR_NOT_EMPTY);
        }
        return CheckItem.success(key);
    }
}
