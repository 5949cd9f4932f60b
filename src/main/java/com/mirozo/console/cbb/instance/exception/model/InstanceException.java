/*
 * Unchecked base exception for instance failures, carrying only a message.
 */
package com.mirozo.console.cbb.instance.exception.model;

/**
 * <p>
 *  实例异常
 * </p>
 *
 */
public class InstanceException  extends RuntimeException {

    public InstanceException(String msg) {
        super(msg);
    }
}
