/*
 * Carries the outcome of a command or file operation. The static factories fill in defaults: empty
 * strings, exit code 0 for a run that started, and -1 when execution itself failed. The helper
 * getters derive combined text, split lines and a single success check from those fields.
 */
package com.mirozo.console.cbb.common.exec;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class ExecResult {

    private static int SUCCESS_EXIT_CODE = 0;

    /**
     * Every errorResult gets this code, so such results never pass isReturnOk.
     */
    private static int UNKNOW_EXIT_CODE = -1;

    /**
     * 是否正常执行(如: 可能会因为异常路径,无法执行的情况)
     */
    private boolean isExecOk;

    private Throwable cause;

    private String cmd;

    // 根据实现,返回的错误码
    private int exitCode;

    // 返回内容
    private String content;

    // 错误内容
    private String errorContent;

    private ExecResult(boolean isExecOk, Throwable cause, String cmd, int exitCode, String content, String errorContent) {
        this.isExecOk = isExecOk;
        this.cause = cause;
        this.cmd = cmd;
        this.exitCode = exitCode;
        this.content = content;
        this.errorContent = errorContent;
    }

    public static ExecResult emptyResult() {
        return new ExecResult(true, null, "", SUCCESS_EXIT_CODE, "", "");
    }

    /**
     * Success here only means the process ran: exitCode may still be nonzero, so callers should
     * check isReturnOk rather than isExecOk.
     */
    public static ExecResult successResult(String cmd, int exitCode, String content, String errorContent) {
        return new ExecResult(true, null, cmd, exitCode, content, errorContent);
    }

    public static ExecResult successResult() {
        return new ExecResult(true, null, "", SUCCESS_EXIT_CODE, "", "");
    }

    public static ExecResult successResult(String content) {
        return new ExecResult(true, null, "", SUCCESS_EXIT_CODE, content, "");
    }

    public static ExecResult errorResult(String cmd, Throwable cause) {
        return new ExecResult(false, cause, cmd, UNKNOW_EXIT_CODE, "", "");
    }

    public static ExecResult errorResult(Throwable cause) {
        return new ExecResult(false, cause, "", UNKNOW_EXIT_CODE, "", "");
    }

    public static ExecResult errorResult() {
        return new ExecResult(false, null, "", UNKNOW_EXIT_CODE, "", "");
    }

    public String getAllContent() {
        // Stdout followed directly by stderr, with no separator between them.
        return this.content + this.errorContent;
    }

    public String getCauseMessage() {
        return this.cause != null ? this.cause.getMessage() : "";
    }

    public String getSingleLine() {
        List<String> lines = this.getLines();
        // Gives the first non-empty line, because split drops empty tokens; for "\nabc\n" this
        // returns "abc".
        return lines.isEmpty() ? "" : lines.get(0);
    }

    public List<String> getLines() {
        return this.getLines("\n");
    }

    public List<String> getLines(String lineBreak) {
        // Content made only of whitespace also gives an empty list.
        if (StringUtils.isBlank(this.content)) {
            return Collections.emptyList();
        }
        // StringUtils.split treats lineBreak as a set of separator characters and merges adjacent
        // ones, so "a\n\nb" gives [a, b], and "\r\n" splits on either character.
        return Arrays.asList(StringUtils.split(this.content, lineBreak));
    }

    public boolean isReturnOk() {
        // Both conditions are needed: a successResult whose exitCode is 1 returns false here.
        return this.isExecOk() && ExecResult.SUCCESS_EXIT_CODE == this.exitCode;
    }
}
