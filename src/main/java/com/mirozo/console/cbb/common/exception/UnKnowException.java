/*
 * An unchecked exception built from either a message or a cause, so it can pass through methods
 * that declare no throws clause.
 */
package com.mirozo.console.cbb.common.exception;

public class UnKnowException extends RuntimeException {

    public UnKnowException(String message) {
        super(message);
    }

    public UnKnowException(Throwable cause) {
        super(cause);
    }
}
