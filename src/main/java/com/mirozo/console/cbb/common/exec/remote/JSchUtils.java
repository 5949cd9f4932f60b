/*
 * Opens JSch sessions: SSH with a password, or securecmdd (the SSH protocol on its own port) with
 * the current user's private keys. Host keys are not checked.
 */
package com.mirozo.console.cbb.common.exec.remote;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;

public class JSchUtils {

    private static final String[] IDENTITY_FILES = {"id_rsa", "id_ed25519"};

    public static Session connectSSH(String host, String user, String password, int port, int timeout) throws JSchException {
        Session session = new JSch().getSession(user, host, port);
        if (password != null) {
            session.setPassword(password);
        }
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect(timeout);
        return session;
    }

    /**
     * 无密码连接 securecmdd，使用当前用户 ~/.ssh 下的私钥
     */
    public static Session connectScmd(String host, String user, int port, int timeout) throws JSchException {
        JSch jsch = new JSch();
        File sshDir = new File(System.getProperty("user.home"), ".ssh");
        for (String name : IDENTITY_FILES) {
            File key = new File(sshDir, name);
            if (key.isFile()) {
                jsch.addIdentity(key.getAbsolutePath());
            }
        }
        Session session = jsch.getSession(user, host, port);
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect(timeout);
        return session;
    }
}
