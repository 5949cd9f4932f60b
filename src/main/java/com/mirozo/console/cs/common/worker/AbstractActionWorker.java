/*
 * Routes values published from a background task to two optional listeners on the Swing event
 * thread. ActionLog chunks go to actionConsumer and String chunks go to logConsumer. Subclasses
 * publish these while running process().
 */
package com.mirozo.console.cs.common.worker;

import com.mirozo.console.cbb.common.action.ActionLog;

import java.util.List;
import java.util.function.Consumer;

import lombok.Data;

/**
 * 包含actionLog异步任务操作
 */
@Data
public abstract class AbstractActionWorker extends AbstractWorker {

    /**
     * Receives each published ActionLog; when it is null, those chunks are dropped.
     */
    protected Consumer<ActionLog> actionConsumer;

    /**
     * Receives each published String as a log line; when it is null, those lines are dropped.
     */
    protected Consumer<String> logConsumer;

    @Override
    protected void process(List<Object> chunks) {
        processActionLogAndLog(chunks);
    }

    /**
     * Chunks are handled in the order they were published. Objects that are neither ActionLog nor
     * String are ignored without any error.
     */
    private void processActionLogAndLog(List<Object> chunks) {
        for (Object chunk : chunks) {
            if (chunk instanceof ActionLog) {
                ActionLog action = (ActionLog) chunk;
                if (actionConsumer != null) {
                    actionConsumer.accept(action);
                }
            }
            if (chunk instanceof String) {
                if (logConsumer != null) {
                    logConsumer.accept((String) chunk);
                }
            }
        }
    }
}
