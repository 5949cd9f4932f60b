/*
 * The contract for running commands and doing basic file operations (write, read, remove, check
 * existence) on an execution target. Every operation reports through an ExecResult rather than by
 * throwing. Each operation has a variant that takes ExecOptions, which carries retries, charset,
 * callbacks and environment, and a shorter variant that AbstractExec fills with default options.
 */
package com.mirozo.console.cbb.common.exec;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * A String command is one whole command line. String[] elements are space-joined by AbstractExec,
 * and params are appended after the command.
 */
public interface Exec {

    /**
     * 从此处执行命令
     */
    ExecResult exec(String cmd);

    /**
     * 从此处执行命令
     */
    ExecResult exec(String cmd, ExecOptions execOption);

    /**
     * 从此处执行命令
     */
    ExecResult exec(String cmd, List<ExecParam> params, ExecOptions execOption);

    /**
     * 从此处执行命令
     */
    ExecResult exec(String[] cmd);

    /**
     * 从此处执行命令
     */
    ExecResult exec(String[] cmd, ExecOptions execOption);

    /**
     * 从此处执行命令
     */
    ExecResult exec(String[] cmd, List<ExecParam> params, ExecOptions execOption);

    /**
     * 从此处写文件
     */
    ExecResult writeFile(InputStream inputStream, String targetPath, ExecOptions execOption);

    /**
     * 从此处写文件
     */
    ExecResult writeFile(InputStream inputStream, String targetPath);

    /**
     * 从此处写文件
     */
    ExecResult writeFile(File file, String targetPath, ExecOptions execOption);

    /**
     * 从此处写文件
     */
    ExecResult writeFile(File file, String targetPath);

    /**
     * 从此处写文件
     */
    ExecResult writeFile(String content, String targetPath, ExecOptions execOption);

    /**
     * 从此处写文件
     */
    ExecResult writeFile(String content, String targetPath);

    /**
     * 从此处读取文件
     */
    ExecResult readFile(String filePath, ExecOptions execOption);

    /**
     * 从此处读取文件
     */
    ExecResult readFile(String filePath);

    /**
     * 从此处删除文件
     */
    ExecResult removeFile(String filePath, ExecOptions execOption);

    /**
     * 从此处删除文件
     */
    ExecResult removeFile(String filePath);

    /**
     * 判断路径是否存在
     */
    ExecResult isExistPath(String path, ExecOptions execOption);

    /**
     * 判断路径是否存在
     */
    ExecResult isExistPath(String path);
}
