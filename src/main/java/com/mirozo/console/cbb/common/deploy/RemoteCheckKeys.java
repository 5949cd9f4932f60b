package com.mirozo.console.cbb.common.deploy;

/**
 * 远程检查的检查项key
 */
public class RemoteCheckKeys {

    /**
     * 检查SSH连接是否正常
     */
    public static final String CONNECT_SSH = "CHECK_ITEM.CONNECT_SSH";

    /**
     * 检查连接securecmdd是否正常
     */
    public static final String CONNECT_SCMD = "CHECK_ITEM.CONNECT_SECURECMDD";
}
