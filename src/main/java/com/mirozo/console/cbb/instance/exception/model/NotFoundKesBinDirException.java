/*
 * Unchecked exception for a missing server bin directory; extends RuntimeException directly, not
 * InstanceException.
 */
package com.mirozo.console.cbb.instance.exception.model;

/**
 * <p>
 *  未找到数据库创建pg路径异常
 * </p>
 *
 */
public class NotFoundKesBinDirException extends RuntimeException {
    public NotFoundKesBinDirException(String message) {
        super(message);
    }
}
