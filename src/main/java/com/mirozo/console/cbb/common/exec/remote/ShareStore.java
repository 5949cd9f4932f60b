/*
 * Holds one ShareInfo per thread, so RemoteExec calls that give no session or charset use the
 * thread's own. The getters return null when nothing has been set. removeThreadShare both clears
 * the binding and disconnects the session.
 */
package com.mirozo.console.cbb.common.exec.remote;

import com.jcraft.jsch.Session;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;

public class ShareStore {

    /**
     * Threads created after setThreadShare inherit the same ShareInfo reference, so parent and
     * children share a single session.
     */
    private static final InheritableThreadLocal<ShareInfo> threadShare = new InheritableThreadLocal<>();

    /**
     * 使用完了可调用 removeThreadShare() 方法进行清理
     */
    public static void setThreadShare(ShareInfo shareInfo) {
        threadShare.set(shareInfo);
    }

    /**
     * 获取线程共享变量中的session
     *
     * @return Session
     */
    public static Session getThreadSession() {
        ShareInfo shareInfo = threadShare.get();
        if (shareInfo == null) {
            return null;
        }
        return shareInfo.getSession();
    }

    public static RemoteNode getThreadRemoteNode() {
        ShareInfo shareInfo = threadShare.get();
        if (shareInfo == null) {
            return null;
        }
        return shareInfo.getRemoteNode();
    }

    /**
     * 获取线程共享变量中的charset
     *
     * @return String
     */
    public static String getThreadCharset() {
        ShareInfo shareInfo = threadShare.get();
        if (shareInfo == null) {
            return null;
        }
        return shareInfo.getCharset();
    }

    /**
     * 需要手动调取,删除 session,否则就会出现内存泄漏问题
     */
    public static void removeThreadShare() {
        ShareInfo shareInfo = threadShare.get();
        if (shareInfo != null) {
            Session session = shareInfo.getSession();
            // Disconnecting here also closes the session for any child thread that inherited this
            // ShareInfo.
            if (session != null && session.isConnected()) {
                session.disconnect();
            }
            threadShare.remove();
        }
    }

}
