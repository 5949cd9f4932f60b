/*
 * String error codes for license operations, each prefixed "LICENSE.". Here only
 * LAC_WEB_URL_UN_REACHABLE is used, by checkLacWeb and getLacActiveFiles, when the license server
 * base URL fails the HTTP reachability check.
 */
package com.mirozo.console.cbb.license.impl;

public class LicenseErrorCode {

    public static final String LICENSE_FILE_NOT_EXIST = "LICENSE.LICENSE_FILE_NOT_EXIST";

    public static final String LICENSE_CHECK_FAILED = "LICENSE.LICENSE_CHECK_FAILED";

    public static final String BBS_LOGIN_FAILED = "LICENSE.BBS_LOGIN_FAILED";

    public static final String BBS_SEND_SMS_FAILED = "LICENSE.BBS_SEND_SMS_FAILED";

    public static final String BBS_SEND_EMAIL_FAILED = "LICENSE.BBS_SEND_EMAIL_FAILED";

    public static final String BBS_AUTH_FAILED = "LICENSE.BBS_AUTH_FAILED";

    public static final String BBS_INVALIDATE_DEVICE_FAILED = "LICENSE.BBS_INVALIDATE_DEVICE_FAILED";

    public static final String BBS_URL_UN_CONFIG = "LICENSE.BBS_URL_UN_CONFIG";

    public static final String BBS_URL_UN_REACHABLE = "LICENSE.BBS_URL_UN_REACHABLE";

    public static final String LAC_WEB_URL_UN_REACHABLE = "LICENSE.LAC_WEB_URL_UN_REACHABLE";

}
