/*
 * Formats one-line progress messages for operations on remote nodes, with a user@host:port prefix,
 * and passes each message to an optional callback before returning it. The fluent builder collects
 * a node, title, content and callback, and one of its log methods then resolves the node and
 * assembles the text. The static helpers build start, finish and error messages directly from a
 * RemoteNode, a JSch Session, separate strings, or the session ShareStore holds for the current
 * thread. The start, success, failure and reason labels come from ResourceBundleUtils keys, so
 * their wording depends on the loaded bundle.
 */
package com.mirozo.console.cbb.common.utils;

import com.jcraft.jsch.Session;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.exec.remote.ShareStore;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

public class LogBuilder {

    /**
     * getRemoteNode picks the prefix source in this order: remoteNode, then session, then the
     * thread's shared session when isShareSession is set.
     */
    private RemoteNode remoteNode;
    private String title;
    private String content;

    /**
     * Receives each builder message with a trailing newline. When it is null, the message is only
     * returned.
     */
    private Consumer<String> logCallback;

    private Session session;
    private boolean isShareSession = false;

    public LogBuilder() {
    }

    public static LogBuilder build() {
        return new LogBuilder();
    }

    public LogBuilder remoteNode(RemoteNode remoteNode) {
        this.remoteNode = remoteNode;
        return this;
    }

    public LogBuilder title(String title) {
        this.title = title;
        return this;
    }

    public LogBuilder content(String content) {
        this.content = content;
        return this;
    }

    public LogBuilder logCallback(Consumer<String> logCallback) {
        this.logCallback = logCallback;
        return this;
    }

    public LogBuilder session(Session session) {
        this.session = session;
        return this;
    }

    /**
     * Lets log fall back to ShareStore.getThreadSession() when neither a node nor a session was
     * set.
     */
    public LogBuilder shareSession() {
        this.isShareSession = true;
        return this;
    }

    public LogBuilder isShareSession(boolean isShareSession) {
        this.isShareSession = isShareSession;
        return this;
    }

    /**
     * Copies only host, port and user name into a new RemoteNode, which is all the user@host:port
     * prefix needs.
     */
    private RemoteNode toRemoteNode(Session session) {
        RemoteNode node = new RemoteNode();
        node.setHost(session.getHost());
        node.setPort(session.getPort());
        node.setUser(session.getUserName());
        return node;
    }

    /**
     * An explicit node wins even when a session is also set. Null means the message gets no node
     * prefix.
     */
    private RemoteNode getRemoteNode() {
        if (this.remoteNode != null) {
            return this.remoteNode;
        }
        if (this.session != null) {
            return toRemoteNode(this.session);
        }
        if (isShareSession) {
            Session session = ShareStore.getThreadSession();
            if (session != null) {
                return toRemoteNode(session);
            }
        }
        return null;
    }

    /**
     * Builds type followed by title, puts "user@host:port " in front when a node is known, then
     * adds ": content" if content is not blank. Example: with user root, host db1, port 22, the
     * start label START, title Install and content step 1, the result is "root@db1:22
     * STARTInstall: step 1". With no node and an empty type and title, the content alone is used.
     */
    private String log(String type) {
        RemoteNode remoteNode = getRemoteNode();

        // trim removes the trailing space the node format leaves when type and title are empty, as
        // happens with log().
        String logText = String.format("%s%s", type, StringUtils.defaultString(title)).trim();
        if (remoteNode != null) {
            logText = String.format("%s@%s:%d %s%s", remoteNode.getUser(), remoteNode.getHost(), remoteNode.getPort(), type, StringUtils.defaultString(title)).trim();
        }

        if (StringUtils.isNotBlank(content)) {
            if (StringUtils.isBlank(logText)) {
                logText = content;
            } else {
                logText += String.format(": %s", content);
            }
        }

        if (logCallback != null) {
            // Only this builder path adds a newline for the callback. The returned string and the
            // static helpers' messages carry none.
            logCallback.accept(logText + "\n");
        }

        return logText;
    }

    public String log() {
        return log("");
    }

    public String logStart() {
        return log(ResourceBundleUtils.getI18nStr("BASE.START"));
    }

    public String logSuccess() {
        return log(ResourceBundleUtils.getI18nStr("BASE.SUCCESS"));
    }

    public String logError() {
        return log(ResourceBundleUtils.getI18nStr("BASE.FAIL"));
    }

    /**
     * Start messages put the label before the action and join content with ": ". remoteNode must
     * not be null, because remoteNodeLog reads its fields.
     */
    public static String getStartActionLog(RemoteNode remoteNode, String action, String content, Consumer<String> logCallback) {
        String log = String.format("%s %s%s", remoteNodeLog(remoteNode), ResourceBundleUtils.getI18nStr("BASE.START"), action);
        if (StringUtils.isNotBlank(content)) {
            log += String.format(": %s", content);
        }
        return getLogAndCallback(log, logCallback);
    }

    public static String getStartActionLog(RemoteNode remoteNode, String action) {
        return getStartActionLog(remoteNode, action, "", null);
    }

    public static String getStartActionLog(Session session, String action) {
        return getStartActionLog(toRemoteNode2(session), action, "", null);
    }

    public static String getFinishActionLog(RemoteNode remoteNode, String action, String content, Consumer<String> logCallback) {
        // Finish and error messages put the action before the label, the reverse of start
        // messages, and join extra text with "; ".
        String msg = String.format("%s %s%s", remoteNodeLog(remoteNode), action, ResourceBundleUtils.getI18nStr("BASE.SUCCESS"));
        if (StringUtils.isNotBlank(content)) {
            msg += String.format("; %s", content);
        }
        return getLogAndCallback(msg, logCallback);
    }

    public static String getFinishActionLog(Session session, String action, String content, Consumer<String> logCallback) {
        return getFinishActionLog(toRemoteNode2(session), action, content, logCallback);
    }

    /**
     * Returns an empty string and skips the callback when ShareStore has no session for the
     * current thread.
     */
    public static String getFinishActionLogOfThreadSession(String action, String content, Consumer<String> logCallback) {
        Session session = ShareStore.getThreadSession();
        if (session == null) {
            return "";
        }
        return getFinishActionLog(session, action, content, logCallback);
    }

    public static String getErrorActionLog(RemoteNode remoteNode, String action, String errorText, Consumer<String> logCallback) {
        // The failure reason is appended as "; REASON:text", with REASON looked up under
        // BASE.REASON. A blank errorText leaves only the node, action and label.
        String msg = String.format("%s %s%s", remoteNodeLog(remoteNode), action, ResourceBundleUtils.getI18nStr("BASE.FAIL"));
        if (StringUtils.isNotBlank(errorText)) {
            msg += String.format("; %s:%s", ResourceBundleUtils.getI18nStr("BASE.REASON"), errorText);
        }
        return getLogAndCallback(msg, logCallback);
    }

    public static String getErrorActionLog(Session session, String action, String errorText, Consumer<String> logCallback) {
        return getErrorActionLog(toRemoteNode2(session), action, errorText, logCallback);
    }

    public static String getErrorActionLogOfThreadSession(String action, String errorText) {
        Session session = ShareStore.getThreadSession();
        if (session == null) {
            return "";
        }
        return getErrorActionLog(session, action, errorText, null);
    }

    public static String getErrorActionLogOfThreadSession(String action, String errorText, Consumer<String> logCallback) {
        Session session = ShareStore.getThreadSession();
        if (session == null) {
            return "";
        }
        return getErrorActionLog(session, action, errorText, logCallback);
    }

    private static String remoteNodeLog(RemoteNode remoteNode) {
        return String.format("%s@%s:%d", remoteNode.getUser(), remoteNode.getHost(), remoteNode.getPort());
    }

    /**
     * Static counterpart of toRemoteNode, needed because the static helpers have no instance.
     */
    private static RemoteNode toRemoteNode2(Session session) {
        RemoteNode node = new RemoteNode();
        node.setHost(session.getHost());
        node.setPort(session.getPort());
        node.setUser(session.getUserName());
        return node;
    }

    public static String getStartActionLog(Session session, String action, Consumer<String> logCallback) {
        return getStartActionLog(session, action, "", logCallback);
    }

    /**
     * Goes through the string overload, which joins content with "; " instead of the ": " used by
     * the RemoteNode overload. The same call therefore gets a different separator depending on
     * whether it passes a Session or a RemoteNode.
     */
    public static String getStartActionLog(Session session, String action, String content, Consumer<String> logCallback) {
        String username = session.getUserName();
        String host = session.getHost();
        String port = String.valueOf(session.getPort());
        return getStartActionLog(username, host, port, action, content, logCallback);
    }

    public static String getStartActionLogOfThreadSession(String action, String content, Consumer<String> logCallback) {
        Session session = ShareStore.getThreadSession();
        if (session == null) {
            return "";
        }
        return getStartActionLog(session, action, content, logCallback);
    }

    public static String getStartActionLogOfThreadSession(String action, Consumer<String> logCallback) {
        return getStartActionLogOfThreadSession(action, "", logCallback);
    }

    /**
     * The port arrives as text, so this uses %s where remoteNodeLog uses %d. Both produce
     * user@host:port.
     */
    private static String nodeMsg(String username, String host, String port) {
        return String.format("%s@%s:%s", username, host, port);
    }

    /**
     * 获取开始日志
     */
    public static String getStartActionLog(String username, String host, String port, String action, String content, Consumer<String> logCallback) {
        String log = String.format("%s %s%s", nodeMsg(username, host, port), ResourceBundleUtils.getI18nStr("BASE.START"), action);
        if (StringUtils.isNotBlank(content)) {
            log += String.format("; %s", content);
        }
        return getLogAndCallback(log, logCallback);
    }

    /**
     * 获取完成日志
     */
    public static String getFinishActionLogOfLocal(String action, String content, Consumer<String> logCallback) {
        // Uses the fixed prefix "local: " instead of a node. Unlike the other finish messages, it
        // puts the success label before the action.
        String log = String.format("local: %s%s", ResourceBundleUtils.getI18nStr("BASE.SUCCESS"), action);
        if (StringUtils.isNotBlank(content)) {
            log += String.format("; %s", content);
        }
        return getLogAndCallback(log, logCallback);
    }

    /**
     * 获取完成日志
     */
    public static String getFinishActionLog(String action, Consumer<String> logCallback) {
        // Only the action and the label, separated by a space, with no node and no extra content.
        String msg = String.format("%s %s", action, ResourceBundleUtils.getI18nStr("BASE.SUCCESS"));
        return getLogAndCallback(msg, logCallback);
    }

    public static String getFinishActionLogOfThreadSession(String action, String content) {
        Session session = ShareStore.getThreadSession();
        if (session == null) {
            return "";
        }
        return getFinishActionLog(session, action, content, null);
    }

    public static String getFinishActionLogOfThreadSession(String action, Consumer<String> logCallback) {
        Session session = ShareStore.getThreadSession();
        if (session == null) {
            return "";
        }
        return getFinishActionLog(session, action, "", logCallback);
    }

    /**
     * 获取完成日志
     */
    public static String getFinishActionLog(Session session, String action, Consumer<String> logCallback) {
        return getFinishActionLog(session, action, "", logCallback);
    }

    public static String getFinishActionLog(Session session, String action, String content) {
        // Passes a callback that does nothing, which has the same effect as passing null.
        return getFinishActionLog(session, action, content, log -> {
        });
    }

    /**
     * 获取异常日志
     */
    public static String getErrorActionLog(Session session, String action, String errorText) {
        return getErrorActionLog(session, action, errorText, null);
    }

    /**
     * 获取异常日志
     */
    public static String getErrorActionLog(String username, String host, String port, String action, String errorText) {
        return getErrorActionLog(username, host, port, action, errorText, null);
    }

    /**
     * 获取异常日志
     */
    public static String getErrorActionLog(String username, String host, String port, String action, String errorText, Consumer<String> logCallback) {
        String msg = String.format("%s %s%s", nodeMsg(username, host, port), action, ResourceBundleUtils.getI18nStr("BASE.FAIL"));
        if (StringUtils.isNotBlank(errorText)) {
            msg += String.format("; %s:%s", ResourceBundleUtils.getI18nStr("BASE.REASON"), errorText);
        }
        return getLogAndCallback(msg, logCallback);
    }

    /**
     * 将日志传给回调函数（若有）并返回该日志
     */
    public static String getLogAndCallback(String message, Consumer<String> logCallback) {
        // Hands the message over unchanged, without the newline the builder adds.
        if (logCallback != null) {
            logCallback.accept(message);
        }
        return message;
    }

}
