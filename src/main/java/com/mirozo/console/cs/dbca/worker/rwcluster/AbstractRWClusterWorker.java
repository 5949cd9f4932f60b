/*
 * Base SwingWorker that runs getResult on a background thread and passes the result to
 * handleResult on the event thread in done. Chunks published as ActionLog or String go to
 * actionConsumer or logConsumer through processActionLogAndLog. A null result or any exception
 * from get shows an error dialog and goes to errorCallback, so handleResult only ever sees a
 * non-null result.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialog;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.SwingWorker;

/**
 * AbstractRWClusterWorker
 *
 */
public abstract class AbstractRWClusterWorker extends SwingWorker<ManagerResult, Object> {

    protected Consumer<ActionLog> actionConsumer;

    protected Consumer<String> logConsumer;

    protected Consumer<Object> errorCallback;

    /**
     * With this constructor actionConsumer and logConsumer stay null, so processActionLogAndLog
     * must not receive chunks.
     */
    public AbstractRWClusterWorker(Consumer<Object> errorCallback) {
        this.errorCallback = errorCallback;
    }

    public AbstractRWClusterWorker(Consumer<ActionLog> actionConsumer, Consumer<String> logConsumer,
            Consumer<Object> errorCallback) {
        this.actionConsumer = actionConsumer;
        this.logConsumer = logConsumer;
        this.errorCallback = errorCallback;
    }

    /**
     * 执行任务，返回ManagerResult
     *
     * @return ManagerResult
     */
    abstract ManagerResult getResult();

    @Override
    protected ManagerResult doInBackground() throws Exception {
        return getResult();
    }

    /**
     * 处理结果
     *
     * @param result 处理结果
     */
    abstract void handleResult(ManagerResult result);

    @Override
    protected void done() {
        try {
            // get rethrows a background failure wrapped in an exception. That exception, and any
            // thrown by handleResult, is caught below and its message shown.
            ManagerResult result = get();
            if (result == null) {
                KDialog.error(KConsoleGUI.getCurrentFrame(),
                        KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.SYSTEM_ERROR_NO_RESULT"));
                // errorCallback receives null for a missing result and the exception otherwise.
                errorCallback.accept(null);
                return;
            }
            handleResult(result);
        } catch (Exception e) {
            KDialog.error(KConsoleGUI.getCurrentFrame(), String.format("%s:%s",
                    KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.SYSTEM_ERROR"), e.getMessage()));
            errorCallback.accept(e);
        }
    }

    protected void processActionLogAndLog(List<Object> chunks) {
        // Chunks of any other type are ignored.
        for (Object chunk : chunks) {
            if (chunk instanceof ActionLog) {
                ActionLog action = (ActionLog)chunk;
                actionConsumer.accept(action);
            }
            if (chunk instanceof String) {
                logConsumer.accept((String)chunk);
            }
        }
    }

}
