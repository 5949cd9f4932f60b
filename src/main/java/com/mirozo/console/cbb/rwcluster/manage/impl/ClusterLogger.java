/*
 * Builds one-line progress messages for cluster actions run on a remote node or locally, passes
 * each message to an optional callback and returns it. Remote messages start with user@host:port,
 * taken from a JSch Session that is either passed in or fetched from ShareStore's per-thread
 * session. The many overloads fill in missing parts with an empty content string or a null
 * callback, and all of them end in getLogAndCallback. Separately, logCheckRwClusterResult writes
 * node check results to the SLF4J logger.
 */
package com.mirozo.console.cbb.rwcluster.manage.impl;

import static com.mirozo.console.cbb.common.utils.ResourceBundleUtils.getI18nStr;

import com.jcraft.jsch.Session;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.exec.remote.ShareStore;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;

import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterLogger {

    private static final Logger logger = LoggerFactory.getLogger(ClusterLogger.class);

    public static String getStartActionLog(Session session, String action, Consumer<String> logCallback) {

        // Passes an empty content, which the blank check in the full overload drops, so no '; '
        // suffix appears.
        return getStartActionLog(session, action, "", logCallback);
    }

    public static String getStartActionLog(Session session, String action, String content, Consumer<String> logCallback) {
        // Reads user, host and port from the session so that every remote message starts the same
        // way; the session must be non-null here.
        String username = session.getUserName();
        String host = session.getHost();
        String port = String.valueOf(session.getPort());

        return getStartActionLog(username, host, port, action, content, logCallback);
    }


    public static String getStartActionLogOfThreadSession(String action, String content, Consumer<String> logCallback) {
        Session session = ShareStore.getThreadSession();
        // When the current thread has no stored session, this returns an empty string and never
        // calls the callback, so the caller gets no message rather than an exception.
        if (session == null) {
            return "";
        }
        return getStartActionLog(session, action, content, logCallback);
    }

    public static String getStartActionLogOfThreadSession(String action, Consumer<String> logCallback) {
        return getStartActionLogOfThreadSession(action, "", logCallback);
    }

    private static String nodeMsg(String username, String host, String port) {
        return String.format("%s@%s:%s", username, host, port);
    }

    public static String getStartActionLog(String username, String host, String port, String action, String content, Consumer<String> logCallback) {

        // Example: user u, host h, port 22 and action deploy give 'u@h:22 ' followed by the START
        // text and then 'deploy'. There is no space between the localized START text and the
        // action, so any spacing must come from the text itself.
        String log = String.format("%s %s%s", nodeMsg(username, host, port), getI18nStr("BASE.START"), action);

        // Blank content (null, empty or whitespace) adds nothing; otherwise the content follows
        // after '; '.
        if (StringUtils.isNotBlank(content)) {
            log += String.format("; %s", content);
        }
        return getLogAndCallback(log, logCallback);
    }

    public static String getStartActionLogOfLocal(String action, String content, Consumer<String> logCallback) {
        // Local messages use the fixed 'local: ' prefix where remote ones have the user@host:port
        // part.
        String log = String.format("local: %s%s", getI18nStr("BASE.START"), action);
        if (StringUtils.isNotBlank(content)) {
            log += String.format("; %s", content);
        }
        return getLogAndCallback(log, logCallback);
    }

    public static String getFinishActionLogOfLocal(String action, String content, Consumer<String> logCallback) {
        String log = String.format("local: %s%s", getI18nStr("BASE.SUCCESS"), action);
        if (StringUtils.isNotBlank(content)) {
            log += String.format("; %s", content);
        }

        return getLogAndCallback(log, logCallback);
    }

    public static String getErrorActionLogOfLocal(String action, String errorText, Consumer<String> logCallback) {

        String log = String.format("local: %s%s", getI18nStr("BASE.FAIL"), action);

        if (StringUtils.isNotBlank(errorText)) {
            // The reason is written as the REASON text, a colon and the error text, with no space
            // after the colon.
            log += String.format("; %s:%s", getI18nStr("BASE.REASON"), errorText);
        }
        return getLogAndCallback(log, logCallback);
    }

    public static String getFinishActionLog(String action, Consumer<String> logCallback) {
        // Unlike the session overloads, this has no node prefix and puts a space between the
        // action and the SUCCESS text.
        String msg = String.format("%s %s", action, getI18nStr("BASE.SUCCESS"));
        return getLogAndCallback(msg, logCallback);
    }

    public static String getErrorActionLog(String action, Consumer<String> logCallback) {
        String msg = String.format("%s %s", action, getI18nStr("BASE.FAIL"));
        return getLogAndCallback(msg, logCallback);
    }


    public static String getFinishActionLogOfThreadSession(String action, String content) {
        Session session = ShareStore.getThreadSession();
        if (session == null) {
            return "";
        }
        // Passes a null callback, so the message is only returned.
        return getFinishActionLog(session, action, content, null);
    }

    public static String getFinishActionLogOfThreadSession(String action, String content, Consumer<String> logCallback) {
        Session session = ShareStore.getThreadSession();
        if (session == null) {
            return "";
        }
        return getFinishActionLog(session, action, content, logCallback);
    }

    public static String getFinishActionLogOfThreadSession(String action, Consumer<String> logCallback) {
        Session session = ShareStore.getThreadSession();
        if (session == null) {
            return "";
        }
        return getFinishActionLog(session, action, "", logCallback);
    }

    public static String getFinishActionLog(Session session, String action, Consumer<String> logCallback) {
        return getFinishActionLog(session, action, "", logCallback);
    }

    public static String getFinishActionLog(Session session, String action, String content) {
        // A no-op lambda here has the same effect as a null callback: the message is built and
        // returned, and nothing else receives it.
        return getFinishActionLog(session, action, content, log -> {
        });
    }

    public static String getFinishActionLog(Session session, String action, String content, Consumer<String> logCallback) {
        String username = session.getUserName();
        String host = session.getHost();
        String port = String.valueOf(session.getPort());
        // The order here is node, action, then SUCCESS text, which is the reverse of the start
        // message, where the START text comes before the action.
        String msg = String.format("%s %s%s", nodeMsg(username, host, port), action, getI18nStr("BASE.SUCCESS"));
        if (StringUtils.isNotBlank(content)) {
            msg += String.format("; %s", content);
        }
        return getLogAndCallback(msg, logCallback);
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

    public static String getErrorActionLog(Session session, String action, String errorText) {
        return getErrorActionLog(session, action, errorText, null);
    }

    public static String getErrorActionLog(Session session, String action, String errorText, Consumer<String> logCallback) {
        String username = session.getUserName();
        String host = session.getHost();
        String port = String.valueOf(session.getPort());
        return getErrorActionLog(username, host, port, action, errorText, logCallback);
    }

    public static String getErrorActionLog(String username, String host, String port, String action, String errorText) {
        return getErrorActionLog(username, host, port, action, errorText, null);
    }

    public static String getErrorActionLog(String username, String host, String port, String action, String errorText, Consumer<String> logCallback) {
        // Same layout as the finish message, with the FAIL text after the action and an optional
        // REASON suffix.
        String msg = String.format("%s %s%s", nodeMsg(username, host, port), action, getI18nStr("BASE.FAIL"));
        if (StringUtils.isNotBlank(errorText)) {
            msg += String.format("; %s:%s", getI18nStr("BASE.REASON"), errorText);
        }
        return getLogAndCallback(msg, logCallback);
    }

    /**
     * Single exit point for every builder: the callback sees exactly the string that is returned,
     * and a null callback is skipped.
     */
    public static String getLogAndCallback(String message, Consumer<String> logCallback){
        if(logCallback != null){
            logCallback.accept(message);
        }
        return message;
    }

    public static void logCheckRwClusterResult(List<ClusterNodeCheckResult> checkResults){
        // An empty list logs nothing. For each node it logs the host, a header line, one line per
        // check item (name, status and message separated by two spaces), then a closing rule.
        for (ClusterNodeCheckResult checkResult : checkResults) {
            logger.info("检查节点：{}",checkResult.getClusterNode().getNodeHost());
            logger.info("----------检查项----------");
            for (CheckItem checkItem : checkResult.getCheckItems()) {
                logger.info("{}  {}  {}",checkItem.getName(),checkItem.getCheckStatus(),checkItem.getMessage());
            }
            logger.info("-------------------------");
        }
    }
}
