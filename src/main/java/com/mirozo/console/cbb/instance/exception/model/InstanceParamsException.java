/*
 * Unchecked instance exception signalling invalid parameters, catchable as InstanceException.
 */
package com.mirozo.console.cbb.instance.exception.model;

/**
 * <p>
 *  参数异常
 * </p>
 *
 */
public class InstanceParamsException extends InstanceException{
    public InstanceParamsException(String msg) {
        super(msg);
    }
}
