/*
 * Turns a failed ExecResult into a ManagerException, so callers can stop on a failed command
 * instead of checking its flags themselves. Each method checks whether the run completed before it
 * checks the return status, so an execution failure always wins over a bad return. The overloads
 * differ in which checks they make, in whether the cause goes into the message or into the detail
 * field, and in whether a callback sees the error text first.
 */
package com.mirozo.console.cbb.common.exception;

import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.function.Consumer;

public class ExecResultHandler {
    /**
     * execok异常转换
     */
    public static void handleExec(ExecResult result) throws ManagerException {
        // Only completion is checked here, so a command that ran but returned an error still
        // passes this method.
        if (!result.isExecOk()) {
            throw new ManagerException(String.format("命令执行异常： %s \n 异常信息： %s", result.getCmd(), result.getCauseMessage()));
        }
    }

    /**
     * execok异常转换，returncode错误转换
     */
    public static void handle(ExecResult result) throws ManagerException {
        // 命令执行是否异常
        if (!result.isExecOk()) {
            // The cause is kept in the exception's detail field, apart from the short message,
            // rather than folded into the message text.
            throw new ManagerException("SYSTEM_ERROR",
                    String.format("命令执行异常： %s", result.getCmd()), result.getCauseMessage());
        }
        // 命令是否返回错误
        if (!result.isReturnOk()) {
            throw new ManagerException("SYSTEM_ERROR",
                    String.format("命令返回错误： %s", result.getCmd()), result.getErrorContent());
        }
    }

    /**
     * execok异常转换，returncode错误转换，抛出异常前使用指定回调返回异常信息
     */
    public static void handle(ExecResult result, Consumer<String> consumer) throws ManagerException {
        // 命令执行是否异常
        if (!result.isExecOk()) {
            // The consumer is called before the throw, so it sees the cause even though this
            // method then exits by exception.
            consumer.accept(result.getCauseMessage());
            throw new ManagerException(String.format("命令执行异常： %s \n 异常信息： %s", result.getCmd(), result.getCauseMessage()));
        }
        // 命令是否返回错误
        if (!result.isReturnOk()) {
            consumer.accept(result.getErrorContent());
            // The callback received only the error content, while the exception message carries
            // the full content.
            throw new ManagerException(String.format("命令返回错误： %s \n 错误信息： %s", result.getCmd(), result.getAllContent()));
        }
    }
}
