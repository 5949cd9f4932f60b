/*
 * Opens a connection to a remote node over SSH or securecmdd, reads the node's character set, and
 * keeps one connection per thread in ShareStore so later remote commands can reuse it.
 * connectAndStore chooses the path by connect type. Both paths go through disconnectOldSession,
 * which keeps the thread's current session when it already matches the node's user, host and port.
 * Otherwise it disconnects the old session, connects anew, runs getCharset on the new session, and
 * stores node, session and charset together as a ShareInfo. JSch failures become ManagerException
 * through handleException. disconnectSessionOfStore clears the thread's entry, and createDir logs
 * against that shared session.
 */
package com.mirozo.console.cbb.common.deploy;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mirozo.console.cbb.common.cmd.UnixCmd;
import com.mirozo.console.cbb.common.cmd.UnixCmdOptions;
import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.exception.ThrowConsumer;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecOptions;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.exec.remote.JSchUtils;
import com.mirozo.console.cbb.common.exec.remote.RemoteExec;
import com.mirozo.console.cbb.common.exec.remote.ShareInfo;
import com.mirozo.console.cbb.common.exec.remote.ShareStore;
import com.mirozo.console.cbb.common.utils.LogBuilder;
import com.mirozo.console.cbb.common.utils.NetworkUtils;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * 部署和节点操作的抽象类，有一些远端操作的公共部分
 */
public abstract class RemoteManager {
    /**
     * Each subclass instance gets one RemoteExec, and unixCmd is built on that same executor, so
     * every command helper below runs through it.
     */
    protected final Exec remoteExec = new RemoteExec();
    protected final UnixCmd unixCmd = new UnixCmd(remoteExec);
    private static final Logger logger = LoggerFactory.getLogger(RemoteManager.class);

    /**
     * 通过 session 获取系统字符集，为空、C 或 POSIX 时使用 UTF-8
     *
     * @param session     会话
     * @param logCallback 日志回调
     * @return 字符集名称
     * @throws ManagerException 获取字符集失败
     */
    private String getCharset(Session session, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("ACTION_TYPE.GET_CHARSET");
        logger.info(LogBuilder.build().session(session).title(action).logStart());
        UnixCmdOptions cmdOptions = new UnixCmdOptions();
        // The session is bound into the options explicitly because getCharset runs before the new
        // session is placed in ShareStore.
        cmdOptions.setExecOption(ExecOptions.buildLocalSession(session));
        ExecResult result = unixCmd.getCharacterSet(cmdOptions);
        if (!result.isReturnOk()) {
            String content = result.getAllContent();
            logger.error(LogBuilder.build().session(session).title(action).content(content).logCallback(logCallback).logError());
            // The caller never gets to store the new session, so it is closed here.
            disconnectSession(session);
            // The exception carries the command's full output so the caller sees why the charset
            // query failed.
            throw new ManagerException(result.getAllContent());
        }
        String charset = result.getSingleLine();
        logger.info(LogBuilder.build().session(session).title(action).content(charset).logCallback(logCallback).logSuccess());
        // The raw value is logged before this fallback. For example "C", "posix" or a blank line
        // become "UTF-8", while any other name such as "GBK" is returned unchanged.
        if (StringUtils.isBlank(charset) || charset.equalsIgnoreCase("C") || charset.equalsIgnoreCase("POSIX")) {
            charset = StandardCharsets.UTF_8.name();
        }
        return charset;
    }

    /***
     *  断开连接，释放资源
     * @param session       会话
     */
    protected void disconnectSession(Session session) {
        // Null and already-closed sessions are skipped, so calling this more than once is
        // harmless.
        if (session != null && session.isConnected()) {
            session.disconnect();
        }
    }

    /***
     * 断开连接，释放资源
     */
    protected void disconnectSessionOfStore() {
        // Clears the share that connectSSHAndStore or connectScmdAndStore stored for the current
        // thread.
        ShareStore.removeThreadShare();
    }

    /**
     * 连接新的session，并存储到 ThreadLocal
     *
     * @param node        ssh 连接配置
     * @param logCallback 日志回调函数
     * @throws ManagerException 远端异常
     */
    protected void connectAndStore(RemoteNode node, Consumer<String> logCallback) throws ManagerException {
        // Only SECURECMDD takes the securecmdd path; SSH, and a null connect type because
        // equals(null) is false, both go to SSH.
        if (ConnectTypeEnum.SECURECMDD.equals(node.getConnectType())) {
            connectScmdAndStore(node, logCallback);
        } else {
            connectSSHAndStore(node, logCallback);
        }
    }

    protected Session connectSSH(RemoteNode remoteNode, Consumer<String> logCallback) throws ManagerException {
        String action = ResourceBundleUtils.getI18nStr("ACTION_TYPE.CONNECTION_SSH");
        LogBuilder logBuilder = LogBuilder.build().remoteNode(remoteNode).title(action);
        try {
            logger.info(logBuilder.logStart());
            // A host that NetworkUtils judges to be local is reached through the loopback address
            // instead of the configured host.
            String host = NetworkUtils.isLocalIP(remoteNode.getHost()) ? "127.0.0.1" : remoteNode.getHost();
            Session session = JSchUtils.connectSSH(host,
                    remoteNode.getUser(),
                    remoteNode.getPassword(),
                    remoteNode.getPort(),
                    remoteNode.getTimeout());
            logger.info(logBuilder.logCallback(logCallback).logSuccess());
            return session;
        } catch (JSchException e) {
            String errorMsg = e.getMessage();
            logger.error(logBuilder.content(errorMsg).logCallback(logCallback).logError());
            // The JSch error is logged with its raw message first, then rethrown as a localized
            // ManagerException.
            throw handleException(e);
        }
    }

    /**
     * 当前线程不存在对应的 session 时，断开原连接，建立新的 ssh 连接并存储
     *
     * @param node        ssh 连接配置
     * @param logCallback 日志回调
     * @throws ManagerException 远端异常
     */
    protected void connectSSHAndStore(RemoteNode node, Consumer<String> logCallback) throws ManagerException {
        // The lambda runs only when the thread has no matching session; its argument (the old
        // session) is not used. If connecting or reading the charset throws, setThreadShare is
        // never reached.
        disconnectOldSession(node, old -> {
            Session session = connectSSH(node, logCallback);
            // 查看字符集并存储到session中
            String charset = getCharset(session, logCallback);
            ShareStore.setThreadShare(new ShareInfo(node, session, charset));
        });
    }

    /**
     * 建立 scmdd连接，并设置远端操作 session
     *
     * @param node        ssh 连接配置
     * @param logCallback 进度回调
     * @throws ManagerException 远端异常
     */
    protected Session connectScmd(RemoteNode node, Consumer<String> logCallback) throws ManagerException {
        String actionName = ResourceBundleUtils.getI18nStr("ACTION_TYPE.CONNECTION_SCMD");
        LogBuilder log = LogBuilder.build().remoteNode(node).title(actionName);
        try {
            logger.info(log.logStart());
            // Unlike connectSSH, no password is passed and the host is used exactly as configured.
            Session session = JSchUtils.connectScmd(node.getHost(),
                    node.getUser(),
                    node.getPort(),
                    node.getTimeout());
            logger.info(log.logCallback(logCallback).logSuccess());
            return session;
        } catch (JSchException e) {
            String errorMsg = e.getMessage();
            logger.error(log.logCallback(logCallback).content(errorMsg).logError());
            throw handleException(e);
        }
    }

    /**
     * The checks run in a fixed order: the cause type first, then the message text. For example, a
     * cause of SocketTimeoutException gives CONNECT_FAILED_TIMEOUT even if the message also
     * mentions auth.
     */
    private ManagerException handleException(JSchException e) {
        Throwable throwable = e.getCause();
        if (throwable instanceof SocketTimeoutException) {
            return new ManagerException("ERROR.CONNECT_FAILED_TIMEOUT",
                    ResourceBundleUtils.getI18nStr("ERROR.CONNECT_FAILED_TIMEOUT"));
        }
        if (throwable instanceof ConnectException) {
            return new ManagerException("ERROR.CONNECT_FAILED_REFUSED",
                    ResourceBundleUtils.getI18nStr("ERROR.CONNECT_FAILED_REFUSED"));
        }
        // Authentication failure is recognised only by the substring "Auth fail" in the JSch
        // message.
        if (e.getMessage().contains("Auth fail")) {
            return new ManagerException("ERROR.CONNECT_FAILED_AUTH",
                    ResourceBundleUtils.getI18nStr("ERROR.CONNECT_FAILED_AUTH"));
        }
        // Unrecognised failures keep the raw JSch message as the text under the generic
        // CONNECT_FAILED key.
        return new ManagerException("ERROR.CONNECT_FAILED", e.getMessage());
    }

    /**
     * 与安全远端建立连接并将连接保存为ShareInfo格式，方便后续使用
     *
     * @param node        ssh 连接配置
     * @param logCallback 进度回调
     * @throws ManagerException 远端异常
     */
    protected void connectScmdAndStore(RemoteNode node, Consumer<String> logCallback) throws ManagerException {
        // This follows the same flow as connectSSHAndStore, differing only in how the session is
        // opened.
        disconnectOldSession(node, old -> {
            Session session = connectScmd(node, logCallback);
            // 查看字符集并存储到session中
            String charset = getCharset(session, logCallback);
            ShareStore.setThreadShare(new ShareInfo(node, session, charset));
        });

    }

    private boolean existSession(RemoteNode node) {
        String username = node.getUser();
        String host = node.getHost();
        int port = node.getPort();
        final Session session = ShareStore.getThreadSession();
        // Password and connect type are not compared, so a connected session with the same user,
        // host and port is reused even if the node's connect type differs.
        return session != null && session.isConnected() && session.getUserName().equals(username) && session.getHost().equals(host) && session.getPort() == port;

    }

    /**
     * 对上一个连接断开
     */
    private void disconnectOldSession(RemoteNode node, ThrowConsumer<Session, ManagerException> consumer) throws ManagerException {
        // When a matching session exists, nothing is disconnected and the consumer is not run.
        if (!existSession(node)) {
            // 上一个连接断开
            Session oldSession = ShareStore.getThreadSession();
            if (oldSession != null && oldSession.isConnected()) {
                // The old session is closed before the consumer runs, so the consumer receives a
                // null or disconnected session.
                oldSession.disconnect();
            }
            consumer.accept(oldSession);
        }
    }

    /***
     * 创建目录
     *
     * @param action       标题
     * @param targetDir    目标文件夹
     * @param logCallback 日志回调
     * @throws ManagerException 远端异常
     */
    protected void createDir(String action, String targetDir, Consumer<String> logCallback) throws ManagerException {
        LogBuilder logBuilder = LogBuilder.build().shareSession().title(action).logCallback(logCallback);
        logger.info(logBuilder.content(targetDir).logStart());
        ExecResult mkdirResult = unixCmd.mkdirs(targetDir);
        if (!mkdirResult.isReturnOk()) {
            // The message is the action, the directory, the localized BASE.ERROR text, a colon and
            // the command's error output, joined without spaces.
            String errorMsg = String.format("%s%s%s:%s", action, targetDir, ResourceBundleUtils.getI18nStr("BASE.ERROR"), mkdirResult.getErrorContent());
            logger.error(logBuilder.content(errorMsg).logError());
            throw new ManagerException(errorMsg);
        }
        logger.info(logBuilder.content(targetDir).logSuccess());
    }

}
