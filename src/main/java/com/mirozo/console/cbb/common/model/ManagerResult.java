/*
 * Outcome of a manager call: a success flag plus an error code, a readable message and optional
 * raw detail. Static factories build success, error, system-error and exception-based results.
 */
package com.mirozo.console.cbb.common.model;

import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public class ManagerResult {

    private final boolean isSuccess;

    private final String errorCode;

    private final String msg;

    private final String detail;

    public ManagerResult(boolean isSuccess) {
        this(isSuccess, "", "", "");
    }

    public ManagerResult(boolean isSuccess, String errorCode, String msg, String detail) {
        this.isSuccess = isSuccess;
        this.errorCode = errorCode;
        this.msg = msg;
        this.detail = detail;
    }

    public static ManagerResult success() {
        return new ManagerResult(true);
    }

    /**
     * The error code doubles as the i18n key of the message.
     */
    public static ManagerResult error(String errorCode) {
        return new ManagerResult(false, errorCode, ResourceBundleUtils.getI18nStr(errorCode), "");
    }

    public static ManagerResult error(String errorCode, String msg) {
        return new ManagerResult(false, errorCode, msg, "");
    }

    public static ManagerResult error(String errorCode, String msg, String detail) {
        return new ManagerResult(false, errorCode, msg, detail);
    }

    public static ManagerResult systemError(String msg) {
        return new ManagerResult(false, ErrorCode.SYSTEM_ERROR, msg, "");
    }

    public static ManagerResult exception(ManagerException e) {
        return new ManagerResult(false, e.getErrorCode(), e.getMessage(), e.getDetail());
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getDetail() {
        return detail;
    }
}
