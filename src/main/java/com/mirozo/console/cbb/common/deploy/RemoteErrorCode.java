/*
 * String codes that tell apart why a connection to a remote node failed: timeout, rejected
 * authentication, refusal, or an unclassified failure.
 */
package com.mirozo.console.cbb.common.deploy;

public class RemoteErrorCode {

    /**
     * 连接超时
     */
    public static final String CONNECT_FAILED_TIMEOUT = "ERROR.CONNECT_FAILED_TIMEOUT";

    /**
     * 连接验证失败
     */
    public static final String CONNECT_FAILED_AUTH = "ERROR.CONNECT_FAILED_AUTH";

    /**
     * 连接被拒绝
     */
    public static final String CONNECT_FAILED_REFUSED = "ERROR.CONNECT_FAILED_REFUSED";

    /**
     * 连接失败
     */
    public static final String CONNECT_FAILED = "ERROR.CONNECT_FAILED";
}
