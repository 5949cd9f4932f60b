/*
 * Holds the i18n keys that label each check item; SECURECMDD_DIR labels both the deploy-directory
 * check and the saved-directory check.
 */
package com.mirozo.console.cbb.securecmdd.manage;

/**
 * Securecmdd Check 文本Key
 *
 */
public class SecurecmddCheckKeys {

    public static final String SECURECMDD_DIR = "SECURECMDD.CHECK_ITEM.SECURECMDD_DIR";
    public static final String CONNECT = "SECURECMDD.CHECK_ITEM.CONNECT";
    public static final String ROOT_PASSWORD = "SECURECMDD.CHECK_ITEM.ROOT_PASSWORD";
    public static final String SECURECMDD_SERVICE_OTHER_PORT = "SECURECMDD.CHECK_ITEM.OTHER_PORT_SERVICE";
    public static final String SECURECMDD_PORT = "SECURECMDD.CHECK_ITEM.SECURECMDD_PORT";
}
