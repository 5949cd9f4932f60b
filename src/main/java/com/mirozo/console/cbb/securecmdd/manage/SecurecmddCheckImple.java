/*
 * Implements the securecmdd checks by running shell commands through the injected Exec, wrapped in
 * UnixCmd, and by reusing the connection probes of AbstractRemoteCheck. Each check turns a
 * command's exit status or output into a CheckItem under a fixed key from SecurecmddCheckKeys,
 * with messages built from i18n error codes. None of these methods pass a host to the commands
 * they run, so the target is whatever remoteExec is bound to; the node given to
 * checkOtherDeployedSecurecmdd only supplies the user for the config path.
 */
package com.mirozo.console.cbb.securecmdd.manage;

import com.mirozo.console.cbb.common.cmd.UnixCmd;
import com.mirozo.console.cbb.common.deploy.AbstractRemoteCheck;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.utils.PathUtils;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * SecurecmddCheck实现类
 *
 */
@Service
public class SecurecmddCheckImple extends AbstractRemoteCheck implements SecurecmddCheck {

    /**
     * Shared by every check, and wrapped in a new UnixCmd for each command.
     */
    @Autowired
    private Exec remoteExec;

    @Override
    public CheckItem checkDeploySecurecmddDir(String securecmddDir) {
        String key = SecurecmddCheckKeys.SECURECMDD_DIR;
        ExecResult result = new UnixCmd(remoteExec).notEmptyDir(securecmddDir);

        // A successful notEmptyDir means the directory already holds content, which blocks
        // deploying into it.
        if (result.isReturnOk()) {
            String errorMsg = String.format("%s：%s", ResourceBundleUtils.getI18nStr(SecurecmddErrorCode.DEPLOY_DIR_NOT_EMPTY), securecmddDir);
            return CheckItem.error(key, SecurecmddErrorCode.DEPLOY_DIR_NOT_EMPTY, errorMsg);
        }

        return CheckItem.success(key);
    }

    @Override
    public CheckItem checkDeployedSecurecmdd(String host, int port) {
        String key = SecurecmddCheckKeys.CONNECT;

        RemoteNode node = SecurecmddBeanConvert.toScmdNode(host, port);
        CheckItem checkItem = checkSecurecmddConnect(node);
        // Success here is the failure case: anything already answering on host and port means a
        // securecmdd is deployed there.
        if (checkItem.isSuccess()) {
            String errorMsg = String.format("%s： %s:%d", ResourceBundleUtils.getI18nStr(SecurecmddErrorCode.ALREADY_DEPLOYED), host, port);
            return CheckItem.error(key, SecurecmddErrorCode.ALREADY_DEPLOYED, errorMsg);
        }
        return CheckItem.success(key);
    }

    @Override
    public CheckItem checkOtherDeployedSecurecmdd(RemoteNode node) {
        String key = SecurecmddCheckKeys.SECURECMDD_SERVICE_OTHER_PORT;

        String securecmddConfPath = DefaultValue.DEFALUT_SECURECMDD_CONF_PATH;
        // Root reads the default conf directory directly, while any other user reads a
        // subdirectory named after that user, e.g. "esrep" gives <conf dir>/esrep/<conf file>.
        if (!DefaultValue.ROOT_USER.equals(node.getUser())) {
            securecmddConfPath = PathUtils.joinPathForLinux(securecmddConfPath, node.getUser());
        }
        String securecmddConf = PathUtils.joinPathForLinux(securecmddConfPath, DefaultValue.DEFALUT_SECURECMDD_CONF);
        // Takes the second field of the first line containing the word Port, e.g. "Port 8890"
        // gives 8890; a missing file yields empty output, which counts as success. The path is
        // single-quoted so that spaces or quotes in a user name stay within one shell word.
        String findUsedPortCmd = String.format("grep -w \"Port\" %s 2>/dev/null | head -n 1 | awk -F ' ' '{print $2}'", shellQuote(securecmddConf));
        ExecResult result = new UnixCmd(remoteExec).exec(findUsedPortCmd);
        if (result.isReturnOk() && StringUtils.isNotBlank(result.getContent())) {
            try {
                int scmdUsedPort = Integer.parseInt(result.getContent().trim());
                // Only column 4 (local address) and column 6 (state) are kept, so ":port" is
                // matched against the local side and TIME_WAIT sockets are left out of the count.
                String checkServiceWithUsedPortCmd = String.format("netstat -apntuw 2>/dev/null | awk '{print $4 \"\\t\" $6}' | grep -v 'TIME_WAIT' | grep -E ':%s([^0-9]|$)' | wc -l", scmdUsedPort);
                ExecResult res = new UnixCmd(remoteExec).exec(checkServiceWithUsedPortCmd);
                if (res.isReturnOk() && StringUtils.isNotBlank(res.getContent()) && Integer.parseInt(res.getContent().trim()) > 0) {
                    String errorMsg = String.format(ResourceBundleUtils.getI18nStr("SECURECMDD.ERROR.ALREADY_DEPLOYED_WITH_OTHER_PORT"), node.getUser(), scmdUsedPort);
                    // Uses error2 under the ALREADY_DEPLOYED code, with a message naming the user
                    // and the port found.
                    return CheckItem.error2(key, "SECURECMDD.ERROR.ALREADY_DEPLOYED", errorMsg);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return CheckItem.success(key);
    }

    private static String shellQuote(String value) {
        // Each inner quote becomes '"'"', e.g. a'b becomes 'a'"'"'b', which the shell reads back
        // as a'b.
        return "'" + value.replace("'", "'\"'\"'") + "'";
    }

    private boolean checkPortUsed(int port) {
        // grep exits with zero only on a match and its output is discarded, so the exit status
        // alone says whether any listening socket mentions ":port".
        String cmd = String.format("netstat -tuln | grep -E ':%s([^0-9]|$)' 1>/dev/null 2>&1", port);
        ExecResult result = new UnixCmd(remoteExec).exec(cmd);
        return result.isReturnOk();
    }

    @Override
    public CheckItem checkScmddPortUsed(int scmddPort) {
        String key = SecurecmddCheckKeys.SECURECMDD_PORT;
        boolean isUsed = checkPortUsed(scmddPort);
        String msg = String.format("%s:%s", ResourceBundleUtils.getI18nStr(SecurecmddErrorCode.SECURECMDD_PORT_USED), scmddPort);
        // The port counts as used whenever the grep matched, and then the item carries the port in
        // its message.
        return isUsed ? CheckItem.error(key, SecurecmddErrorCode.SECURECMDD_PORT_USED, msg) : CheckItem.success(key);
    }

    @Override
    public CheckItem checkRootPassword(String rootPassword, String host, int port) {
        String key = SecurecmddCheckKeys.ROOT_PASSWORD;

        RemoteNode node = SecurecmddBeanConvert.toRootSshNode(rootPassword, host, port);
        CheckItem checkItem = checkSSHConnect(node);
        // Any SSH failure, an unreachable host included, is reported as a wrong root password.
        if (!checkItem.isSuccess()) {
            return CheckItem.error(key, SecurecmddErrorCode.WRONG_ROOT_PASSWORD);
        }
        return CheckItem.success(key);
    }

    @Override
    public CheckItem checkSaveSecurecmddDir(String securecmddDir) {
        String key = SecurecmddCheckKeys.SECURECMDD_DIR;
        ExecResult result = new UnixCmd(remoteExec).notEmptyDir(securecmddDir);

        // This is the inverse of the deploy check: a saved node must still have content in its
        // directory, so a failed notEmptyDir is the error.
        if (!result.isReturnOk()) {
            String errorMsg = String.format("%s：%s", ResourceBundleUtils.getI18nStr(SecurecmddErrorCode.SAVED_DIR_EMPTY), securecmddDir);
            return CheckItem.error(key, SecurecmddErrorCode.SAVED_DIR_EMPTY, errorMsg);
        }

        return CheckItem.success(key);
    }
}
