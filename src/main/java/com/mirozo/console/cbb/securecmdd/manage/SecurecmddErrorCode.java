/*
 * Holds the i18n keys for securecmdd errors; the checks pass each one both as the error code and
 * to ResourceBundleUtils to fetch the localized text. ALREADY_DEPLOYED matches the literal code
 * used by checkOtherDeployedSecurecmdd.
 */
package com.mirozo.console.cbb.securecmdd.manage;

/**
 * 报错信息 code key
 *
 */
public class SecurecmddErrorCode {

    public static final String ALREADY_SAVED = "SECURECMDD.ERROR.ALREADY_SAVED";
    public static final String DEPLOY_DIR_NOT_EMPTY = "SECURECMDD.ERROR.DEPLOY_DIR_NOT_EMPTY";
    public static final String SAVED_DIR_EMPTY = "SECURECMDD.ERROR.SAVED_DIR_EMPTY";
    public static final String ALREADY_DEPLOYED = "SECURECMDD.ERROR.ALREADY_DEPLOYED";
    public static final String WRONG_ROOT_PASSWORD = "SECURECMDD.ERROR.WRONG_ROOT_PASSWORD";

    public static final String SECURECMDD_PORT_USED = "SECURECMDD.ERROR.SECURECMDD_PORT_USED";
}
