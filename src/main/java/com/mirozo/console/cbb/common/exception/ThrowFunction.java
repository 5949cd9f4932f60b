/*
 * A mapping from T to R, like Function, whose apply may throw a checked E.
 */
package com.mirozo.console.cbb.common.exception;

public interface ThrowFunction<T, R, E extends Exception> {
    R apply(T t) throws E;
}
