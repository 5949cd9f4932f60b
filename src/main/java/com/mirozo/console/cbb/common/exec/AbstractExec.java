/*
 * Base class for command executors. Every exec overload, and the short writeFile, readFile,
 * removeFile and isExistPath overloads, routes into a few methods that take options, using a fresh
 * default ExecOptions where none is given. Subclasses implement execCmd for a single command
 * string and the file operations that take options. In return they get shared helpers for building
 * the full command line, formatting boxed log messages, reading a stream and sleeping between
 * attempts. The retry budget enters execCmd as restRetry, taken from ExecOptions.getRetryNum,
 * which defaults to 3.
 */
package com.mirozo.console.cbb.common.exec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractExec implements Exec {
    /**
     * 执行命令
     */
    protected abstract ExecResult execCmd(String cmd, List<ExecParam> params, int restRetry, ExecOptions execOption);

    /**
     * 执行命令
     */
    protected ExecResult execCmd(String[] cmd, List<ExecParam> params, int restRetry, ExecOptions execOption) {
        // The array is joined with single spaces into one string, so an element that contains
        // spaces becomes several words.
        return execCmd(StringUtils.join(cmd, " "), params, restRetry, execOption);
    }

    @Override
    public ExecResult exec(String cmd) {
        return exec(cmd, Collections.emptyList(), new ExecOptions());
    }

    @Override
    public ExecResult exec(String cmd, ExecOptions execOption) {
        return exec(cmd, Collections.emptyList(), execOption);
    }

    @Override
    public ExecResult exec(String cmd, List<ExecParam> params, ExecOptions execOption) {
        // Params stay separate from cmd here. An implementation can join them with toFullCmd.
        return execCmd(cmd, params, execOption.getRetryNum(), execOption);
    }

    @Override
    public ExecResult exec(String[] cmd) {
        return exec(cmd, new ExecOptions());
    }

    @Override
    public ExecResult exec(String[] cmd, ExecOptions execOption) {
        return execCmd(cmd, Collections.emptyList(), execOption.getRetryNum(), execOption);
    }

    @Override
    public ExecResult exec(String[] cmd, List<ExecParam> params, ExecOptions execOption) {
        return execCmd(cmd, params, execOption.getRetryNum(), execOption);
    }

    @Override
    public ExecResult writeFile(InputStream inputStream, String targetPath) {
        return writeFile(inputStream, targetPath, new ExecOptions());
    }

    @Override
    public ExecResult writeFile(File file, String targetPath, ExecOptions execOption) {
        try {
            // The stream opened here is passed on and is not closed in this method.
            InputStream inputStream = Files.newInputStream(file.toPath());
            return writeFile(inputStream, targetPath, execOption);
        } catch (IOException e) {
            // An IOException, such as one for a missing file, comes back as an error result
            // instead of being thrown.
            e.printStackTrace();
            return ExecResult.errorResult(e);
        }
    }

    @Override
    public ExecResult writeFile(File file, String targetPath) {
        return writeFile(file, targetPath, new ExecOptions());
    }

    @Override
    public ExecResult writeFile(String content, String targetPath, ExecOptions execOption) {
        try {
            // A blank charset falls back to the JVM default. An unknown name raises
            // UnsupportedEncodingException, which is returned as an error result.
            String charset = StringUtils.isNotBlank(execOption.getCharset()) ? execOption.getCharset() : Charset.defaultCharset().name();
            InputStream inputStream = new ByteArrayInputStream(content.getBytes(charset));
            return writeFile(inputStream, targetPath, execOption);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return ExecResult.errorResult(e);
        }
    }

    @Override
    public ExecResult writeFile(String content, String targetPath) {
        ExecOptions execOptions = new ExecOptions();
        // This overload always writes UTF-8, while the overload that takes options uses the JVM
        // default when no charset is set.
        execOptions.setCharset(StandardCharsets.UTF_8.name());
        return writeFile(content, targetPath, execOptions);
    }

    @Override
    public ExecResult removeFile(String filePath) {
        return removeFile(filePath, new ExecOptions());
    }

    @Override
    public ExecResult readFile(String filePath) {
        return readFile(filePath, new ExecOptions());
    }

    @Override
    public ExecResult isExistPath(String path) {
        return isExistPath(path, new ExecOptions());
    }

    /**
     * 日志消息框
     */
    private String messageBox(String[] logItems) {
        final String linSep = "--------------------------------------------------------------------------";
        // Blank items are dropped, so an empty node line leaves no gap. Items are joined with \n
        // and framed by dashed rules on platform line separators.
        List<String> items = Arrays.stream(logItems).filter(StringUtils::isNotBlank).collect(Collectors.toList());
        return String.format("%n%s%n%s%n%s%n", linSep, StringUtils.join(items, "\n"), linSep);
    }

    private String getNodeLogItem(String node) {
        // An empty string is returned for a blank node, so messageBox leaves the line out.
        return StringUtils.isNotBlank(node) ? String.format("执行节点： %s", node) : "";
    }

    /**
     * 成功信息
     */
    protected String successMsg(String cmdStr, int exitVal, String content) {
        return successMsg("", cmdStr, exitVal, content);
    }

    /**
     * 成功信息
     */
    protected String successMsg(String node, String cmdStr, int exitVal, String content) {
        // With a blank node, the box holds three lines: the command, the exit code and the
        // returned content.
        return messageBox(new String[]{
                getNodeLogItem(node),
                String.format("执行命令: %s", cmdStr),
                String.format("退出码: %d", exitVal),
                String.format("返回内容: %s", content),
        });
    }

    /**
     * 重试提示信息
     */
    protected String retryMsg(String cmdStr, int retryNum, String message) {
        return retryMsg("", cmdStr, retryNum, message);
    }

    /**
     * 重试提示信息
     */
    protected String retryMsg(String node, String cmdStr, int retryNum, String message) {
        // retryNum is printed exactly as the caller passes it, whether that is an attempt count or
        // the remaining budget.
        return messageBox(new String[]{
                getNodeLogItem(node),
                String.format("重试执行命令: %s", cmdStr),
                String.format("次数: %d", retryNum),
                String.format("错误信息: %s", message),
        });
    }

    /**
     * 异常信息
     */
    protected String errorMsg(String cmdStr, String message) {
        return errorMsg("", cmdStr, message);
    }

    /**
     * 异常信息
     */
    protected String errorMsg(String node, String cmdStr, String message) {
        return messageBox(new String[]{
                getNodeLogItem(node),
                String.format("执行异常: %s", cmdStr),
                String.format("错误信息: %s", message),
        });
    }

    /**
     * 转换完整执行命令
     */
    protected String toFullCmd(String cmd, List<ExecParam> params) {
        // Each param is rendered with toString and appended after cmd, separated by spaces. For
        // example, "ls" with params rendering as "-l" and "/tmp" gives "ls -l /tmp". An empty list
        // returns cmd unchanged.
        List<String> cmdArray = new ArrayList<>(Collections.singleton(cmd));
        for (ExecParam param : params) {
            cmdArray.add(param.toString());
        }
        return StringUtils.join(cmdArray, " ");
    }

    /**
     * 转换完整执行命令
     */
    protected String[] toCmdArray(String[] cmd, List<ExecParam> params) {
        // The input array is copied into a new list, so the caller's array is not changed. Each
        // param becomes one element.
        List<String> cmdArray = new ArrayList<>(Arrays.asList(cmd));
        for (ExecParam param : params) {
            cmdArray.add(param.toString());
        }
        return cmdArray.toArray(new String[0]);
    }

    /**
     * 从内存中读取流
     */
    protected String readStream(InputStream inputStream, String charset) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // The loop reads only while available() reports buffered bytes, so it returns an empty
        // string when nothing is buffered and does not block waiting for more.
        while (inputStream.available() > 0) {
            int i = inputStream.read(buffer, 0, 1024);
            // 获取到流尾端，结束循环
            if (i < 0) {
                break;
            }
            // The bytes are collected and decoded together at the end. Charset.forName throws an
            // unchecked exception for an unknown name.
            content.write(buffer, 0, i);
        }
        return content.size() > 0 ? new String(content.toByteArray(), Charset.forName(charset)) : "";
    }

    /**
     * 暂停当前执行线程
     */
    protected void sleepThread(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            // The interrupt flag is restored so callers can still detect the interruption. The
            // sleep simply ends early.
            Thread.currentThread().interrupt();
        }
    }
}
