/*
 * Answer of one online-licensing call: the service's code, message and data, plus a flag set when
 * the call itself failed (I/O, HTTP error or unreadable answer) and no service answer exists.
 */
package com.mirozo.console.cbb.license.online;

import java.util.Objects;

import lombok.Data;

/**
 * BBS 接口返回结果
 */
@Data
public class BBSResponseResult<T> {

    /**
     * 成功的返回码
     */
    public static final int SUCCESS_CODE = 200;

    /**
     * 授权次数已用完的返回码
     */
    public static final int AUTH_EXHAUSTED_CODE = 4001;

    private Integer code;
    private String msg;
    private T data;
    private boolean exception;

    public static <T> BBSResponseResult<T> exception(String msg) {
        BBSResponseResult<T> result = new BBSResponseResult<>();
        result.setException(true);
        result.setMsg(msg);
        return result;
    }

    public boolean isSuccess() {
        return !exception && Objects.equals(code, SUCCESS_CODE);
    }

    public boolean isAuthExhaustedError() {
        return !exception && Objects.equals(code, AUTH_EXHAUSTED_CODE);
    }
}
