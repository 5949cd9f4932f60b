/*
 * Adds a typed payload to ManagerResult and supplies factory methods for success and error
 * outcomes. Success sets empty strings for code, message and detail. Error factories fill in the
 * code and message, and leave detail empty unless it is given.
 */
package com.mirozo.console.cbb.common.model;

import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public class ManagerDataResult<T> extends ManagerResult {


    private T data;

    public ManagerDataResult(boolean isSuccess, String errorCode, String msg, String detail, T data) {
        super(isSuccess, errorCode, msg, detail);
        this.data = data;
    }

    public static <T> ManagerDataResult<T> success(T data) {
        return new ManagerDataResult<>(true, "", "", "", data);
    }

    public static <T> ManagerDataResult<T> systemErrorResult(String msg) {
        // The data is null here; the overload below attaches a partial payload alongside the
        // failure.
        return new ManagerDataResult<>(false, ErrorCode.SYSTEM_ERROR, msg, "", null);
    }

    public static <T> ManagerDataResult<T> systemErrorResult(String msg, T data) {
        return new ManagerDataResult<>(false, ErrorCode.SYSTEM_ERROR, msg, "", data);
    }

    public static <T> ManagerDataResult<T> errorResult(String errorCode) {
        // Uses the error code itself as the i18n key, so the message is the bundle entry named by
        // that code.
        return new ManagerDataResult<>(false, errorCode, ResourceBundleUtils.getI18nStr(errorCode), "", null);
    }

    public static <T> ManagerDataResult<T> errorResult(String errorCode, String msg) {
        return new ManagerDataResult<>(false, errorCode, msg, "", null);
    }

    public static <T> ManagerDataResult<T> errorResult(String errorCode, String msg, String detail) {
        return new ManagerDataResult<>(false, errorCode, msg, detail, null);
    }

    public static <T> ManagerDataResult<T> errorResult(String errorCode, String msg, T data) {
        return new ManagerDataResult<>(false, errorCode, msg, "", data);
    }

    public T getData() {
        return this.data;
    }
}
