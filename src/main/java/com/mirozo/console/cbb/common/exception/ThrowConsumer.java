/*
 * A callback like Consumer whose accept may throw a checked exception of type E.
 */
package com.mirozo.console.cbb.common.exception;

public interface ThrowConsumer<T, E extends Exception> {
    void accept(T t) throws E;
}
