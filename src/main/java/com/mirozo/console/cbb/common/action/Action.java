/*
 * Runs a step only when an ActionCommander allows it and reports progress through a callback as
 * ActionLog entries. A run step yields a STARTED log, then a SUCCESS log with elapsed
 * milliseconds, or a FAILED log and the rethrown ManagerException tagged with the step.
 */
package com.mirozo.console.cbb.common.action;

import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.exception.ThrowConsumer;
import com.mirozo.console.cbb.common.exec.remote.ShareStore;

import java.util.function.Consumer;

public class Action {
    public static void doAction(IActionEnum actionEnum, ActionCommander actionCommander, Consumer<ActionLog> actionCallback, ThrowConsumer<IActionEnum, ManagerException> action) throws ManagerException {
        doAction("", actionEnum, actionCommander, actionCallback, action);
    }

    /**
     * 执行远程操作，记录日志、发送事件
     */
    @SuppressWarnings({"DuplicatedCode"})
    public static void doRemoteAction(IActionEnum actionEnum, ActionCommander actionCommander, Consumer<ActionLog> actionCallback, ThrowConsumer<IActionEnum, ManagerException> action) throws ManagerException {
        RemoteNode remoteNode = ShareStore.getThreadRemoteNode();
        // Without a RemoteNode in ShareStore the logs carry an empty host.
        String host = remoteNode != null ? remoteNode.getHost() : "";
        doAction(host, actionEnum, actionCommander, actionCallback, action);
    }

    public static void doAction(String host, IActionEnum actionEnum, ActionCommander actionCommander, Consumer<ActionLog> actionCallback, ThrowConsumer<IActionEnum, ManagerException> action) throws ManagerException {
        // A skipped step runs nothing and sends no log at all.
        if (actionCommander.isDoAction(actionEnum)) {
            long startTime = System.currentTimeMillis();
            actionCallback.accept(new ActionLog(actionEnum, host, ActionStatus.STARTED));
            try {
                action.accept(actionEnum);
            } catch (ManagerException e) {
                ActionLog failedAction = new ActionLog(actionEnum, host, ActionStatus.FAILED);
                actionCallback.accept(failedAction);
                // Only ManagerException gets a FAILED log and the step tag; other exceptions pass
                // through with just the STARTED log sent.
                e.setErrorAction(actionEnum);
                throw e;
            }
            // startTime is taken before the STARTED callback, so that callback's run time is
            // counted too.
            long usedTime = System.currentTimeMillis() - startTime;
            actionCallback.accept(new ActionLog(actionEnum, host, ActionStatus.SUCCESS, usedTime));
        }
    }
}
