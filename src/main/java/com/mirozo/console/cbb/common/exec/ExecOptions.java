/*
 * Mutable per-call settings for an Exec operation; Lombok @Data generates the accessors. Executors
 * read the retry count, charset, environment and optional ssh Session from it, and report output
 * through three optional callbacks. Success and error messages are also passed on to the result
 * callback, so a single consumer can watch both. The static builders return default options with
 * one field set.
 */
package com.mirozo.console.cbb.common.exec;

import com.jcraft.jsch.Session;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class ExecOptions {
    /**
     * 重试次数
     */
    private int retryNum;
    /**
     * 成功回调
     */
    private Consumer<String> successCallback;
    /**
     * 异常回调
     */
    private Consumer<String> errorCallback;
    /**
     * 结果回调
     */
    private Consumer<String> resultCallback;
    /**
     * 本地ssh连接
     */
    private Session localSession;
    /**
     * 字符集
     */
    private String charset;
    /**
     * 读取文件行过滤
     */
    private Predicate<ExecReadFileLine> readFileLineFilter;
    /**
     * 环境
     */
    private Map<String, String> environment;
    /**
     * 是否回调命令执行
     */
    private boolean isCallbackCmd;

    /**
     * Defaults are three retries, an empty mutable environment map and no command callback. The
     * charset stays null, which the String writeFile that takes options treats as the JVM default.
     */
    public ExecOptions() {
        this.retryNum = 3;
        this.environment = new HashMap<>();
        this.isCallbackCmd = false;
    }

    public void callbackSuccess(String message) {
        // A null callback or a blank message is skipped, here and in the other two callback
        // methods.
        if (successCallback != null && StringUtils.isNotBlank(message)) {
            successCallback.accept(message);
        }
        // The result callback runs after the success callback, whether or not a success callback
        // is set.
        callbackResult(message);
    }

    public void callbackError(String message) {
        if (errorCallback != null && StringUtils.isNotBlank(message)) {
            errorCallback.accept(message);
        }
        callbackResult(message);
    }

    public void callbackResult(String message) {
        if (resultCallback != null && StringUtils.isNotBlank(message)) {
            resultCallback.accept(message);
        }
    }

    /**
     * The other defaults stay as they are, so the retry count is still 3.
     */
    public static ExecOptions buildLocalSession(Session localSession) {
        ExecOptions execOption = new ExecOptions();
        execOption.setLocalSession(localSession);
        return execOption;
    }

    public static ExecOptions buildResultCallback(Consumer<String> resultCallback) {
        ExecOptions execOption = new ExecOptions();
        execOption.setResultCallback(resultCallback);
        return execOption;
    }

    public static ExecOptions buildReadFileLineFilter(Predicate<ExecReadFileLine> readFileLineFilter) {
        ExecOptions execOption = new ExecOptions();
        execOption.setReadFileLineFilter(readFileLineFilter);
        return execOption;
    }
}
