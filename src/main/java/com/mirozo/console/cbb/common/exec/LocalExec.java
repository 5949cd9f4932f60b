/*
 * Runs commands as local processes and performs file operations on the local file system. Both
 * execCmd overloads build either one command string or an argument array and hand it to the
 * private exec. That method starts the process and polls its stdout and stderr every 200 ms while
 * it is alive, and once more after it ends. Each chunk goes to the option callbacks, and everything is gathered into an
 * ExecResult. An IOException leads to a recursive retry while restRetry stays positive. The file
 * methods report failures as error results instead of throwing.
 */
package com.mirozo.console.cbb.common.exec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LocalExec extends AbstractExec {

    private static final Logger logger = LoggerFactory.getLogger(LocalExec.class);

    private ExecResult exec(String cmd, String[] cmdArray, int restRetry,
                            ExecOptions execOption) {
        // A non-blank cmd takes precedence over cmdArray; cmdStr is used only for logging, the
        // callback and the result.
        String cmdStr = StringUtils.isNotBlank(cmd) ? cmd : StringUtils.join(cmdArray, " ");
        // 回调执行的命令本身
        if (execOption.isCallbackCmd()) {
            execOption.callbackSuccess(cmdStr + "\n");
        }
        try {
            Process process;
            // 有环境变量时带上环境变量执行
            if (StringUtils.isNotBlank(cmd)) {
                if (execOption.getEnvironment().isEmpty()) {
                    process = Runtime.getRuntime().exec(splitArgs(cmd));
                } else {
                    // When an env array is given, it replaces the child's environment instead of
                    // adding to the inherited one.
                    process = Runtime.getRuntime().exec(splitArgs(cmd), this.getEnvParams(execOption));
                }
            } else {
                if (execOption.getEnvironment().isEmpty()) {
                    process = Runtime.getRuntime().exec(cmdArray);
                } else {
                    process = Runtime.getRuntime().exec(cmdArray, this.getEnvParams(execOption));
                }
            }
            // Output is decoded with the JVM default charset; the charset option is not consulted
            // for commands.
            String charset = Charset.defaultCharset().name();
            InputStream inputStream = process.getInputStream();
            InputStream errorStream = process.getErrorStream();
            StringBuilder content = new StringBuilder();
            StringBuilder errContent = new StringBuilder();
            // Each 200 ms poll appends whatever readStream returns to the buffers and also
            // forwards it to the callbacks.
            // A last pass after the process has ended reads what it wrote since the previous poll.
            boolean ended = false;
            while (!ended) {
                ended = !process.isAlive();
                if (!ended) {
                    sleepThread(200);
                }
                String text = readStream(inputStream, charset), errText = readStream(errorStream, charset);
                content.append(text);
                errContent.append(errText);
                // 回调当前执行结果
                execOption.callbackSuccess(text);
                execOption.callbackError(errText);
            }
            // Only valid once the process has ended, which the loop guarantees.
            int exitVal = process.exitValue();
            logger.info(successMsg(cmdStr, exitVal, content.toString() + errContent));
            return ExecResult.successResult(cmdStr, exitVal, content.toString(), errContent.toString());
        } catch (IOException e) {
            // Example: with getRetryNum 3 and restRetry 3, restRetry drops to 2 and the warning
            // reports attempt 3 - 2 = 1.
            if (restRetry > 0) {
                restRetry--;
                logger.warn(retryMsg(cmdStr, execOption.getRetryNum() - restRetry, e.getMessage()));
                // The retry runs the whole method again, including the command callback, so the
                // callback can see the command more than once.
                return this.exec(cmd, cmdArray, restRetry, execOption);
            }
            e.printStackTrace();
            logger.error(errorMsg(cmdStr, e.getMessage()));
            return ExecResult.errorResult(cmdStr, e);
        }
    }

    /**
     * Splits a command line into its arguments: white space separates them, and a single- or
     * double-quoted run (such as a quoted value with a space) keeps its white space and loses its
     * quotes, so a quoted value reaches the program as one argument.
     */
    private static String[] splitArgs(String cmd) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = new StringBuilder();
        boolean inArg = false;
        char quote = 0;
        for (char c : cmd.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    arg.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArg = true;
            } else if (Character.isWhitespace(c)) {
                if (inArg) {
                    args.add(arg.toString());
                    arg.setLength(0);
                    inArg = false;
                }
            } else {
                arg.append(c);
                inArg = true;
            }
        }
        if (inArg) {
            args.add(arg.toString());
        }
        return args.toArray(new String[0]);
    }

    private String[] getEnvParams(ExecOptions execOptions) {
        // Produces KEY=VALUE strings in the form Runtime.exec expects for envp.
        return execOptions.getEnvironment().entrySet()
                .stream()
                .map(e -> String.format("%s=%s", e.getKey(), e.getValue()))
                .toArray(String[]::new);
    }

    @Override
    protected ExecResult execCmd(String cmd, List<ExecParam> params, int restRetry, ExecOptions execOption) {
        // cmd and params are combined by toFullCmd into one string, which takes the string branch
        // of exec.
        String cmdStr = this.toFullCmd(cmd, params);
        return exec(cmdStr, null, restRetry, execOption);
    }


    @Override
    protected ExecResult execCmd(String[] cmd, List<ExecParam> params, int restRetry, ExecOptions execOption) {
        String[] cmdArray = this.toCmdArray(cmd, params);
        // The empty cmd string makes exec take the array branch.
        return exec("", cmdArray, restRetry, execOption);
    }

    @Override
    public ExecResult writeFile(InputStream inputStream, String targetPath,
                                ExecOptions execOption) {
        try {
            // REPLACE_EXISTING overwrites an existing target rather than failing.
            Files.copy(inputStream, Paths.get(targetPath), StandardCopyOption.REPLACE_EXISTING);
            return ExecResult.successResult();
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e.getMessage());
            return ExecResult.errorResult(e);
        }
    }

    @Override
    public ExecResult readFile(String filePath, ExecOptions execOption) {
        try {
            // The charset option overrides the JVM default; an unknown charset name makes
            // Charset.forName throw an unchecked exception, which this catch does not handle.
            String charset = execOption.getCharset() != null ? execOption.getCharset() : Charset.defaultCharset().name();
            String content = new String(Files.readAllBytes(Paths.get(filePath)), Charset.forName(charset));
            return ExecResult.successResult(content);
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e.getMessage());
            return ExecResult.errorResult(e);
        }
    }

    @Override
    public ExecResult removeFile(String filePath, ExecOptions execOption) {
        File file = new File(filePath);
        // Only regular files are deleted; a directory or a missing path gives an errorResult with
        // no cause.
        boolean isSuccess = file.isFile() && file.exists() && file.delete();
        return isSuccess ? ExecResult.successResult() : ExecResult.errorResult();
    }

    @Override
    public ExecResult isExistPath(String path, ExecOptions execOptions) {
        // 本地未做检查,直接返回空结果
        return ExecResult.emptyResult();
    }

}
