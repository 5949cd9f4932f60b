/*
 * Runs commands and file operations on a remote host over a JSch SSH session. The session comes
 * from the options, or else from the thread's ShareStore. A command is prefixed with shell-quoted
 * environment assignments and run on an exec channel, which is polled every 100 ms until it closes
 * or reports an exit status. File operations go through openSftpChannel, which turns any exception
 * into an error result and always closes the channel. Channel creation is serialized on a global
 * lock and retried while JSch reports that the channel is not opened.
 */
package com.mirozo.console.cbb.common.exec.remote;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mirozo.console.cbb.common.exception.ThrowFunction;
import com.mirozo.console.cbb.common.exception.UnKnowException;
import com.mirozo.console.cbb.common.exec.AbstractExec;
import com.mirozo.console.cbb.common.exec.ExecOptions;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecReadFileLine;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RemoteExec extends AbstractExec {

    private static final Logger logger = LoggerFactory.getLogger(RemoteExec.class);

    /**
     * 添加环境变量: 假设加入的环境变量为 ctl,内容为: kingbase,则会加入 ctl=kingbase 命令
     *
     * @param cmd       需要执行的命令
     * @param params    为命令增加参数
     * @param execOption 执行选项
     */
    @Override
    protected ExecResult execCmd(String cmd, List<ExecParam> params, int restRetry,
                                 ExecOptions execOption) {
        String cmdStr = this.toRemoteFullCmd(cmd, params, execOption);
        // getSession is called outside the try, so a missing session throws UnKnowException to the
        // caller instead of returning an error result.
        Session session = this.getSession(execOption);
        String nodeInfo = this.getNodeInfo(session);
        ChannelExec channel = null;
        try {
            // The command and the output streams must be set up before connect(), which is why
            // they are done in the initializer rather than afterwards.
            InputStream[] streams = new InputStream[2];
            channel = this.tryCreateChannel(execOption, ChannelType.EXEC, (chan) -> {
                chan.setCommand(cmdStr);
                try {
                    streams[0] = chan.getInputStream();
                    streams[1] = chan.getErrStream();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            StringBuilder content = new StringBuilder();
            StringBuilder errContent = new StringBuilder();
            String charset = this.getCharset(execOption);
            InputStream stdout = streams[0];
            InputStream stderr = streams[1];
            // getExitStatus stays -1 until the remote side reports it, so the loop ends once the
            // channel closes or a status arrives, after a last pass that reads what arrived since
            // the previous poll.
            boolean ended = false;
            while (!ended) {
                ended = channel.isClosed() || channel.getExitStatus() >= 0;
                if (!ended) {
                    sleepThread(100);
                }
                String text = readStream(stdout, charset), errText = readStream(stderr, charset);
                content.append(text);
                errContent.append(errText);
                // 回调当前执行结果
                execOption.callbackSuccess(text);
                execOption.callbackError(errText);
            }
            // This can still be -1 if the channel closed without the remote side sending a status.
            int exitStatus = channel.getExitStatus();
            logger.info(successMsg(nodeInfo, cmdStr, exitStatus, content.toString() + errContent));
            return ExecResult.successResult(cmdStr, exitStatus, content.toString(), errContent.toString());
        } catch (IOException | JSchException e) {
            // A retry rebuilds the command and opens a new channel. The failed channel is
            // disconnected by this call's finally block only after the recursive call returns.
            if (restRetry > 0) {
                sleepThread(300);
                restRetry--;
                logger.warn(retryMsg(nodeInfo, cmdStr, execOption.getRetryNum() - restRetry, e.getMessage()));
                return this.execCmd(cmd, params, restRetry, execOption);
            }
            if (channel != null) {
                channel.disconnect();
            }
            e.printStackTrace();
            logger.error(errorMsg(nodeInfo, cmdStr, e.getMessage()));
            return ExecResult.errorResult(cmdStr, e);
        } catch (InterruptedException e) {
            // Interruption can only come from the retry sleep in tryCreateChannel; it is rethrown
            // unchecked.
            throw new RuntimeException(e);
        } finally {
            // 关闭通道
            if (channel != null) {
                channel.disconnect();
            }
        }
    }

    private String toRemoteFullCmd(String cmd, List<ExecParam> params,
                                   ExecOptions execOption) {
        String cmdStr = this.toFullCmd(cmd, params);
        // 拼接环境变量
        return this.addEnvParams(cmdStr, execOption.getEnvironment());
    }

    /**
     * Prefixes the command with VAR='value' assignments so they apply only to that one command; an
     * empty map leaves the command unchanged.
     */
    private String addEnvParams(String cmdStr, Map<String, String> env) {
        if (env.isEmpty()) {
            return cmdStr;
        }
        // Each reduce step prepends, which reverses map iteration order. For "ls" with A=x then
        // B=y: first "A='x' ls", then "B='y' A='x' ls".
        return env.entrySet().stream()
                .map(item -> String.format("%s=%s ", item.getKey(), this.quoteShellValue(item.getValue())))
                .reduce(cmdStr, (a, b) -> b + a);
    }

    private String quoteShellValue(String value) {
        // Wraps the value in single quotes and turns each embedded quote into '\'' so the shell
        // rejoins it. For example, it's becomes 'it'\''s', and null becomes 'null'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }


    @Override
    public ExecResult writeFile(InputStream inputStream, String targetPath,
                                ExecOptions execOption) {
        return this.openSftpChannel(execOption, (channelSftp) -> {
            channelSftp.put(inputStream, targetPath);
            return ExecResult.successResult();
        });
    }

    @Override
    public ExecResult readFile(String filePath, ExecOptions execOption) {
        return this.openSftpChannel(execOption, (channelSftp) -> {
            StringBuilder content = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(channelSftp.get(filePath), StandardCharsets.UTF_8))) {
                String line;
                int lineNum = 0;
                Predicate<ExecReadFileLine> lineFilter = execOption.getReadFileLineFilter();
                while ((line = reader.readLine()) != null) {
                    // The line is appended before the filter is tested, so the line that stops
                    // reading is still included. lineNum counts from 1 and only advances when a
                    // filter is set.
                    content.append(line).append("\n");
                    if (lineFilter != null && !lineFilter.test(new ExecReadFileLine(line, ++lineNum))) {
                        break;
                    }
                }
            }
            return ExecResult.successResult(content.toString());
        });
    }

    @Override
    public ExecResult removeFile(String filePath, ExecOptions execOptions) {
        return this.openSftpChannel(execOptions, (channelSftp) -> {
            channelSftp.rm(filePath);
            return ExecResult.successResult();
        });
    }

    @Override
    public ExecResult isExistPath(String path, ExecOptions execOptions) {
        return this.openSftpChannel(execOptions, (channelSftp) -> {
            // stat throws when the path is absent, so a missing path yields an errorResult and an
            // existing one yields success.
            channelSftp.stat(path);
            return ExecResult.successResult();
        });
    }


    private String getNodeInfo(Session session) {
        // Formats the node as host:port for log messages.
        return String.format("%s:%d", session.getHost(), session.getPort());
    }

    private String getCharset(ExecOptions execOption) {
        // Order of preference: the option's charset, then the thread's shared charset, then UTF-8.
        if (StringUtils.isNotBlank(execOption.getCharset())) {
            return execOption.getCharset();
        }
        if (StringUtils.isNotBlank(ShareStore.getThreadCharset())) {
            return ShareStore.getThreadCharset();
        }
        return StandardCharsets.UTF_8.name();
    }

    private Session getSession(ExecOptions execOption) {
        // Order of preference: the option's session, then the session bound to the current thread.
        if (execOption.getLocalSession() != null) {
            return execOption.getLocalSession();
        }
        if (ShareStore.getThreadSession() != null) {
            return ShareStore.getThreadSession();
        }
        throw new UnKnowException("session is null");
    }

    /**
     * A single lock shared by all instances and sessions, so every channel open in the process is
     * serialized.
     */
    private static final Object SESSION_LOCK = new Object();

    enum ChannelType {
        SFTP("sftp"),
        EXEC("exec");

        private final String type;

        ChannelType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    private <T extends Channel> T tryCreateChannel(ExecOptions execOptions,
                                                   ChannelType type,
                                                   Consumer<T> initializer)
            throws JSchException, InterruptedException {
        int retry = 0;
        T channel = null;
        // The lock stays held through the 500 ms retry sleeps, so other threads wait during those
        // pauses as well.
        synchronized (SESSION_LOCK) {
            // If getRetryNum is 0 or negative, no attempt is made and the exception below is
            // thrown at once.
            while (retry < execOptions.getRetryNum()) {
                try {
                    // This cast is unchecked: the type string decides the real class, so SFTP must
                    // be paired with ChannelSftp and EXEC with ChannelExec.
                    channel = (T) getSession(execOptions).openChannel(type.getType());
                    if (initializer != null) {
                        initializer.accept(channel);
                    }
                    channel.connect();
                    return channel;
                } catch (JSchException e) {
                    // Only the "channel is not opened" failure is retried; any other JSchException
                    // propagates at once.
                    if (!e.getMessage().contains("channel is not opened")) {
                        throw e;
                    }
                    if (channel != null) {
                        channel.disconnect();
                    }
                    retry++;
                    // No sleep follows the last attempt; with getRetryNum 3, attempts start at
                    // about 0, 500 and 1000 ms, and then the exception is thrown.
                    if (retry < execOptions.getRetryNum()) {
                        Thread.sleep(500);
                    }
                }
            }
        }
        throw new JSchException(String.format("Channel is not opened after %s retries", execOptions.getRetryNum()));
    }

    public ExecResult openSftpChannel(ExecOptions execOptions,
                                      ThrowFunction<ChannelSftp, ExecResult, Exception> function) {
        ChannelSftp channelSftp = null;
        try {
            channelSftp = this.tryCreateChannel(execOptions, ChannelType.SFTP, null);
            // The function may throw any Exception; every one is turned into an errorResult below.
            return function.apply(channelSftp);
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            return ExecResult.errorResult(e);
        } finally {
            if (channelSftp != null) {
                // Ends the SFTP subsystem before the underlying channel is disconnected.
                channelSftp.exit();
                channelSftp.disconnect();
            }
        }
    }
}
