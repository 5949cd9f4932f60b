/*
 * Static helpers that format command, configuration and authentication records as framed text
 * blocks. Each piece is sent to an optional string callback and, in most helpers, also collected
 * into a returned string. logMsg is the single point that touches the callback. The other helpers
 * build banner, body and footer pieces and route each through it, so streamed and returned text
 * match piece for piece.
 */
package com.mirozo.console.cbb.instance;

import com.mirozo.console.cbb.common.cmd.CmdResult;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

import java.util.List;
import java.util.function.Consumer;

public class InstanceManagerLogger {

    /**
     * Passing a null callback is allowed. The message is then only returned, which lets the same
     * helpers build a string without streaming it anywhere.
     */
    public static String logMsg(String msg, Consumer<String> logCallback) {
        if (logCallback != null) {
            logCallback.accept(msg);
        }
        // Returning the same message lets callers stream and accumulate in one expression, as
        // logConItems and logSysHbaRecords do.
        return msg;
    }

    private static void logFormat(String action, String msg, Consumer<String> logCallback) {
        // Emits three separate callback calls: header, body, footer. A receiver appending each
        // piece rebuilds the full block.
        logMsg("========" + action + "==========\n", logCallback);
        logMsg(msg, logCallback);
        logMsg("=======================\n", logCallback);
    }

    public static void logCmd(ExecResult result, Consumer<String> logCallback) {
        // The check skips the i18n lookup when nobody listens. Only the command text is logged
        // here, not its output.
        if (logCallback != null) {
            logFormat(ResourceBundleUtils.getI18nStr("LOG.CMD_EXE"), result.getCmd(), logCallback);
        }
    }

    public static String logCmd(CmdResult<String> result) {
        // Unlike the other helpers this never uses a callback. It only returns a block with the
        // command line, a localized return banner and the command's data.
        StringBuilder log = new StringBuilder(String.format("%s:%s\n", ResourceBundleUtils.getI18nStr("LOG.CMD_EXE"), result.getCmd()));
        log.append("==================================" + ResourceBundleUtils.getI18nStr("LOG.CMD_EXE_RETURN")
                + "============================================\n");
        log.append(result.getData() + "\n");
        log.append("===========================================================================================\n");
        return log.toString();
    }

    public static String logConItems(String msg, List<ConfItem> confItems, Consumer<String> logCallback) {
        StringBuilder log = new StringBuilder();
        log.append(logMsg("========" + msg + "==========\n", logCallback));
        // confItems must not be null. An empty list yields just the header and footer lines.
        confItems.forEach(confItem -> log.append(logMsg(confItem.toString() + "\n", logCallback)));
        log.append(logMsg("=======================\n", logCallback));
        return log.toString();
    }

    public static String logSysHbaRecords(String msg, List<SysHbaConf> records, Consumer<String> logCallback) {
        StringBuilder log = new StringBuilder();
        log.append(logMsg("========" + msg + "==========\n", logCallback));
        records.forEach(item -> log.append(logMsg(item.toString() + "\n", logCallback)));
        log.append(logMsg("========================\n", logCallback));
        return log.toString();
    }

}
